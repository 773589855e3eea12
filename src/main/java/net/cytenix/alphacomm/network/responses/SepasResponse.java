/*
 * Types the payload as SepasDto, the sepa list answer.
 */
package net.cytenix.alphacomm.network.responses;

import net.cytenix.alphacomm.network.dto.SepasDto;
import net.cytenix.alphacomm.network.responses.basic.BaseResponse;

public class SepasResponse extends BaseResponse<SepasDto> {
}
