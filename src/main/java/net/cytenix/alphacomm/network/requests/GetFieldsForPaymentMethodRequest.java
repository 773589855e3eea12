/*
 * Asks which fields a payment method needs, keyed only by the method name and sent without a
 * session; the request reports itself as cacheable.
 */
package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.responses.PaymentMethodFieldsResponse;

public class GetFieldsForPaymentMethodRequest extends BaseRequest<PaymentMethodFieldsResponse> {

    public static final String JSON_PAYMENT_METHOD = "paymentMethod";

    private final String mPaymentMethod;

    public GetFieldsForPaymentMethodRequest(String paymentMethod) {
        mPaymentMethod = paymentMethod;
    }

    @Override
    protected void fillParams(@NonNull JsonObject params) {
        params.addProperty(JSON_PAYMENT_METHOD, mPaymentMethod);
    }

    /**
     * Along with the banner and bank requests, one of the three requests here that answer true to
     * isCached.
     */
    @Override
    public boolean isCached() {
        return true;
    }

    @Override
    protected String getMethodName() {
        return "payment.fields";
    }
}
