/*
 * Stored PayPal agreements; a missing array becomes an empty one, never null.
 */
package net.cytenix.alphacomm.network.dto;

public class PayPalAgreementsDto {

    private PaymentAccountDto[] mAgreements;

    public PaymentAccountDto[] getAgreements() {
        return mAgreements != null ? mAgreements : new PaymentAccountDto[0];
    }
}
