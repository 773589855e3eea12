package net.cytenix.alphacomm.network.dto;

/**
 * An auto top-up as the server keeps it; the amount is in whole units.
 */
public class AutoTopUpDto {

    private String mMsisdn;
    private int mAmount;
    private String mPayment;
    private AutopopupOptionsDto mOptions;
    private int mDayOfMonth;

    public String getMsisdn() {
        return mMsisdn;
    }

    public int getAmount() {
        return mAmount;
    }

    public String getPayment() {
        return mPayment;
    }

    public AutopopupOptionsDto getOptions() {
        return mOptions;
    }

    public int getDayOfMonth() {
        return mDayOfMonth;
    }
}
