/*
 * Holds the amount range allowed for an id prefix, filled by Gson from JSON. getMin and getMax
 * store zero in place of a missing bound, then return the bound converted through
 * Utils.amountToPrice. getRequestType returns an empty string in place of null, so callers never
 * receive null from it.
 */
package net.cytenix.alphacomm.network.dto;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;

import net.cytenix.alphacomm.utils.Utils;

public class ProductRangeDto implements Serializable {

    @SerializedName("id_prefix")
    @Nullable
    private String mIdPrefix;

    @SerializedName("min")
    @Nullable
    private BigDecimal mMin;

    @SerializedName("max")
    @Nullable
    private BigDecimal mMax;

    @SerializedName("requestType")
    @Nullable
    private String mRequestType;

    @Nullable
    public String getIdPrefix() {
        return mIdPrefix;
    }

    @NonNull
    public BigDecimal getMin() {
        if (mMin == null) {
            mMin = BigDecimal.ZERO;
        }
        // Only the zero replacement is stored; the field keeps the raw amount, and each call
        // converts it again.
        return Utils.amountToPrice(mMin);
    }

    @NonNull
    public BigDecimal getMax() {
        if (mMax == null) {
            mMax = BigDecimal.ZERO;
        }
        return Utils.amountToPrice(mMax);
    }

    @NonNull
    public String getRequestType() {
        return mRequestType != null ? mRequestType : "";
    }
}
