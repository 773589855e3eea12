/*
 * Every execute registers a new UUID in mPendingCalls and then takes one of three paths. It serves
 * a payload from the cache, returns an immediate NO_CONNECTION error when the UI context reports
 * no network, or makes an OkHttp call whose body the request descriptor parses. All paths end in
 * deliver, which posts to the main handler and drops the result once the UUID has left the map, so
 * cancel stops any callback still to come. Each HTTP answer with a Date header updates the clock
 * offset passed to later requests' getHeaders.
 */
package net.cytenix.alphacomm.network.executor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.cytenix.alphacomm.BuildConfig;
import net.cytenix.alphacomm.network.requests.base.IRequestDescriptor;
import net.cytenix.alphacomm.network.responses.basic.IResponse;
import net.cytenix.alphacomm.network.utils.ErrorCodes;
import net.cytenix.alphacomm.network.utils.ErrorInfo;
import net.cytenix.alphacomm.utils.Utils;

/**
 * Sends requests with OkHttp and delivers their results on the main thread. Cached requests are
 * answered from ResponseCache while their entry is fresh. The pending calls and the cache are only
 * touched on the main thread.
 */
public class RequestExecutor implements IRequestExecutor {

    private final OkHttpClient mClient = new OkHttpClient();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ResponseCache mCache = new ResponseCache();
    private final Map<UUID, Call> mPendingCalls = new HashMap<>();
    private final String mBaseUrl;
    private final Gson mGson;
    /**
     * Held weakly so the executor does not keep a Context alive. While it is empty, the
     * connectivity check is skipped and requests go to the network.
     */
    private WeakReference<Context> mUiContext = new WeakReference<>(null);
    /**
     * Device clock minus server clock, in seconds: a device at 12:00:30 and a server Date of
     * 12:00:00 give 30. It is volatile because OkHttp's callback thread writes it and execute
     * reads it.
     */
    private volatile long mDiffWithServerInSeconds;

    public RequestExecutor(@NonNull String baseUrl, @NonNull Gson gson) {
        mBaseUrl = baseUrl;
        mGson = gson;
    }

    /**
     * Without a network on this context's device, requests fail at once.
     */
    public void setUiContext(@NonNull Context context) {
        mUiContext = new WeakReference<>(context);
    }

    @Override
    public <Payload, T extends IResponse<Payload>> UUID execute(@NonNull final IRequestDescriptor<T> request,
                                                               final ResultListener<Payload> listener) {
        final UUID uuid = UUID.randomUUID();
        // A null placeholder registers the id before any path runs. The cache and offline paths
        // never create a Call, so this lets them pass deliver's check and be cancelled before
        // their post runs.
        mPendingCalls.put(uuid, null);
        Payload cached = request.isCached() ? mCache.<Payload, T>getValue(request) : null;
        Context context = mUiContext.get();
        if (cached != null) {
            deliver(uuid, request, listener, null, cached, null);
        } else if (context != null && !Utils.isNetworkConnected(context)) {
            deliver(uuid, request, listener, null, null, new ErrorInfo(ErrorCodes.NO_CONNECTION, null));
        } else {
            Request httpRequest = new Request.Builder()
                    .url(request.getUrl(mBaseUrl, BuildConfig.API_VERSION_SUFFIX))
                    .headers(request.getHeaders(mDiffWithServerInSeconds))
                    .post(request.getBody())
                    .build();
            Call call = mClient.newCall(httpRequest);
            // Replacing the placeholder with the real Call lets cancel abort the HTTP request
            // itself.
            mPendingCalls.put(uuid, call);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Request httpRequest, IOException e) {
                    // A cancelled call can end here too; deliver then finds its id gone and drops
                    // the error.
                    deliver(uuid, request, listener, null, null, new ErrorInfo(ErrorCodes.NO_CONNECTION, e.getMessage()));
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    Date serverDate = response.headers().getDate("Date");
                    if (serverDate != null) {
                        mDiffWithServerInSeconds = (System.currentTimeMillis() - serverDate.getTime()) / 1000;
                    }
                    T parsed = null;
                    try {
                        // Parsing is left entirely to the descriptor, and no HTTP status check
                        // happens here.
                        parsed = request.parse(mGson, response.body().string());
                    } catch (JsonParseException e) {
                        // handled below as an invalid response
                    }
                    // A null parse result becomes INVALID_RESPONSE with the HTTP reason phrase as
                    // its message, whether it came from a JsonParseException or was returned by
                    // the descriptor.
                    deliver(uuid, request, listener, parsed, null, parsed == null
                            ? new ErrorInfo(ErrorCodes.INVALID_RESPONSE, response.message()) : null);
                }
            });
        }
        return uuid;
    }

    @Override
    public void cancel(UUID uuid) {
        // Removing the id is what cancels. A queued delivery, including one for a cached or
        // offline result whose Call is null, finds the id missing and returns.
        Call call = mPendingCalls.remove(uuid);
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * Calls the listener on the main thread, unless the request was cancelled: a cached payload,
     * an error found here, or the parsed answer (whose error or payload it then passes on).
     */
    private <Payload, T extends IResponse<Payload>> void deliver(final UUID uuid,
                                                                 final IRequestDescriptor<T> request,
                                                                 final ResultListener<Payload> listener,
                                                                 @Nullable final T response,
                                                                 @Nullable final Payload cached,
                                                                 @Nullable final ErrorInfo error) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mPendingCalls.containsKey(uuid)) {
                    return;
                }
                mPendingCalls.remove(uuid);
                // With no listener the id is still cleared, but nothing is reported and a
                // successful answer is not cached either.
                if (listener == null) {
                    return;
                }
                // onExecutionFinished always comes before onSuccess or onFailure.
                listener.onExecutionFinished();
                if (cached != null) {
                    listener.onSuccess(cached);
                } else if (error != null) {
                    listener.onFailure(error);
                } else if (response.getError() != null) {
                    listener.onFailure(response.getError());
                } else if (response.getPayload() == null) {
                    listener.onFailure(new ErrorInfo(ErrorCodes.INVALID_RESPONSE, null));
                } else {
                    // Only answers with a payload and no error are stored. A result served from
                    // the cache takes the first branch and is not stored again.
                    if (request.isCached()) {
                        mCache.putValue(request, response);
                    }
                    listener.onSuccess(response.getPayload());
                }
            }
        });
    }
}
