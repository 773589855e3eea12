package net.cytenix.alphacomm.network.dto;

/**
 * All stored payment accounts of the user.
 */
public class PaymentListDto {

    private PaymentAccountDto[] mCreditCards;
    private PaymentAccountDto[] mAgreements;
    private PaymentAccountDto[] mSepas;

    public PaymentAccountDto[] getCreditCards() {
        return mCreditCards;
    }

    public PaymentAccountDto[] getAgreements() {
        return mAgreements;
    }

    public PaymentAccountDto[] getSepas() {
        return mSepas;
    }
}
