package net.cytenix.alphacomm.shop.payment;

import android.support.annotation.Nullable;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.data.Order;

/**
 * A screen that shows what a paid order delivered. Leaving it, by back too, ends the payment flow:
 * the tab goes back to its root.
 */
public abstract class DeliveryFragment extends BaseFragment {

    protected Order mOrder;

    @Nullable
    @Override
    protected String getActionBarTitle() {
        return getString(R.string.thank_you);
    }

    @Override
    public boolean onBackPressed() {
        return finishPaymentFlow();
    }

    protected boolean finishPaymentFlow() {
        return getPresenter() != null && getPresenter().clearBackStack();
    }
}
