/*
 * Builds the "autotopup.paymentmethods" call, whose reply is parsed as PaymentMethodsResponse. Its
 * params are the client user agent and the session from the auth manager in Singletons.
 */
package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.responses.PaymentMethodsResponse;
import net.cytenix.alphacomm.utils.Singletons;
import net.cytenix.alphacomm.utils.Utils;

public class GetAutoTopUpPaymentMethodsRequest extends BaseRequest<PaymentMethodsResponse> {

    public static final String JSON_PARAM_USER_AGENT = "userAgent";
    public static final String JSON_SESSION = "session";


    @Override
    protected void fillParams(@NonNull JsonObject params) {
        params.addProperty(JSON_PARAM_USER_AGENT, Utils.getUserAgent());
        // The session is read each time the body is built, not when the request is created, so it
        // reflects the auth manager's state at that moment.
        params.addProperty(JSON_SESSION, Singletons.getAuthManager().getSession());
    }

    @Override
    protected String getMethodName() {
        return "autotopup.paymentmethods";
    }
}
