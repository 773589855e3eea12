/*
 * Builds the login call from a device id, an e-mail and an optional password; extending
 * BaseRequest, it sends no session, and it marks itself through isLogin.
 */
package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.responses.LoginResponse;

/**
 * Without a password this is a guest login by e-mail.
 */
public class LoginRequest extends BaseRequest<LoginResponse> {

    public static final String JSON_EMAIL = "email";
    public static final String JSON_PASSWORD = "password";

    private final String mDeviceId;
    private final String mEMail;
    @Nullable
    private final String mPassword;

    public LoginRequest(String deviceId, String eMail) {
        this(deviceId, eMail, null);
    }

    public LoginRequest(String deviceId, String eMail, @Nullable String password) {
        mDeviceId = deviceId;
        mEMail = eMail;
        mPassword = password;
    }

    @Override
    protected void fillParams(@NonNull JsonObject params) {
        // The device id key is the constant inherited from BaseRequest, not the "deviceId" one
        // RegistrationRequest declares.
        params.addProperty(JSON_PARAM_DEVICE_ID, mDeviceId);
        params.addProperty(JSON_EMAIL, mEMail);
        // Skipping null keeps the key out of the JSON; addProperty with null would write
        // "password": null instead.
        if (mPassword != null) {
            params.addProperty(JSON_PASSWORD, mPassword);
        }
    }

    /**
     * Unlike every other request here, answers true.
     */
    @Override
    public boolean isLogin() {
        return true;
    }

    @Override
    protected String getMethodName() {
        return "user.login";
    }
}
