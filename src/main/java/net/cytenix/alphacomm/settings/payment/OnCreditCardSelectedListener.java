package net.cytenix.alphacomm.settings.payment;

/**
 * Gets the id of the stored account chosen or just added.
 */
public interface OnCreditCardSelectedListener {

    void onSelected(long id);
}
