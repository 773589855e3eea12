/*
 * Declares what a call needs: body, URL and headers to send it, parse to read the answer typed as
 * E, and three flags that mark special handling.
 */
package net.cytenix.alphacomm.network.requests.base;

import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.RequestBody;

import net.cytenix.alphacomm.network.responses.basic.IResponse;

/**
 * Everything the executor needs to send one request and read its answer.
 */
public interface IRequestDescriptor<E extends IResponse<?>> {

    RequestBody getBody();

    String getUrl(String baseUrl, String versionSuffix);

    String getBodyString();

    Headers getHeaders(long diffWithServerInSeconds);

    long getExecutionTime();

    /**
     * May return null, and throws JsonSyntaxException when the text does not fit E.
     */
    @Nullable
    E parse(Gson gson, String response) throws JsonSyntaxException;

    boolean isLogin();

    boolean isRestoreSession();

    boolean isCached();
}
