/*
 * Starts a password reset by e-mail; it extends BaseRequest, so no session is sent, only the
 * e-mail under one key.
 */
package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.responses.StringResultResponse;

public class ForgotPasswordRequest extends BaseRequest<StringResultResponse> {

    public static final String JSON_EMAIL = "email";

    private final String mEmail;

    public ForgotPasswordRequest(String email) {
        mEmail = email;
    }

    @Override
    protected void fillParams(@NonNull JsonObject params) {
        // No super call is made, so the params hold the e-mail alone.
        params.addProperty(JSON_EMAIL, mEmail);
    }

    @Override
    protected String getMethodName() {
        return "user.forgotpassword";
    }
}
