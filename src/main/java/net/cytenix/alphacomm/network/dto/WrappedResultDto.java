package net.cytenix.alphacomm.network.dto;

/**
 * A bare value wrapped as {"result": value}.
 */
public class WrappedResultDto<T> {

    private T mResult;

    public T getResult() {
        return mResult;
    }
}
