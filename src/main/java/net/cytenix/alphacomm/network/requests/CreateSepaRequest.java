/*
 * Asks for the sepa.create call with the session and a success URL; the answer is a UrlResponse
 * carrying a UrlDto.
 */
package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.UrlResponse;

public class CreateSepaRequest extends SessionRequest<UrlResponse> {

    public static final String JSON_SUCCESS_URL = "successUrl";

    private final String mSuccessUrl;

    public CreateSepaRequest(String successUrl) {
        mSuccessUrl = successUrl;
    }

    @Override
    protected void fillParams(@NonNull JsonObject params) {
        super.fillParams(params);
        // The URL string passes through unchanged, with no format check here.
        params.addProperty(JSON_SUCCESS_URL, mSuccessUrl);
    }

    @Override
    protected String getMethodName() {
        return "sepa.create";
    }
}
