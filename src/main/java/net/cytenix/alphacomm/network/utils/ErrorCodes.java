package net.cytenix.alphacomm.network.utils;

import android.content.Context;
import android.text.TextUtils;

import net.cytenix.alphacomm.R;

/**
 * Error codes of the service and of the executor, and their texts.
 */
public class ErrorCodes {

    public static final int NO_CONNECTION = -1;
    public static final int INVALID_RESPONSE = -2;
    public static final int WRONG_PASSWORD = 501;
    public static final int SESSION_EXPIRED = 600;

    /**
     * Known codes get the app's text, others the service's message, or a general one.
     */
    public static String getMessage(Context context, ErrorInfo errorInfo) {
        switch (errorInfo.getCode()) {
            case NO_CONNECTION:
                return context.getString(R.string.no_internet_connection);
            case WRONG_PASSWORD:
                return context.getString(R.string.invalid_password);
            case SESSION_EXPIRED:
                return context.getString(R.string.err_600_session_expired);
            default:
                return TextUtils.isEmpty(errorInfo.getMessage())
                        ? context.getString(R.string.unhandled_error) : errorInfo.getMessage();
        }
    }

    private ErrorCodes() {
    }
}
