/*
 * Adds two optional callbacks to FragmentTabHost: one fires when setCurrentTab is asked for the
 * tab already shown, the other after the host attaches to a window. The window attach and detach
 * overrides also keep an attached flag up to date. Each callback slot holds one listener; setting
 * another replaces it, and null turns it off.
 */
package net.cytenix.alphacomm.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

/**
 * A FragmentTabHost that reports the current tab being selected again (a tap on its indicator
 * reaches setCurrentTab) and its own attaching to the window.
 */
public class ReClickableFragmentTabHost extends FragmentTabHost {

    @Nullable
    private OnReClickListener mOnReClickListener;
    @Nullable
    private OnAttachListener mOnAttachListener;
    private boolean mAttached;

    public ReClickableFragmentTabHost(Context context) {
        super(context);
    }

    public ReClickableFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCurrentTab(int index) {
        // The check must run before super.setCurrentTab, because afterwards getCurrentTab already
        // equals index. super still runs, so the normal tab switch is kept.
        if (index == getCurrentTab() && mOnReClickListener != null) {
            mOnReClickListener.onReClick(index);
        }
        super.setCurrentTab(index);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The flag is set before the listener runs, so a listener that calls isAttached sees true.
        mAttached = true;
        if (mOnAttachListener != null) {
            mOnAttachListener.onAttach();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mAttached = false;
    }

    public boolean isAttached() {
        return mAttached;
    }

    public void setOnReClickListener(@Nullable OnReClickListener listener) {
        mOnReClickListener = listener;
    }

    public void setOnAttachListener(@Nullable OnAttachListener listener) {
        mOnAttachListener = listener;
    }

    public interface OnReClickListener {
        void onReClick(int tabIndex);
    }

    public interface OnAttachListener {
        void onAttach();
    }
}
