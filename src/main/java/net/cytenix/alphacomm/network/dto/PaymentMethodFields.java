package net.cytenix.alphacomm.network.dto;

/**
 * Ids of the inputs a payment method needs, e.g. "msisdn", "countrycode", "bank", "aliasId".
 */
public class PaymentMethodFields {

    private String[] mFields;

    public String[] getFields() {
        return mFields != null ? mFields : new String[0];
    }
}
