package net.cytenix.alphacomm.network.dto;

/**
 * A stored payment account (credit card, PayPal agreement or SEPA mandate).
 */
public class PaymentAccountDto {

    private long mId;
    private String mName;

    public long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}
