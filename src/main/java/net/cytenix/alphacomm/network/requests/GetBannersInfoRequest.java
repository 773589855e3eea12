/*
 * Loads the banner list without a session and marks itself cacheable; the payload is an array of
 * BannerInfoDto.
 */
package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.responses.BannersResponse;

public class GetBannersInfoRequest extends BaseRequest<BannersResponse> {

    /**
     * Adds nothing, so the call goes out with empty params.
     */
    @Override
    protected void fillParams(@NonNull JsonObject params) {
    }

    @Override
    public boolean isCached() {
        return true;
    }

    @Override
    protected String getMethodName() {
        return "banner.list";
    }
}
