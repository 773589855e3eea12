/*
 * Types the payload as PaymentListDto for the payment.list answer.
 */
package net.cytenix.alphacomm.network.responses;

import net.cytenix.alphacomm.network.dto.PaymentListDto;
import net.cytenix.alphacomm.network.responses.basic.BaseResponse;

public class PaymentListResponse extends BaseResponse<PaymentListDto> {
}
