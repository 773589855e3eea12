/*
 * Extends ViewPager in two ways. A runnable on the view's message queue reposts itself to page
 * forward. When the parent does not fix the height, the measuring step sizes the pager to its
 * children. startAutoScrolling and stopAutoScrolling must be paired, since once the runnable is
 * queued it keeps itself queued.
 */
package net.cytenix.alphacomm.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import net.cytenix.alphacomm.utils.Constants;

/**
 * A ViewPager as tall as its tallest page, that moves on to the next page (after the last, the
 * first) every Constants.BANNER_AUTO_SWITCH_TIME ms while auto scrolling runs.
 */
public class MeasuredAutoScrolledViewPager extends ViewPager {

    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            // With 3 pages the index goes 0, 1, 2, then (2 + 1) % 3 = 0. A missing or empty
            // adapter skips the move, but the timer still reposts.
            if (getAdapter() != null && getAdapter().getCount() > 0) {
                setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount());
            }
            postDelayed(this, Constants.BANNER_AUTO_SWITCH_TIME);
        }
    };

    public MeasuredAutoScrolledViewPager(Context context) {
        super(context);
    }

    public MeasuredAutoScrolledViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScrolling() {
        // Removing first keeps repeated starts from queuing two runnables and doubling the pace.
        stopAutoScrolling();
        postDelayed(mScrollRunnable, Constants.BANNER_AUTO_SWITCH_TIME);
    }

    public void stopAutoScrolling() {
        removeCallbacks(mScrollRunnable);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An EXACTLY height from the parent is kept as it is.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Each child is measured with unlimited height to get its natural height; only
                // attached children count, which for a ViewPager are the pages it keeps loaded.
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, child.getMeasuredHeight());
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
