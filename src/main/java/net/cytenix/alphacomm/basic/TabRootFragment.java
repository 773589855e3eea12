package net.cytenix.alphacomm.basic;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import net.cytenix.alphacomm.R;

/**
 * The root of a tab. Screens of the tab are its child fragments in R.id.tab_content, which its
 * layout puts over its own views; the pushed ones are on the child back stack, named by their class.
 */
public abstract class TabRootFragment extends BaseFragment implements IFragmentPresenter {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back on the tab's own views, they are the screen again (its title, no back arrow).
        getChildFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getTopFragment() == null && isResumed()) {
                    onResume();
                }
            }
        });
    }

    @Override
    public boolean showFragmentWithoutBackStack(Fragment fragment) {
        getChildFragmentManager().beginTransaction().replace(R.id.tab_content, fragment).commit();
        return true;
    }

    @Override
    public boolean showFragment(Fragment fragment) {
        getChildFragmentManager().beginTransaction()
                .replace(R.id.tab_content, fragment)
                .addToBackStack(fragment.getClass().getSimpleName())
                .commit();
        return true;
    }

    @Override
    public boolean removeFragment(Fragment fragment) {
        if (fragment == getTopFragment() && popFragment()) {
            return true;
        }
        getChildFragmentManager().beginTransaction().remove(fragment).commit();
        return true;
    }

    @Override
    public boolean popFragment() {
        if (getChildFragmentManager().getBackStackEntryCount() == 0) {
            return false;
        }
        getChildFragmentManager().popBackStack();
        return true;
    }

    @Override
    public boolean clearBackStack() {
        FragmentManager manager = getChildFragmentManager();
        if (manager.getBackStackEntryCount() == 0) {
            return false;
        }
        manager.popBackStack(manager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        return true;
    }

    @Override
    public boolean popBackStackTill(String name) {
        getChildFragmentManager().popBackStack(name, 0);
        return true;
    }

    @Nullable
    @Override
    public Fragment getTopFragment() {
        return getChildFragmentManager().findFragmentById(R.id.tab_content);
    }

    @Override
    public boolean executePendingTransactions() {
        return getChildFragmentManager().executePendingTransactions();
    }

    /**
     * The top screen may consume back; otherwise it is popped. At the tab's root nothing is.
     */
    @Override
    public boolean onBackPressed() {
        Fragment top = getTopFragment();
        return (top instanceof BaseFragment && ((BaseFragment) top).onBackPressed()) || popFragment();
    }
}
