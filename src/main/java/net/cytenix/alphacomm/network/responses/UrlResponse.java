/*
 * UrlDto payload, the answer of the credit card, sepa and agreement create calls.
 */
package net.cytenix.alphacomm.network.responses;

import net.cytenix.alphacomm.network.dto.UrlDto;
import net.cytenix.alphacomm.network.responses.basic.BaseResponse;

public class UrlResponse extends BaseResponse<UrlDto> {
}
