package net.cytenix.alphacomm.settings.payment;

/**
 * Gets the id of the stored account chosen or just added.
 */
public interface OnSepaSelectedListener {

    void onSelected(long id);
}
