/*
 * Reads the e-mail, password and stay-logged-in checkbox and checks them locally. Only when both
 * checks pass does it send a login request through executeRequest(). On success the password field
 * is emptied. A WRONG_PASSWORD failure marks the password field, and every other failure goes to
 * FragmentResultListener's own onFailure. The register button opens RegistrationFragment with the
 * e-mail typed so far.
 */
package net.cytenix.alphacomm.login;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.InnerXmlFragment;
import net.cytenix.alphacomm.network.dto.LoginResult;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.network.utils.ErrorCodes;
import net.cytenix.alphacomm.network.utils.ErrorInfo;
import net.cytenix.alphacomm.utils.Utils;
import net.cytenix.alphacomm.utils.ValuesValidator;

/**
 * The login form (e-mail, password, stay logged in for 90 days) and the way to registration. Its
 * host, a RegisteredFragment, is told of a successful login.
 */
public class LoginFragment extends InnerXmlFragment {

    /**
     * Set in onViewCreated and null until then; the click handlers read them, so they depend on
     * the view having been created.
     */
    private EditText mEmail;
    private EditText mPassword;
    private CheckBox mStayLoggedIn;

    @Override
    protected int getLayoutId() {
        return R.layout.f_login;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEmail = (EditText) view.findViewById(R.id.email);
        mPassword = (EditText) view.findViewById(R.id.password);
        mStayLoggedIn = (CheckBox) view.findViewById(R.id.stay_logged_in);
        view.findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        view.findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed e-mail prefills the registration form, and "settings" becomes the
                // source that RegistrationFragment sends with its analytics event.
                showFragmentIfPossible(RegistrationFragment.newInstance(mEmail.getText().toString().trim(), "settings"));
            }
        });
    }

    private void login() {
        // Only the e-mail is trimmed; the password is sent exactly as typed, surrounding spaces
        // included.
        String eMail = mEmail.getText().toString().trim();
        // The checks run in order and stop at the first failure, so a tap shows an error on at
        // most one field.
        if (!ValuesValidator.isEmailValid(eMail)) {
            mEmail.setError(getString(R.string.invalid_email));
        } else if (!ValuesValidator.isPasswordValid(mPassword.getText())) {
            mPassword.setError(getString(R.string.invalid_password));
        } else if (!isLoading()) {
            executeRequest().login(Utils.getUid(getActivity()), eMail, mPassword.getText().toString(),
                    mStayLoggedIn.isChecked(), new FragmentResultListener<LoginResult>(this) {
                        @Override
                        public void onSuccess(@NonNull LoginResult result) {
                            mPassword.setText("");
                        }

                        @Override
                        public void onFailure(@NonNull ErrorInfo errorInfo) {
                            // isAdded() guards getString, which needs the fragment to be attached;
                            // a detached fragment falls through to the default failure handling.
                            if (errorInfo.getCode() == ErrorCodes.WRONG_PASSWORD && isAdded()) {
                                mPassword.setError(getString(R.string.invalid_password));
                            } else {
                                super.onFailure(errorInfo);
                            }
                        }
                    });
        }
    }
}
