/*
 * Stored credit cards; a missing array reads as empty, so callers never get null.
 */
package net.cytenix.alphacomm.network.dto;

public class CreditCardsDto {

    private PaymentAccountDto[] mCreditCards;

    public PaymentAccountDto[] getCreditCards() {
        return mCreditCards != null ? mCreditCards : new PaymentAccountDto[0];
    }
}
