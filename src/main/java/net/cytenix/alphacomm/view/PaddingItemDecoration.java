/*
 * Puts mPadding pixels on all four sides of each item, so two neighbouring items end up twice the
 * padding apart; for example, a padding of 8 px gives 16 px between them.
 */
package net.cytenix.alphacomm.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The same padding around every item.
 */
public class PaddingItemDecoration extends RecyclerView.ItemDecoration {

    private final int mPadding;

    public PaddingItemDecoration(int paddingPx) {
        mPadding = paddingPx;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(mPadding, mPadding, mPadding, mPadding);
    }
}
