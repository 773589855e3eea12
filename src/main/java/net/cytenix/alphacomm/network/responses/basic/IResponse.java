package net.cytenix.alphacomm.network.responses.basic;

import android.support.annotation.Nullable;

import net.cytenix.alphacomm.network.utils.ErrorInfo;

/**
 * An answer of the service: a payload, or an error.
 */
public interface IResponse<T> {

    @Nullable
    T getPayload();

    @Nullable
    ErrorInfo getError();
}
