/*
 * Requests payment.methods for the current session, which is the sole param; the answer payload is
 * typed PaymentMethods.
 */
package net.cytenix.alphacomm.network.requests;

import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.PaymentMethodsResponse;

public class GetPaymentMethodsRequest extends SessionRequest<PaymentMethodsResponse> {

    @Override
    protected String getMethodName() {
        return "payment.methods";
    }
}
