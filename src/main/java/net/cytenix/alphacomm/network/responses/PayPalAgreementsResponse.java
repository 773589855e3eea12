/*
 * Types the payload as PayPalAgreementsDto, the answer to GetPayPalRequest's list call.
 */
package net.cytenix.alphacomm.network.responses;

import net.cytenix.alphacomm.network.dto.PayPalAgreementsDto;
import net.cytenix.alphacomm.network.responses.basic.BaseResponse;

public class PayPalAgreementsResponse extends BaseResponse<PayPalAgreementsDto> {
}
