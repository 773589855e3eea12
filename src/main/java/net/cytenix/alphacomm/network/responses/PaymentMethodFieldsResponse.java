/*
 * Types the payload as PaymentMethodFields, the cacheable answer of
 * GetFieldsForPaymentMethodRequest.
 */
package net.cytenix.alphacomm.network.responses;

import net.cytenix.alphacomm.network.dto.PaymentMethodFields;
import net.cytenix.alphacomm.network.responses.basic.BaseResponse;

public class PaymentMethodFieldsResponse extends BaseResponse<PaymentMethodFields> {
}
