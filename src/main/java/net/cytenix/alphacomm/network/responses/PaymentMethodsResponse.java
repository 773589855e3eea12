/*
 * Types the payload as PaymentMethods, the payment.methods answer.
 */
package net.cytenix.alphacomm.network.responses;

import net.cytenix.alphacomm.network.dto.PaymentMethods;
import net.cytenix.alphacomm.network.responses.basic.BaseResponse;

public class PaymentMethodsResponse extends BaseResponse<PaymentMethods> {
}
