package net.cytenix.alphacomm.basic;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.cytenix.alphacomm.network.api.IRestApi;
import net.cytenix.alphacomm.utils.BundleContract;
import net.cytenix.alphacomm.utils.Singletons;

/**
 * Base of every screen: inflates getLayoutId(), puts its title on the toolbar when it is a screen of
 * its own, tracks loading, and shows or removes screens on the current tab's stack.
 */
public abstract class BaseFragment extends Fragment {

    protected final String tag = getClass().getSimpleName();

    private boolean mLoading;

    @LayoutRes
    protected abstract int getLayoutId();

    /**
     * Null shows the app name.
     */
    @Nullable
    protected String getActionBarTitle() {
        return null;
    }

    @Nullable
    protected String getAnalyticsScreenName() {
        return null;
    }

    protected boolean withAppLogo() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        showScreen();
    }

    /**
     * Puts this screen's title, logo and back arrow on the toolbar.
     */
    protected void showScreen() {
        if (isScreen() && getActivity() instanceof ToolbarActivity) {
            Fragment parent = getParentFragment();
            boolean withBack = parent != null && parent.getChildFragmentManager().getBackStackEntryCount() > 0;
            ((ToolbarActivity) getActivity()).showScreen(getActionBarTitle(), withAppLogo(), withBack,
                    getAnalyticsScreenName());
        }
    }

    /**
     * A tab root, or a screen on a tab's stack. Parts declared in a layout are not.
     */
    protected boolean isScreen() {
        Fragment parent = getParentFragment();
        return !isInLayout() && (parent == null || parent instanceof TabRootFragment);
    }

    /**
     * Back is offered to the current screen first. True means it was consumed.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * A no-history screen is dropped as soon as another one is shown or its tab is left.
     */
    public boolean isNoHistory() {
        return getArguments() != null && getArguments().getBoolean(BundleContract.NO_HISTORY);
    }

    protected void onLogout() {
    }

    /**
     * Ends the session and tells the screens, e.g. when the server answered that it expired.
     */
    public void notifyLogout() {
        Singletons.getAuthManager().logout();
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).notifyLogout();
        }
    }

    public boolean isActivityFinishing() {
        return getActivity() == null || getActivity().isFinishing();
    }

    /**
     * Starts the loading state; the FragmentResultListener given with the request stops it.
     */
    public IRestApi executeRequest() {
        startLoading();
        return Singletons.getRestApi();
    }

    public void startLoading() {
        mLoading = true;
        if (getActivity() instanceof ToolbarActivity) {
            ((ToolbarActivity) getActivity()).startLoading();
        }
    }

    public void stopLoading() {
        mLoading = false;
        if (getActivity() instanceof ToolbarActivity) {
            ((ToolbarActivity) getActivity()).stopLoading();
        }
    }

    protected boolean isLoading() {
        return mLoading;
    }

    public void trackEvent(String event) {
        trackEvent(event, null);
    }

    public void trackEvent(String event, @Nullable String value) {
        if (getActivity() instanceof ToolbarActivity) {
            ((ToolbarActivity) getActivity()).trackEvent(event, value);
        }
    }

    protected void navigateToAutoTopUp() {
        if (getActivity() instanceof IAppNavigation) {
            ((IAppNavigation) getActivity()).navigateToAutoTopUp();
        }
    }

    public boolean showFragmentIfPossible(Fragment fragment) {
        IFragmentPresenter presenter = getPresenter();
        return presenter != null && presenter.showFragment(fragment);
    }

    protected boolean removeFragmentIfPossible(Fragment fragment) {
        IFragmentPresenter presenter = getPresenter();
        return presenter != null && presenter.removeFragment(fragment);
    }

    public boolean popBackStackIfPossible() {
        IFragmentPresenter presenter = getPresenter();
        return presenter != null && presenter.popFragment();
    }

    /**
     * The activity, which keeps the stack through the current tab's root and drops a no-history
     * screen when the next one is shown. Null when detached or when the state is already saved.
     */
    @Nullable
    protected IFragmentPresenter getPresenter() {
        if (!isAdded() || isActivityFinishing() || isStateSaved()) {
            return null;
        }
        return getActivity() instanceof IFragmentPresenter ? (IFragmentPresenter) getActivity() : null;
    }
}
