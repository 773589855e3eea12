/*
 * Types the envelope's payload as AutoTopUpDto for the GetAutoPopUpRequest answer.
 */
package net.cytenix.alphacomm.network.responses;

import net.cytenix.alphacomm.network.dto.AutoTopUpDto;
import net.cytenix.alphacomm.network.responses.basic.BaseResponse;

public class AutoTopUpResponse extends BaseResponse<AutoTopUpDto> {
}
