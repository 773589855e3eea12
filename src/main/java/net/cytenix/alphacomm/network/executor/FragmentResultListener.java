/*
 * Ties result callbacks to a fragment through a weak reference, so a request still in progress
 * does not keep a discarded fragment reachable. When execution finishes it stops the fragment's
 * loading indicator. On failure it shows an error dialog, or for an expired session logs the user
 * out first. Subclasses supply the remaining ResultListener methods.
 */
package net.cytenix.alphacomm.network.executor;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.dialog.Dialogs;
import net.cytenix.alphacomm.network.utils.ErrorCodes;
import net.cytenix.alphacomm.network.utils.ErrorInfo;

public abstract class FragmentResultListener<E> implements ResultListener<E> {
    @NonNull
    private WeakReference<BaseFragment> mParentFragment;

    public FragmentResultListener(final BaseFragment fragment) {
        mParentFragment = new WeakReference<>(fragment);
    }

    @Nullable
    public BaseFragment getFragment() {
        // Can return null once the fragment has been garbage collected, so callers must check the
        // result.
        return mParentFragment.get();
    }

    @Override
    public void onExecutionFinished() {
        final BaseFragment fragment = mParentFragment.get();
        if (fragment != null) {
            fragment.stopLoading();
        }
    }

    @Override
    public void onFailure(@NonNull final ErrorInfo errorInfo) {
        final BaseFragment fragment = mParentFragment.get();
        // Stops early when the fragment is gone, detached or its activity is finishing, because
        // the dialog needs a live activity.
        if (fragment == null || !fragment.isAdded() || fragment.isActivityFinishing()) {
            return;
        }

        // An expired session triggers notifyLogout and a fixed message instead of the server's
        // error info.
        if (errorInfo.getCode() == ErrorCodes.SESSION_EXPIRED) {
            fragment.notifyLogout();
            Dialogs.showError(fragment.getActivity(), R.string.err_600_session_expired);
        } else {
            Dialogs.showError(fragment.getActivity(), errorInfo);
        }
    }
}
