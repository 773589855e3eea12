/*
 * Switches the Settings tab between a logged-out and a logged-in container according to the auth
 * manager, refreshing them when the view is created, after a login succeeds and after a logout.
 * Both the logout button and a confirmed delete-account dialog go through notifyLogout, and
 * onLogout clears this fragment's back stack before refreshing. A request to open a new auto
 * top-up that arrives while the fragment is not resumed is kept in a flag and carried out in
 * onResume.
 */
package net.cytenix.alphacomm.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.autopopup.AutoTopUpDetailsFragment;
import net.cytenix.alphacomm.basic.RegisteredFragment;
import net.cytenix.alphacomm.basic.TabRootFragment;
import net.cytenix.alphacomm.data.AutoTopUp;
import net.cytenix.alphacomm.dialog.Dialogs;
import net.cytenix.alphacomm.utils.Singletons;

/**
 * The Settings tab: the login form (a LoginFragment) when no one is logged in, else the user name,
 * log out and delete account.
 */
public class SettingsFragment extends TabRootFragment implements RegisteredFragment {

    /**
     * Found in onViewCreated and still null before it; updateViews checks mUserName to tell
     * whether all three views exist.
     */
    private View mLoggedOut;
    private View mLoggedIn;
    private TextView mUserName;
    /**
     * Set by navigateToAutoTopUp while the fragment is not resumed, then read and cleared by the
     * next onResume.
     */
    private boolean mOpenAutoTopUp;

    @Override
    protected int getLayoutId() {
        return R.layout.f_settings;
    }

    @Nullable
    @Override
    protected String getActionBarTitle() {
        return getString(R.string.settings);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLoggedOut = view.findViewById(R.id.logged_out_container);
        mLoggedIn = view.findViewById(R.id.logged_in_container);
        mUserName = (TextView) view.findViewById(R.id.user_name);
        view.findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyLogout();
            }
        });
        view.findViewById(R.id.delete_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialogs.showDeleteAccountDialog(getActivity(), new Dialogs.OnOkCancelListener() {
                    @Override
                    public void onOk() {
                        // A confirmed deletion takes the same logout path as the logout button and
                        // then shows a toast; cancelling does nothing.
                        notifyLogout();
                        Dialogs.showToast(getActivity(), R.string.account_deleted);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });
        // Sets the first visibility from the current login state once all three views have been
        // found.
        updateViews();
    }

    @Override
    public void onLoginSuccess() {
        // Login can finish on a child screen of this tab; this switches the containers to the
        // logged-in state and fills in the name.
        updateViews();
    }

    @Override
    protected void onLogout() {
        // The back stack is cleared first, so the containers are switched only after any screens
        // pushed on this tab are gone.
        clearBackStack();
        updateViews();
    }

    private void updateViews() {
        // onLoginSuccess or onLogout can run before onViewCreated, while the fields are still
        // null; there is nothing to update yet.
        if (mUserName == null) {
            return;
        }
        boolean loggedIn = Singletons.getAuthManager().isAuthorized();
        mLoggedOut.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
        mLoggedIn.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        // The name is set in both states, to whatever getUserName returns.
        mUserName.setText(Singletons.getAuthManager().getUserName());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before navigating, so a later resume does not open a second auto
        // top-up.
        if (mOpenAutoTopUp) {
            mOpenAutoTopUp = false;
            navigateToAutoTopUp();
        }
    }

    /**
     * Opens a new auto top-up on this tab's stack. Asked while the tab is not shown (the activity
     * shows it next), it opens once the tab is resumed.
     */
    @Override
    public void navigateToAutoTopUp() {
        // Not resumed: the request is only remembered, and onResume repeats it.
        if (!isResumed()) {
            mOpenAutoTopUp = true;
        } else if (Singletons.getAuthManager().isAuthorized()) {
            // Opens the details screen with an empty AutoTopUp on this tab's stack.
            showFragment(AutoTopUpDetailsFragment.newInstance(new AutoTopUp(), false));
        } else {
            // A logged-out user gets a toast and nothing is opened.
            Dialogs.showToast(getActivity(), R.string.login_first);
        }
    }
}
