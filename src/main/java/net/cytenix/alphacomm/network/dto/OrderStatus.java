package net.cytenix.alphacomm.network.dto;

import android.support.annotation.StringRes;

import com.google.gson.annotations.SerializedName;

import net.cytenix.alphacomm.R;

/**
 * Status of an order. A status the app does not know reads as UNKNOWN.
 */
public enum OrderStatus {
    @SerializedName("pending") PENDING(R.string.order_status_pending),
    @SerializedName("delivered") DELIVERED(R.string.order_status_delivered),
    @SerializedName("failed") FAILED(R.string.order_status_failed),
    UNKNOWN(R.string.order_status_unknown);

    @StringRes
    private final int mDisplayName;

    OrderStatus(@StringRes int displayName) {
        mDisplayName = displayName;
    }

    @StringRes
    public int getDisplayName() {
        return mDisplayName;
    }
}
