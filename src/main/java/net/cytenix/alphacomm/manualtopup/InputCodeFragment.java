/*
 * Screen that takes a code and a phone number and submits them together as a voucher checkout
 * through the REST API. Every edit to either input reruns isDataValid, and its result enables or
 * disables the top-up button. A click reads both values again, shows MainActivity's loading state
 * and sends the request. On success it shows a dialog with the server's result message and leaves
 * the screen only if the transaction succeeded. The soft keyboard mode is switched to resize while
 * the screen is visible and back to pan when it pauses.
 */
package net.cytenix.alphacomm.manualtopup;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import net.cytenix.alphacomm.MainActivity;
import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.dialog.Dialogs;
import net.cytenix.alphacomm.network.dto.VoucherDto;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.shop.input.InputNumberInnerFragment;
import net.cytenix.alphacomm.utils.OnDataChangedListener;
import net.cytenix.alphacomm.utils.Singletons;
import net.cytenix.alphacomm.utils.UiUtils;

public class InputCodeFragment extends BaseFragment {

    Button mPerformTopUpButton;
    Button mBackButton;
    EditText mInputCode;
    InputNumberInnerFragment mInputNumberView;

    /**
     * Arguments are attached only when a bundle is given; a null bundle yields a fragment with no
     * arguments.
     */
    public static InputCodeFragment newInstance(Bundle bundle) {
        InputCodeFragment fragment = new InputCodeFragment();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }

        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.f_input_code;
    }

    @Nullable
    @Override
    protected String getActionBarTitle() {
        return getString(R.string.scan_code);
    }

    @Nullable
    @Override
    protected String getAnalyticsScreenName() {
        return null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mInputCode = (EditText) view.findViewById(R.id.input_code);
        // Any change to the code text rechecks both inputs, so the button tracks their combined
        // validity rather than the code alone.
        mInputCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                enableViews(isDataValid());
            }
        });

        // The phone input is a child fragment declared in this layout. Phone confirmation is
        // turned off, and its change callback feeds the same validity check as the code field.
        mInputNumberView = (InputNumberInnerFragment)
                getChildFragmentManager().findFragmentById(R.id.input_number);
        mInputNumberView.setHasPhoneConfirmation(false);
        mInputNumberView.setOnDataChangeListener(new OnDataChangedListener() {
            @Override
            public void onDataChanged() {
                enableViews(isDataValid());
            }
        });

        mPerformTopUpButton = (Button) view.findViewById(R.id.perform_topup_button);
        mPerformTopUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UiUtils.hideKeyboard(getActivity());
                ((MainActivity) getActivity()).startLoading();

                // Values are read again at click time and trimmed the same way as in isDataValid;
                // the code is passed as the pin argument of checkoutVoucher.
                String code = mInputCode.getText().toString().trim();
                String msisdn = mInputNumberView.validatePhoneNumber(false);
                Singletons.getRestApi().checkoutVoucher(msisdn, code, new FragmentResultListener<VoucherDto>(InputCodeFragment.this) {
                    @Override
                    public void onSuccess(@NonNull VoucherDto response) {
                        if (!isActivityFinishing()) {
                            // The response carries a string resource id rather than text, so
                            // getString resolves it before the dialog shows it.
                            String message = getString(response.getResultMessage());
                            Dialogs.showOkDialog(getActivity(), "", message,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Only a successful transaction leaves the screen when
                                            // the dialog is confirmed; otherwise the user stays on
                                            // the screen with the inputs as entered.
                                            if (response.isTransactionSuccessful()) {
                                                popBackStackIfPossible();
                                            }
                                        }
                                    });
                            ((MainActivity) getActivity()).stopLoading();
                        }
                    }
                });
            }
        });

        mBackButton = (Button) view.findViewById(R.id.back_to_home);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStackIfPossible();
            }
        });
        // The button starts disabled and is enabled only after a change in either input passes the
        // validity check.
        enableViews(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resize mode applies only while this screen is resumed; onPause sets pan mode again, so
        // other screens in the activity get pan behaviour back.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    private void enableViews(boolean enabled) {
        mPerformTopUpButton.setEnabled(enabled);
    }

    private boolean isDataValid() {
        String code = mInputCode.getText().toString().trim();
        String msisdn = mInputNumberView.validatePhoneNumber(false);
        // Valid means validatePhoneNumber returned a non-empty value and the trimmed code has
        // exactly 13 characters. For example, " 1234567890123 " passes after trimming, while a
        // 12-character code keeps the button disabled.
        return !TextUtils.isEmpty(code) && !TextUtils.isEmpty(msisdn) && code.length() == 13;
    }
}
