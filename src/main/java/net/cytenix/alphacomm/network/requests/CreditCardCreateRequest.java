/*
 * Starts the creditcard.create call with the session and a redirect value, answered by a
 * UrlResponse, the same answer type the sepa create request uses.
 */
package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.UrlResponse;

public class CreditCardCreateRequest extends SessionRequest<UrlResponse> {

    public static final String JSON_REDIRECT = "redirect";

    private final String mRedirect;

    public CreditCardCreateRequest(String redirect) {
        mRedirect = redirect;
    }

    @Override
    protected void fillParams(@NonNull JsonObject params) {
        // Keeps the session ahead of the redirect key; skipping it would drop the session.
        super.fillParams(params);
        params.addProperty(JSON_REDIRECT, mRedirect);
    }

    @Override
    protected String getMethodName() {
        return "creditcard.create";
    }
}
