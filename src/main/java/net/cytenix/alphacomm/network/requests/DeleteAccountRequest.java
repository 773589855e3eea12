/*
 * Deletes the logged-in account: sends the session with the password under "password", and reads a
 * plain Boolean payload through BooleanResponse.
 */
package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.BooleanResponse;

public class DeleteAccountRequest extends SessionRequest<BooleanResponse> {

    public static final String JSON_PASSWORD = "password";

    private final String mPassword;

    /**
     * The password is held as given until fillParams runs; nothing is checked or trimmed.
     */
    public DeleteAccountRequest(String password) {
        mPassword = password;
    }

    @Override
    protected void fillParams(@NonNull JsonObject params) {
        super.fillParams(params);
        params.addProperty(JSON_PASSWORD, mPassword);
    }

    @Override
    protected String getMethodName() {
        return "user.delete";
    }
}
