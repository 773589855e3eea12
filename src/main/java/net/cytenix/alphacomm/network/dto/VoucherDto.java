/*
 * Holds the outcome of a voucher top-up: the MSISDN, a status string and a balance.
 * isTransactionSuccessful checks the status against the success value, and getResultMessage maps
 * each of five known statuses to a string resource id for the user. getBalance and getPrice treat
 * a null balance as zero without storing it.
 */
package net.cytenix.alphacomm.network.dto;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.math.BigDecimal;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.utils.Utils;

public class VoucherDto {
    /**
     * Statuses are matched by exact, case-sensitive string equality in both
     * isTransactionSuccessful and getResultMessage.
     */
    private static final String RESULT_SUCCESS = "success";
    private static final String RESULT_FAILURE = "failure";
    private static final String RESULT_LIMIT_EXCEEDED = "limit_exceeded";
    private static final String RESULT_INVALID_MSISDN = "invalid_msisdn";
    private static final String RESULT_INVALID_VOUCHER = "invalid_voucher";

    private String mMsisdn;

    private String mStatus;

    private BigDecimal mBalance;

    public String getMsisdn() {
        return mMsisdn;
    }

    public String getStatus() {
        return mStatus;
    }

    public BigDecimal getBalance() {
        // Unlike ProductDto, the zero is returned without being stored in the field.
        return mBalance == null ? BigDecimal.ZERO : mBalance;
    }

    @NonNull
    public BigDecimal getPrice() {
        return Utils.amountToPrice(getBalance());
    }

    public boolean isTransactionSuccessful() {
        return RESULT_SUCCESS.equals(mStatus);
    }

    /**
     * Returns an R.string id. It throws IllegalStateException when the status is null, empty or
     * not one of the five known values, so call it only once a status is present.
     */
    public int getResultMessage() {
        final int message;

        if (TextUtils.isEmpty(mStatus)) {
            throw new IllegalStateException();
        }

        // The emptiness check above is what keeps mStatus non-null here; a switch on a null String
        // would throw NullPointerException.
        switch (mStatus) {
            case RESULT_SUCCESS:
                message = R.string.code_input_voucher_topup_success;
                break;
            case RESULT_FAILURE:
                message = R.string.code_input_voucher_topup_failure;
                break;
            case RESULT_LIMIT_EXCEEDED:
                message = R.string.code_input_voucher_topup_limit_exceeded;
                break;
            case RESULT_INVALID_MSISDN:
                message = R.string.code_input_voucher_topup_invalid_msisdn;
                break;
            case RESULT_INVALID_VOUCHER:
                message = R.string.code_input_voucher_topup_invalid_voucher;
                break;
            default:
                // Should not happen
                throw new IllegalStateException();
        }

        return message;
    }

    @Override
    public String toString() {
        return VoucherDto.class.getSimpleName() + '{' +
               "mMsisdn='" + mMsisdn + '\'' +
               ", mStatus='" + mStatus + '\'' +
               ", mBalance=" + mBalance +
               '}';
    }
}
