package net.cytenix.alphacomm.network.executor;

import android.support.annotation.NonNull;

import net.cytenix.alphacomm.network.utils.ErrorInfo;

/**
 * Result of one request, delivered on the main thread: onExecutionFinished first, then onSuccess
 * or onFailure.
 */
public interface ResultListener<E> {

    void onExecutionFinished();

    void onSuccess(@NonNull E result);

    void onFailure(@NonNull ErrorInfo errorInfo);
}
