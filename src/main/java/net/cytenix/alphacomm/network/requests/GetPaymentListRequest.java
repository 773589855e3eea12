/*
 * Fetches the payment list for the session holder; params carry only the session, and the payload
 * is PaymentListDto.
 */
package net.cytenix.alphacomm.network.requests;

import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.PaymentListResponse;

public class GetPaymentListRequest extends SessionRequest<PaymentListResponse> {

    @Override
    protected String getMethodName() {
        return "payment.list";
    }
}
