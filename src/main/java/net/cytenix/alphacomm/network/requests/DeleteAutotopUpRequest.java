/*
 * Removes the auto top-up for one msisdn, sent with the session; the answer wraps a Boolean in
 * WrappedResultDto.
 */
package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.BooleanResultResponse;

public class DeleteAutotopUpRequest extends SessionRequest<BooleanResultResponse> {

    public static final String JSON_MSISDN = "msisdn";

    private final String mMsisdn;

    public DeleteAutotopUpRequest(String msisdn) {
        mMsisdn = msisdn;
    }

    @Override
    protected void fillParams(@NonNull JsonObject params) {
        super.fillParams(params);
        // The value is sent exactly as passed in, with no formatting applied.
        params.addProperty(JSON_MSISDN, mMsisdn);
    }

    @Override
    protected String getMethodName() {
        return "autotopup.delete";
    }
}
