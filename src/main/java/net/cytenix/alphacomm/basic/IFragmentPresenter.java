package net.cytenix.alphacomm.basic;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

/**
 * Shows and removes screens on a back stack. BaseActivity forwards each call to the current tab's
 * TabRootFragment, which keeps the stack.
 */
public interface IFragmentPresenter {

    boolean showFragmentWithoutBackStack(Fragment fragment);

    boolean showFragment(Fragment fragment);

    boolean removeFragment(Fragment fragment);

    boolean popFragment();

    boolean clearBackStack();

    boolean popBackStackTill(String name);

    @Nullable
    Fragment getTopFragment();

    boolean executePendingTransactions();
}
