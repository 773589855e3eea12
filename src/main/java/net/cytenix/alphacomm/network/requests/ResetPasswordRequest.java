/*
 * Completes a password reset without a session, sending the e-mail, the code and the new password;
 * the answer is a String wrapped in WrappedResultDto.
 */
package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.responses.StringResultResponse;

public class ResetPasswordRequest extends BaseRequest<StringResultResponse> {

    public static final String JSON_EMAIL = "email";
    public static final String JSON_CODE = "code";
    public static final String JSON_PASSWORD = "password";

    private final String mEMail;
    private final String mCode;
    private final String mNewPassword;

    /**
     * All three arguments are strings, so swapping their order still compiles.
     */
    public ResetPasswordRequest(String eMail, String code, String newPassword) {
        mEMail = eMail;
        mCode = code;
        mNewPassword = newPassword;
    }

    @Override
    protected void fillParams(@NonNull JsonObject params) {
        params.addProperty(JSON_EMAIL, mEMail);
        params.addProperty(JSON_CODE, mCode);
        // The new password goes under the plain "password" key, not a "newPassword" one as in
        // ChangePasswordRequest.
        params.addProperty(JSON_PASSWORD, mNewPassword);
    }

    @Override
    protected String getMethodName() {
        return "user.resetpassword";
    }
}
