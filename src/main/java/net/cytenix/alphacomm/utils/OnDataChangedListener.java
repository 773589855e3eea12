/*
 * A callback with no arguments that tells its receiver that some data changed.
 */
package net.cytenix.alphacomm.utils;

public interface OnDataChangedListener {

    void onDataChanged();
}
