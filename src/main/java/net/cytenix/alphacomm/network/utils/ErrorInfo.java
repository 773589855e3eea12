package net.cytenix.alphacomm.network.utils;

/**
 * An error answered by the service, or found while sending (see ErrorCodes).
 */
public class ErrorInfo {

    private int mCode;
    private String mMessage;

    public ErrorInfo(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        return ErrorInfo.class.getSimpleName() + "{mCode=" + mCode + ", mMessage='" + mMessage + "'}";
    }
}
