/*
 * Shows an auto top-up in one of two modes, chosen by the just-created flag in its arguments. For
 * a new one, the user enters the number in the number input, and Next stores it in the AutoTopUp
 * and pushes the payment chooser with it. For one just created, the input is hidden and the number
 * and payment method are shown. In that mode Done clears the tab's back stack. The amount is shown
 * in both modes.
 */
package net.cytenix.alphacomm.autopopup;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.data.AutoTopUp;
import net.cytenix.alphacomm.shop.input.InputNumberInnerFragment;
import net.cytenix.alphacomm.utils.BundleContract;
import net.cytenix.alphacomm.utils.PaymentMethodUtils;
import net.cytenix.alphacomm.utils.ValuesFormatter;

/**
 * A new auto top-up, whose number is entered here before its payment is chosen; or one just
 * created, with its number, amount and payment method.
 */
public class AutoTopUpDetailsFragment extends BaseFragment {

    /**
     * Argument key for the mode flag; the AutoTopUp itself goes under BundleContract.AUTO_POPUP.
     */
    private static final String JUST_CREATED = "just_created";

    private AutoTopUp mAutoTopUp;
    private boolean mJustCreated;

    /**
     * onCreate reads both arguments without a null check, so instances are made here rather than
     * with the plain constructor.
     */
    public static AutoTopUpDetailsFragment newInstance(AutoTopUp autoTopUp, boolean justCreated) {
        AutoTopUpDetailsFragment fragment = new AutoTopUpDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable(BundleContract.AUTO_POPUP, autoTopUp);
        args.putBoolean(JUST_CREATED, justCreated);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.f_auto_top_up_details;
    }

    @Nullable
    @Override
    protected String getActionBarTitle() {
        return getString(R.string.auto_top_up);
    }

    @Nullable
    @Override
    protected String getAnalyticsScreenName() {
        // Keeps the two modes apart in analytics.
        return mJustCreated ? "screen_auto_topup_created" : "screen_auto_topup_new";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAutoTopUp = (AutoTopUp) getArguments().getSerializable(BundleContract.AUTO_POPUP);
        mJustCreated = getArguments().getBoolean(JUST_CREATED);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.amount)).setText(ValuesFormatter.formatMoneyInt(getActivity(), mAutoTopUp.getAmount()));
        // The number input is a child fragment found by id through the child fragment manager, so
        // it has to exist once this view is inflated.
        final InputNumberInnerFragment inputNumber =
                (InputNumberInnerFragment) getChildFragmentManager().findFragmentById(R.id.input_number);
        Button next = (Button) view.findViewById(R.id.next);
        // Only the created mode hides the input and shows the created container; the new mode
        // keeps the layout as inflated.
        if (mJustCreated) {
            inputNumber.getView().setVisibility(View.GONE);
            View created = view.findViewById(R.id.created_container);
            created.setVisibility(View.VISIBLE);
            ((TextView) created.findViewById(R.id.phone_number)).setText(mAutoTopUp.getMsisdn());
            ((TextView) view.findViewById(R.id.payment_method_name)).setText(
                    PaymentMethodUtils.getPaymentMethodTitle(getActivity(), mAutoTopUp.getPayment()));
            next.setText(R.string.done);
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getPresenter() != null) {
                        // Pops every pushed screen of the tab, this one included, back to the tab
                        // root. Without a presenter (detached, finishing or state saved) the tap
                        // does nothing.
                        getPresenter().clearBackStack();
                    }
                }
            });
        } else {
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null result leaves the user on this screen, so only a valid number is
                    // stored and moves on to the chooser.
                    String msisdn = inputNumber.validatePhoneNumber(true);
                    if (msisdn != null) {
                        // The number goes into mAutoTopUp before that object is handed to the
                        // chooser, which picks the payment next.
                        mAutoTopUp.setMsisdn(msisdn);
                        showFragmentIfPossible(AutoTopUpPaymentChooserFragment.newInstance(mAutoTopUp));
                    }
                }
            });
        }
    }
}
