package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.Gson;

import net.cytenix.alphacomm.data.AutoTopUp;

/**
 * The same body as AddAutoTopUpRequest, for an auto top-up that exists.
 */
public class UpdateAutotopUpRequest extends AddAutoTopUpRequest {

    public UpdateAutotopUpRequest(@NonNull AutoTopUp autoTopUp, @NonNull Gson gson) {
        super(autoTopUp, gson);
    }

    @Override
    protected String getMethodName() {
        return "autotopup.update";
    }
}
