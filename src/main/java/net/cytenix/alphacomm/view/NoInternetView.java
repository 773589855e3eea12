/*
 * A vertical, centred LinearLayout holding three inflated children: a progress indicator, a
 * message and a retry view. The three onDataLoading methods switch their visibility between the
 * loading and failed states, and hide the whole view on success. The owning screen calls them as
 * its loading goes and supplies the retry action.
 */
package net.cytenix.alphacomm.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.network.utils.ErrorCodes;
import net.cytenix.alphacomm.network.utils.ErrorInfo;

/**
 * Stands in for a screen's data while it loads (a progress bar) and after loading failed (the
 * error and a retry button). Laid out below the data views, which cover it once they are shown.
 */
public class NoInternetView extends LinearLayout {

    private View mProgressBar;
    private TextView mMessage;
    private View mTryAgain;

    public NoInternetView(Context context) {
        super(context);
        init();
    }

    public NoInternetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The layout is inflated into this view itself, so it must come before the findViewById
        // calls; both constructors run init.
        inflate(getContext(), R.layout.v_no_internet, this);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mProgressBar = findViewById(R.id.progress_bar);
        mMessage = (TextView) findViewById(R.id.no_internet_message);
        mTryAgain = findViewById(R.id.try_again);
    }

    public void onDataLoadingStarted() {
        setVisibility(VISIBLE);
        mProgressBar.setVisibility(VISIBLE);
        mMessage.setVisibility(GONE);
        mTryAgain.setVisibility(GONE);
    }

    public void onDataLoadingFailed(@NonNull ErrorInfo errorInfo) {
        setVisibility(VISIBLE);
        mProgressBar.setVisibility(GONE);
        mMessage.setVisibility(VISIBLE);
        // The message is set on every failure, replacing the text of an earlier one.
        mMessage.setText(ErrorCodes.getMessage(getContext(), errorInfo));
        mTryAgain.setVisibility(VISIBLE);
    }

    /**
     * Only the container is hidden; its children keep their last state until the next start or
     * failure call sets them again.
     */
    public void onDataLoadingSucceeded() {
        setVisibility(GONE);
    }

    /**
     * The listener goes to the retry child only. It can be set any time after construction,
     * because init has already found that child.
     */
    public void setOnTryAgainClickListener(OnClickListener listener) {
        mTryAgain.setOnClickListener(listener);
    }
}
