package net.cytenix.alphacomm.data;

import java.io.Serializable;

import net.cytenix.alphacomm.network.dto.AutopopupOptionsDto;
import net.cytenix.alphacomm.utils.Constants;

/**
 * An automatic top-up of a number: each month on the given day it is topped up by the amount (in
 * whole units), paid with the chosen method and stored account.
 */
public class AutoTopUp implements Serializable {

    private String mMsisdn;
    private final int mAmount = Constants.AUTO_POPUP_AUTO_CHARGE_AMOUNT;
    private final int mDayOfMonth = Constants.AUTO_POPUP_DAY_OF_MONTH;
    private String mPayment;
    private AutopopupOptionsDto mOptions;

    public String getMsisdn() {
        return mMsisdn;
    }

    public void setMsisdn(String msisdn) {
        mMsisdn = msisdn;
    }

    public int getAmount() {
        return mAmount;
    }

    public String getPayment() {
        return mPayment;
    }

    public void setPayment(String payment) {
        mPayment = payment;
    }

    public AutopopupOptionsDto getOptions() {
        return mOptions;
    }

    public void setOptions(AutopopupOptionsDto options) {
        mOptions = options;
    }
}
