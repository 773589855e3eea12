/*
 * Builds the password change call for the logged-in user, sending the session plus the old and new
 * password under their two keys, each taken unchanged from the constructor.
 */
package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.StringResultResponse;

public class ChangePasswordRequest extends SessionRequest<StringResultResponse> {

    public static final String JSON_OLD_PASSWORD = "oldPassword";
    public static final String JSON_NEW_PASSWORD = "newPassword";

    private final String mOldPassword;
    private final String mNewPassword;

    public ChangePasswordRequest(String oldPassword, String newPassword) {
        mOldPassword = oldPassword;
        mNewPassword = newPassword;
    }

    @Override
    protected void fillParams(@NonNull JsonObject params) {
        // Without this call the session key would be missing, since SessionRequest.fillParams is
        // what adds it.
        super.fillParams(params);
        // The constructor checks neither string, and Gson writes a null one as a JSON null value
        // under its key.
        params.addProperty(JSON_OLD_PASSWORD, mOldPassword);
        params.addProperty(JSON_NEW_PASSWORD, mNewPassword);
    }

    @Override
    protected String getMethodName() {
        return "user.changepassword";
    }
}
