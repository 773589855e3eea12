/*
 * Registers a new account and then logs straight into it. The e-mail field is prefilled from the
 * USER_NAME argument. A tap on register validates both fields, records an analytics event carrying
 * the SOURCE argument and sends the registration. Its success starts a login with the same device
 * id, e-mail and password, and the login's success shows a toast and leaves the screen. Both
 * onViewCreated and register read getArguments(), so instances must come from newInstance.
 */
package net.cytenix.alphacomm.login;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.dialog.Dialogs;
import net.cytenix.alphacomm.network.dto.LoginResult;
import net.cytenix.alphacomm.network.dto.RegistrationInfo;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.utils.Utils;
import net.cytenix.alphacomm.utils.ValuesValidator;

/**
 * Registers an e-mail (the given user name, e.g. a guest's) with a password and logs in with it.
 */
public class RegistrationFragment extends BaseFragment {

    /**
     * Bundle keys for the arguments that newInstance stores and the fragment reads back.
     */
    private static final String USER_NAME = "user_name";
    private static final String SOURCE = "source";

    private EditText mEmail;
    private EditText mPassword;

    /**
     * A null userName leaves the e-mail field empty, because a TextView shows null text as empty.
     */
    public static RegistrationFragment newInstance(@Nullable String userName, String source) {
        RegistrationFragment fragment = new RegistrationFragment();
        Bundle args = new Bundle();
        args.putString(USER_NAME, userName);
        args.putString(SOURCE, source);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.f_registration;
    }

    @Nullable
    @Override
    protected String getActionBarTitle() {
        return getString(R.string.register);
    }

    @Nullable
    @Override
    protected String getAnalyticsScreenName() {
        return "screen_registration";
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEmail = (EditText) view.findViewById(R.id.email);
        mPassword = (EditText) view.findViewById(R.id.password);
        // The field is filled only on first creation, so after a restore it keeps what the user
        // typed instead of resetting to the argument.
        if (savedInstanceState == null) {
            mEmail.setText(getArguments().getString(USER_NAME));
        }
        view.findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
    }

    private void register() {
        // These are final so the registration callback can reuse the exact same values for the
        // follow-up login.
        final String eMail = mEmail.getText().toString().trim();
        final String password = mPassword.getText().toString();
        if (!ValuesValidator.isEmailValid(eMail)) {
            mEmail.setError(getString(R.string.invalid_email));
        } else if (!ValuesValidator.isPasswordValid(password)) {
            mPassword.setError(getString(R.string.invalid_password));
        } else if (!isLoading()) {
            // The event is recorded before the request is sent, so registrations that fail are
            // counted too.
            trackEvent("registration", getArguments().getString(SOURCE));
            final String uid = Utils.getUid(getActivity());
            executeRequest().regist(uid, eMail, password, new FragmentResultListener<RegistrationInfo>(this) {
                @Override
                public void onSuccess(@NonNull RegistrationInfo registrationInfo) {
                    login(uid, eMail, password);
                }
            });
        }
    }

    private void login(String uid, String eMail, String password) {
        // The login is always kept for 90 days. No onFailure override exists, so login errors get
        // FragmentResultListener's default handling.
        executeRequest().login(uid, eMail, password, true, new FragmentResultListener<LoginResult>(this) {
            @Override
            public void onSuccess(@NonNull LoginResult result) {
                Dialogs.showToast(getActivity(), R.string.registration_success);
                popBackStackIfPossible();
            }
        });
    }
}
