/*
 * Fetches the auto top-up for one number via autotopup.get, sending the session and the number;
 * the answer payload is an AutoTopUpDto.
 */
package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.AutoTopUpResponse;

public class GetAutoPopUpRequest extends SessionRequest<AutoTopUpResponse> {

    public static final String JSON_MSISDN = "msisdn";

    private final String mPhoneNumber;

    public GetAutoPopUpRequest(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    @Override
    protected void fillParams(@NonNull JsonObject params) {
        super.fillParams(params);
        // The field named mPhoneNumber goes out under the "msisdn" key, unchanged.
        params.addProperty(JSON_MSISDN, mPhoneNumber);
    }

    @Override
    protected String getMethodName() {
        return "autotopup.get";
    }
}
