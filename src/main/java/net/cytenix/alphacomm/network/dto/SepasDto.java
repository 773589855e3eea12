/*
 * Stored SEPA mandates; a missing array reads as empty.
 */
package net.cytenix.alphacomm.network.dto;

public class SepasDto {

    private PaymentAccountDto[] mSepas;

    public PaymentAccountDto[] getSepas() {
        return mSepas != null ? mSepas : new PaymentAccountDto[0];
    }
}
