/*
 * Holds the bank list; a missing list reads as an empty array, never null.
 */
package net.cytenix.alphacomm.network.dto;

public class BanksDto {

    private BankDto[] mBanks;

    public BankDto[] getBanks() {
        return mBanks != null ? mBanks : new BankDto[0];
    }
}
