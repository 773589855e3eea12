/*
 * Asks a user who is not logged in for an e-mail before payment: the order comes from the
 * arguments, the "next" button validates the trimmed address and logs in with it and the uid from
 * Utils. A successful login pushes the payment methods for the same order; an invalid address only
 * sets an error on the field. Taps while a request is loading are ignored, so one login runs at a
 * time.
 */
package net.cytenix.alphacomm.shop.input;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.network.dto.LoginResult;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.shop.payment.PaymentMethodsFragment;
import net.cytenix.alphacomm.utils.BundleContract;
import net.cytenix.alphacomm.utils.Utils;
import net.cytenix.alphacomm.utils.ValuesValidator;

/**
 * Asks a user who is not logged in for an e-mail and logs in as a guest with it, then shows the
 * payment methods.
 */
public class InputEmailFragment extends BaseFragment {

    private Order mOrder;

    /**
     * The order travels as a serializable argument, so it is restored with the fragment and read
     * back in onCreate.
     */
    public static InputEmailFragment newInstance(Order order) {
        InputEmailFragment fragment = new InputEmailFragment();
        Bundle args = new Bundle();
        args.putSerializable(BundleContract.ORDER, order);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.f_input_email;
    }

    @Nullable
    @Override
    protected String getActionBarTitle() {
        return getString(R.string.email);
    }

    @Nullable
    @Override
    protected String getAnalyticsScreenName() {
        return "screen_input_email";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate, before the view exists, so mOrder is set before any click.
        mOrder = (Order) getArguments().getSerializable(BundleContract.ORDER);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final EditText email = (EditText) view.findViewById(R.id.email);
        view.findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so leading or trailing spaces do not fail the check or reach the login.
                String eMail = email.getText().toString().trim();
                // An invalid address sets an error on the field and sends nothing.
                if (!ValuesValidator.isEmailValid(eMail)) {
                    email.setError(getString(R.string.invalid_email));
                } else if (!isLoading()) {
                    // Reached only when valid and when no request is running, so double taps do
                    // not send a second login.
                    login(eMail);
                }
            }
        });
    }

    private void login(String eMail) {
        // Only success is overridden; failures go to FragmentResultListener's own handling.
        executeRequest().login(Utils.getUid(getActivity()), eMail, new FragmentResultListener<LoginResult>(this) {
            @Override
            public void onSuccess(@NonNull LoginResult result) {
                // The order, with the number set on the previous screen, goes on unchanged.
                showFragmentIfPossible(PaymentMethodsFragment.newInstance(mOrder));
            }
        });
    }
}
