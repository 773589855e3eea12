package net.cytenix.alphacomm.network.dto;

import java.io.Serializable;

/**
 * Options of an auto top-up: the stored payment account that pays it.
 */
public class AutopopupOptionsDto implements Serializable {

    private long mAccountId;

    public AutopopupOptionsDto(long accountId) {
        mAccountId = accountId;
    }

    public long getAccountId() {
        return mAccountId;
    }
}
