/*
 * Registers an account without a session: a device id, an e-mail and a password, all taken from
 * the constructor; the payload is RegistrationInfo.
 */
package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.responses.RegistrationResponse;

public class RegistrationRequest extends BaseRequest<RegistrationResponse> {

    public static final String JSON_DEVICE_ID = "deviceId";
    public static final String JSON_EMAIL = "email";
    public static final String JSON_PASSWORD = "password";

    private final String mUid;
    private final String mUsername;
    private final String mPassword;

    public RegistrationRequest(String uid, String username, String password) {
        mUid = uid;
        mUsername = username;
        mPassword = password;
    }

    @Override
    protected void fillParams(@NonNull JsonObject params) {
        // Field names differ from the keys: mUid is sent as "deviceId" and mUsername as "email",
        // so new RegistrationRequest(id, mail, pw) yields deviceId, email and password in that
        // order.
        params.addProperty(JSON_DEVICE_ID, mUid);
        params.addProperty(JSON_EMAIL, mUsername);
        params.addProperty(JSON_PASSWORD, mPassword);
    }

    @Override
    protected String getMethodName() {
        return "user.register";
    }
}
