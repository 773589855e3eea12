/*
 * Types the payload as DiscountValidationResultDto, which DiscountValidateRequest reads back after
 * sending a code.
 */
package net.cytenix.alphacomm.network.responses;

import net.cytenix.alphacomm.network.dto.DiscountValidationResultDto;
import net.cytenix.alphacomm.network.responses.basic.BaseResponse;

public class DiscountValidationResponse extends BaseResponse<DiscountValidationResultDto> {
}
