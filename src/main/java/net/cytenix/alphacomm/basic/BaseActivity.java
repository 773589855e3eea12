/*
 * Base class for the app's activities: it sets the layout from the subclass, registers the
 * activity as the request executor's UI context, and sends fragment navigation to the tab root
 * fragment currently in the container. Each navigation call returns false or null when that
 * container holds no TabRootFragment. Back presses go first to the current fragment, and an exit
 * confirmation is shown only if the fragment does not handle it. Permission results and logout are
 * passed on to fragments, and a static helper forces the app locale set at build time.
 */
package net.cytenix.alphacomm.basic;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import java.util.List;
import java.util.Locale;

import net.cytenix.alphacomm.BuildConfig;
import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.dialog.Dialogs;
import net.cytenix.alphacomm.utils.Singletons;

/**
 * Base activity
 */
public abstract class BaseActivity extends AppCompatActivity implements IFragmentPresenter {
    /**
     * Simple class name of the concrete subclass, for use as a log tag.
     */
    protected final String tag = getClass().getSimpleName();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before anything else, so the fragment container id from
        // getFragmentContainer exists in the view.
        setContentView(getLayoutId());
        // Each created activity replaces the executor's UI context, so the most recently created
        // activity is the one used.
        Singletons.getRequestExecutor().setUiContext(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Handle back pressed events, custom behaviour for fragments and default one for activity
     */
    @Override
    public void onBackPressed() {
        // Ask fragment for interception of backpress
        BaseFragment currentFragment = getCurrentBaseFragment();
        // A fragment returns true from onBackPressed to handle the press itself; otherwise leaving
        // the activity needs confirmation.
        if (currentFragment == null || !currentFragment.onBackPressed()) {
            // Ask for confirmation
            Dialogs.showOkCancelDialog(this, R.string.exit, R.string.are_you_sure_want_to_exit,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Runs the default back behaviour only from the dialog's OK button,
                            // and cancelling keeps the activity open.
                            BaseActivity.super.onBackPressed();
                        }
                    });
        }
    }


    @LayoutRes
    protected abstract int getLayoutId();

    @IdRes
    protected abstract int getFragmentContainer();

    @Nullable
    protected BaseFragment getCurrentBaseFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(getFragmentContainer());
        // Returns null when the container is empty or holds a fragment that is not a BaseFragment.
        fragment = (fragment != null && fragment instanceof BaseFragment) ? fragment : null;
        return (BaseFragment) fragment;
    }

    @Nullable
    protected TabRootFragment getCurrentTabFragment() {
        Fragment currentTabFragment = getCurrentBaseFragment();
        currentTabFragment =
                (currentTabFragment != null && currentTabFragment instanceof TabRootFragment) ? currentTabFragment : null;
        return (TabRootFragment) currentTabFragment;
    }

    @Override
    public boolean showFragmentWithoutBackStack(Fragment fragment) {
        boolean showResult = false;


        TabRootFragment tabRootFragment = getCurrentTabFragment();

        if (tabRootFragment != null) {

            Fragment topFragment = tabRootFragment.getTopFragment();

            // A top fragment marked no-history is popped first, so it does not stay in the back
            // stack under the new fragment.
            if (topFragment != null && topFragment instanceof BaseFragment && ((BaseFragment) topFragment).isNoHistory()) {
                popFragment();
            }

            // Returns false if no tab root is showing, and the fragment is then not shown.
            showResult = tabRootFragment.showFragmentWithoutBackStack(fragment);
        }

        return showResult;

    }

    @Override
    public boolean showFragment(Fragment fragment) {
        boolean showResult = false;


        TabRootFragment tabRootFragment = getCurrentTabFragment();

        if (tabRootFragment != null) {

            Fragment topFragment = tabRootFragment.getTopFragment();

            if (topFragment != null && topFragment instanceof BaseFragment && ((BaseFragment) topFragment).isNoHistory()) {
                popFragment();
            }

            showResult = tabRootFragment.showFragment(fragment);
        }

        return showResult;
    }

    @Override
    public boolean removeFragment(Fragment fragment) {
        TabRootFragment tabRootFragment = getCurrentTabFragment();
        return tabRootFragment != null && tabRootFragment.removeFragment(fragment);
    }


    @Override
    public boolean popFragment() {
        TabRootFragment tabRootFragment = getCurrentTabFragment();
        return tabRootFragment != null && tabRootFragment.popFragment();
    }


    @Override
    public boolean clearBackStack() {
        TabRootFragment tabRootFragment = getCurrentTabFragment();
        return tabRootFragment != null && tabRootFragment.clearBackStack();
    }

    @Override
    public boolean popBackStackTill(String name) {
        TabRootFragment tabRootFragment = getCurrentTabFragment();
        return tabRootFragment != null && tabRootFragment.popBackStackTill(name);
    }


    @Nullable
    @Override
    public Fragment getTopFragment() {
        TabRootFragment tabRootFragment = getCurrentTabFragment();
        return tabRootFragment != null ? tabRootFragment.getTopFragment() : null;
    }

    @Override
    public boolean executePendingTransactions() {
        TabRootFragment tabRootFragment = getCurrentTabFragment();
        return tabRootFragment != null && tabRootFragment.executePendingTransactions();

    }


    /**
     * Notify fragments on logout to remove all data
     */
    public void notifyLogout() {
        // Only visits fragments in the activity's own fragment manager, and only BaseFragment
        // instances get onLogout.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).onLogout();
            }
        }
    }


    /**
     * Notify fragments about got permissions
     *
     * @param requestCode receive only 8-bit permission request codes
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        TabRootFragment tabRootFragment = getCurrentTabFragment();
        if (tabRootFragment != null) {
            // The support library puts a fragment index in the bits above the low 8 bits of codes
            // sent from fragments, so masking returns the fragment's own code; for example 0x0105
            // & 0xff gives 5.
            tabRootFragment.onRequestPermissionsResult(requestCode & 0xff, permissions, grantResults);
        }
    }



    /**
     * Sets both the default JVM locale and the context's resource configuration, so formatting and
     * string lookups both use the build's locale.
     */
    public static void forceLocale(Context context) {
        Locale.setDefault(BuildConfig.APP_LOCALE);
        final Configuration config = new Configuration();
        config.locale = BuildConfig.APP_LOCALE;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }


}
