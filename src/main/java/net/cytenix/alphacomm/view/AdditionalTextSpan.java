package net.cytenix.alphacomm.view;

/**
 * Text shown beside an amount, e.g. the currency symbol.
 */
public class AdditionalTextSpan {

    /**
     * Which side of the amount the text goes.
     */
    public enum Position {
        LEFT, RIGHT
    }
}
