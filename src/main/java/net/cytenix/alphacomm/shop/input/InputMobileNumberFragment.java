/*
 * Asks for the number a product tops up, read from the InputNumberInnerFragment declared in this
 * layout. On "next" a valid number is written into the order, which then goes to the payment
 * methods when the auth manager reports a login, or to the e-mail screen otherwise.
 */
package net.cytenix.alphacomm.shop.input;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.shop.payment.PaymentMethodsFragment;
import net.cytenix.alphacomm.utils.BundleContract;
import net.cytenix.alphacomm.utils.Singletons;

/**
 * Asks for the number a product tops up. Logged-in users then choose the payment method, others
 * give their e-mail first.
 */
public class InputMobileNumberFragment extends BaseFragment {

    private Order mOrder;

    public static InputMobileNumberFragment getInstance(Order order) {
        InputMobileNumberFragment fragment = new InputMobileNumberFragment();
        Bundle args = new Bundle();
        args.putSerializable(BundleContract.ORDER, order);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.f_input_mobile_number;
    }

    @Nullable
    @Override
    protected String getActionBarTitle() {
        return getString(R.string.mobile_number);
    }

    @Nullable
    @Override
    protected String getAnalyticsScreenName() {
        return "screen_input_number";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the view is created, so the click handler always has the order.
        mOrder = (Order) getArguments().getSerializable(BundleContract.ORDER);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The inner fragment is looked up by id in the child fragment manager, so the layout must
        // declare it there under that id; it is found once per view creation.
        final InputNumberInnerFragment inputNumber =
                (InputNumberInnerFragment) getChildFragmentManager().findFragmentById(R.id.input_number);
        view.findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true shows errors on the inputs; null means invalid and the screen stays.
                String msisdn = inputNumber.validatePhoneNumber(true);
                if (msisdn != null) {
                    // The order is changed in place and the same object goes into the next
                    // screen's arguments.
                    mOrder.setPhoneNumber(msisdn);
                    showFragmentIfPossible(Singletons.getAuthManager().isAuthorized()
                            ? PaymentMethodsFragment.newInstance(mOrder) : InputEmailFragment.newInstance(mOrder));
                }
            }
        });
    }
}
