/*
 * Holds an accepted discount's code, value and title. It is Serializable so it can be stored in a
 * Bundle or an Intent extra.
 */
package net.cytenix.alphacomm.network.dto;

import java.io.Serializable;

/**
 * A discount code the server accepted, with its value in cents.
 */
public class DiscountValidationResultDto implements Serializable {

    private String mDiscountCode;
    private long mDiscountValue;
    private String mTitle;

    /**
     * The class has no setters, so the values given here stay fixed afterwards.
     */
    public DiscountValidationResultDto(String discountCode, long discountValue, String title) {
        mDiscountCode = discountCode;
        mDiscountValue = discountValue;
        mTitle = title;
    }

    public String getDiscountCode() {
        return mDiscountCode;
    }

    public long getDiscountValue() {
        return mDiscountValue;
    }

    public String getTitle() {
        return mTitle;
    }
}
