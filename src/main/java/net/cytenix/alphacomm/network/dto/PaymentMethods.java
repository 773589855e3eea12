/*
 * Available payment methods; a missing array reads as empty, never null.
 */
package net.cytenix.alphacomm.network.dto;

public class PaymentMethods {

    private PaymentMethodDto[] mMethods;

    public PaymentMethodDto[] getMethods() {
        return mMethods != null ? mMethods : new PaymentMethodDto[0];
    }
}
