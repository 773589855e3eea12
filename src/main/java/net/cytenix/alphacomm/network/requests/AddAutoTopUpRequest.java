/*
 * Builds the auto top-up create call: the session from SessionRequest goes in first, then the
 * AutoTopUp held at construction as a nested JSON object.
 */
package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import net.cytenix.alphacomm.data.AutoTopUp;
import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.BooleanResultResponse;

/**
 * Sends the whole auto top-up, serialised with the app's Gson.
 */
public class AddAutoTopUpRequest extends SessionRequest<BooleanResultResponse> {

    public static final String JSON_AUTO_TOP_UP = "autoTopUp";

    private final AutoTopUp mAutoTopUp;
    private final Gson mGson;

    public AddAutoTopUpRequest(@NonNull AutoTopUp autoTopUp, @NonNull Gson gson) {
        mAutoTopUp = autoTopUp;
        mGson = gson;
    }

    @Override
    protected void fillParams(@NonNull JsonObject params) {
        super.fillParams(params);
        // toJsonTree writes the object as a tree, not as a string, using the field naming and
        // adapters of the Gson that was passed in.
        params.add(JSON_AUTO_TOP_UP, mGson.toJsonTree(mAutoTopUp));
    }

    @Override
    protected String getMethodName() {
        return "autotopup.create";
    }
}
