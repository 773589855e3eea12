/*
 * Deletes a stored agreement by its numeric id through paypal.delete, sent alongside the session,
 * with a wrapped Boolean answer.
 */
package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.BooleanResultResponse;

public class DeletePayPalRequest extends SessionRequest<BooleanResultResponse> {

    public static final String JSON_ID = "id";

    private final long mId;

    public DeletePayPalRequest(long id) {
        mId = id;
    }

    @Override
    protected void fillParams(@NonNull JsonObject params) {
        super.fillParams(params);
        // Written as a JSON number; the id is not checked, so 0 or a negative value is sent as is.
        params.addProperty(JSON_ID, mId);
    }

    @Override
    protected String getMethodName() {
        return "paypal.delete";
    }
}
