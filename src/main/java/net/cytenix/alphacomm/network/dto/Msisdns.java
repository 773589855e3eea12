package net.cytenix.alphacomm.network.dto;

/**
 * Phone numbers, e.g. the user's recent ones.
 */
public class Msisdns {

    private String[] mMsisdns;

    public String[] getMsisdns() {
        return mMsisdns != null ? mMsisdns : new String[0];
    }
}
