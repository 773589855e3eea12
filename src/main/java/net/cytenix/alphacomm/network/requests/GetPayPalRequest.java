/*
 * Lists stored agreements with just the session as params; the payload is PayPalAgreementsDto.
 */
package net.cytenix.alphacomm.network.requests;

import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.PayPalAgreementsResponse;

public class GetPayPalRequest extends SessionRequest<PayPalAgreementsResponse> {

    @Override
    protected String getMethodName() {
        return "paypal.list";
    }
}
