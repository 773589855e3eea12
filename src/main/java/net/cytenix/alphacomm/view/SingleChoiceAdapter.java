/*
 * Adapter that draws each item of a list or array as a checkable row with an optional radio
 * button, and checks only the row whose position equals a stored selection index. Subclasses give
 * each row its text through getDisplayTitle. The drop-down list uses the same row rendering as the
 * closed view.
 */
package net.cytenix.alphacomm.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import net.cytenix.alphacomm.R;

public abstract class SingleChoiceAdapter<E> extends ArrayAdapter<E> {

    private static final int LAYOUT_ID = R.layout.i_checkable_row;

    private final LayoutInflater mInflater;

    /**
     * A value of -1 means nothing is selected. In that case getSelected returns null.
     */
    private int mSelectedIndex = -1;

    private boolean mHasRadioButton = true;

    public SingleChoiceAdapter(Context context, List<E> values) {
        super(context, LAYOUT_ID, values);
        mInflater = LayoutInflater.from(context);
    }

    public SingleChoiceAdapter(Context context, E[] values) {
        super(context, LAYOUT_ID, values);
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Rows already on screen keep their old check state until getView runs for them again.
     */
    public void setSelectedIndex(int index) {
        mSelectedIndex = index;
    }

    @Nullable
    public E getSelected() {
        return mSelectedIndex < 0 ? null : getItem(mSelectedIndex);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rv = convertView;
        // A recycled view that is not a CheckableRow is replaced by a fresh inflation, so the cast
        // below relies on the row layout inflating to a CheckableRow.
        if (rv == null || !(rv instanceof CheckableRow)) {
            rv = mInflater.inflate(LAYOUT_ID, parent, false);
        }

        E e = getItem(position);
        CheckableRow row = (CheckableRow) rv;
        row.setRadioButtonVisible(mHasRadioButton);
        // Both states are set explicitly because a recycled row may still carry the check from its
        // previous position.
        if (position == mSelectedIndex) {
            row.setChecked(true);
        } else {
            row.setChecked(false);
        }
        row.setText(getDisplayTitle(e));
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    public void setHasRadioButton(boolean value) {
        mHasRadioButton = value;
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    protected abstract String getDisplayTitle(E e);
}
