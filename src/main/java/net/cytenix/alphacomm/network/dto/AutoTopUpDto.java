package net.cytenix.alphacomm.network.dto;

/**
 * An auto top-up as the server keeps it; the amount is in whole units.
 */
public class AutoTopUpDto {

    private int mAmount;
    private AutopopupOptionsDto mOptions;

    public int getAmount() {
        return mAmount;
    }

    public AutopopupOptionsDto getOptions() {
        return mOptions;
    }
}
