/*
 * Lists products without a session and with empty params; unlike the banner list it is not marked
 * cacheable, and the payload is an array of ProviderDto.
 */
package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.responses.ProvidersResponse;

public class GetProductsRequest extends BaseRequest<ProvidersResponse> {

    @Override
    protected void fillParams(@NonNull JsonObject params) {
    }

    @Override
    protected String getMethodName() {
        return "product.list";
    }
}
