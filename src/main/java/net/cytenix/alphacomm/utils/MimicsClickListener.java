package net.cytenix.alphacomm.utils;

import android.view.View;

/**
 * Passes a click on to another view, e.g. from a label to its check box.
 */
public class MimicsClickListener implements View.OnClickListener {

    private final View mTarget;

    public MimicsClickListener(View target) {
        mTarget = target;
    }

    @Override
    public void onClick(View v) {
        mTarget.performClick();
    }
}
