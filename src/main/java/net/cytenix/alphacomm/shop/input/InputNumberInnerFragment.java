/*
 * A mobile number input with an optional second input that must repeat it. A formatting watcher
 * and a shared change watcher report every edit of either input to the optional
 * OnDataChangedListener. Whether the confirmation is shown starts from the build flag and can be
 * changed with setHasPhoneConfirmation before or after the view exists. validatePhoneNumber
 * normalizes both inputs with ValuesValidator and compares them; a logged-in user can also load
 * recent numbers from the service and pick one into the first input.
 */
package net.cytenix.alphacomm.shop.input;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import java.util.Arrays;

import net.cytenix.alphacomm.BuildConfig;
import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.InnerXmlFragment;
import net.cytenix.alphacomm.dialog.Dialogs;
import net.cytenix.alphacomm.network.dto.Msisdns;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.utils.OnDataChangedListener;
import net.cytenix.alphacomm.utils.PhoneNumberTextWatcher;
import net.cytenix.alphacomm.utils.Singletons;
import net.cytenix.alphacomm.utils.ValuesValidator;
import net.cytenix.alphacomm.utils.stub.TextWatcherStub;

/**
 * A mobile number input, optionally with a second input that must repeat it. A logged-in user can
 * pick one of the recent numbers.
 */
public class InputNumberInnerFragment extends InnerXmlFragment {

    private EditText mNumber;
    private EditText mNumberConfirmation;
    /**
     * Kept in a field so a call to setHasPhoneConfirmation before the view exists still takes
     * effect in onViewCreated.
     */
    private boolean mHasPhoneConfirmation = BuildConfig.HAS_PHONE_CONFIRMATION;
    @Nullable
    private OnDataChangedListener mOnDataChangedListener;

    @Override
    protected int getLayoutId() {
        return R.layout.f_input_number;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mNumber = (EditText) view.findViewById(R.id.phone_number);
        mNumberConfirmation = (EditText) view.findViewById(R.id.phone_number_confirmation);
        // One watcher serves both inputs, so an edit in either notifies the listener; it does
        // nothing while no listener is set.
        TextWatcherStub dataChangedWatcher = new TextWatcherStub() {
            @Override
            public void afterTextChanged(Editable s) {
                if (mOnDataChangedListener != null) {
                    mOnDataChangedListener.onDataChanged();
                }
            }
        };
        // The number input gets both the formatting watcher and the notifying one; the
        // confirmation input only the notifying one.
        mNumber.addTextChangedListener(new PhoneNumberTextWatcher(mNumber));
        mNumber.addTextChangedListener(dataChangedWatcher);
        mNumberConfirmation.addTextChangedListener(dataChangedWatcher);
        // Applies the stored flag now that the confirmation input exists.
        setHasPhoneConfirmation(mHasPhoneConfirmation);

        View recentNumbers = view.findViewById(R.id.recent_numbers);
        // Visibility follows the login state at view creation only and is not updated later.
        recentNumbers.setVisibility(Singletons.getAuthManager().isAuthorized() ? View.VISIBLE : View.GONE);
        recentNumbers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRecentNumbers();
            }
        });
    }

    private void showRecentNumbers() {
        executeRequest().recentMsisdns(new FragmentResultListener<Msisdns>(this) {
            @Override
            public void onSuccess(@NonNull Msisdns msisdns) {
                // The answer can come after the fragment was removed; then no dialog is shown.
                if (!isAdded()) {
                    return;
                }
                // An empty list gives a toast instead of an empty chooser.
                if (msisdns.getMsisdns().length == 0) {
                    Dialogs.showToast(getActivity(), R.string.no_recent_numbers);
                    return;
                }
                Dialogs.showListChooserDialog(getActivity(), Arrays.asList(msisdns.getMsisdns()),
                        new Dialogs.OnItemSelectedListener<CharSequence>() {
                            @Override
                            public void onItemSelected(CharSequence item) {
                                // setText runs the input's text watchers, so a picked number is
                                // formatted and reported like typed text.
                                mNumber.setText(item);
                            }
                        });
            }
        });
    }

    public void setHasPhoneConfirmation(boolean hasPhoneConfirmation) {
        mHasPhoneConfirmation = hasPhoneConfirmation;
        // Before the view exists only the flag is stored.
        if (mNumberConfirmation != null) {
            mNumberConfirmation.setVisibility(hasPhoneConfirmation ? View.VISIBLE : View.GONE);
        }
    }

    public void setOnDataChangeListener(@Nullable OnDataChangedListener listener) {
        mOnDataChangedListener = listener;
    }

    /**
     * The number in international form ("+49..."), or null when it is not a valid mobile number
     * of the app's country or does not match its confirmation. showError puts the error on the
     * input.
     */
    @Nullable
    public String validatePhoneNumber(boolean showError) {
        String number = mNumber.getText().toString();
        String valid = ValuesValidator.validateMobilePhone(number);
        // Each input is normalized on its own and the results compared, so two spellings of the
        // same valid number match; the mismatch error appears only when the first number is itself
        // valid.
        if (valid != null && mHasPhoneConfirmation
                && !valid.equals(ValuesValidator.validateMobilePhone(mNumberConfirmation.getText().toString()))) {
            if (showError) {
                mNumberConfirmation.setError(getString(R.string.numbers_do_not_match));
            }
            return null;
        }
        // An invalid first number gets an error naming the app's country code.
        if (valid == null && showError) {
            mNumber.setError(getString(R.string.incorrect_phone, BuildConfig.APP_COUNTRY_CODE));
        }
        return valid;
    }
}
