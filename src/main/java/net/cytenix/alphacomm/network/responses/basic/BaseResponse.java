package net.cytenix.alphacomm.network.responses.basic;

import android.support.annotation.Nullable;

import net.cytenix.alphacomm.network.utils.ErrorInfo;

/**
 * The answer envelope {"id", "result", "error"}. Each request names a concrete subclass, which
 * binds the payload type.
 */
public abstract class BaseResponse<T> implements IResponse<T> {

    private T mResult;
    private ErrorInfo mError;

    @Nullable
    @Override
    public T getPayload() {
        return mResult;
    }

    @Nullable
    @Override
    public ErrorInfo getError() {
        return mError;
    }
}
