package net.cytenix.alphacomm.network.executor;

import android.support.annotation.NonNull;

import java.util.UUID;

import net.cytenix.alphacomm.network.requests.base.IRequestDescriptor;
import net.cytenix.alphacomm.network.responses.basic.IResponse;

public interface IRequestExecutor {

    /**
     * Sends the request and hands its payload to the listener. The returned id cancels it.
     */
    <Payload, T extends IResponse<Payload>> UUID execute(@NonNull IRequestDescriptor<T> request,
                                                        ResultListener<Payload> listener);

    /**
     * A cancelled request calls back nothing.
     */
    void cancel(UUID uuid);
}
