/*
 * Shows the payment page in a web view built without history and watches its navigation. A URL
 * outside the checkout deep link prefix is left to the base web view, while one inside it ends the
 * web flow. A success link starts an order status request, and the answer leads either to the
 * delivery screen or to the failure dialog; any other checkout link goes straight to the failure
 * dialog. The order comes in through the arguments set by newInstance and is read back in
 * onCreate, which runs before the web view exists.
 */
package net.cytenix.alphacomm.shop.payment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.content.DialogInterface;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.WebViewFragment;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.dialog.Dialogs;
import net.cytenix.alphacomm.network.dto.OrderDto;
import net.cytenix.alphacomm.network.dto.OrderStatus;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.utils.BundleContract;
import net.cytenix.alphacomm.utils.Constants;

/**
 * The payment page of an order, until it leads to the app's checkout deep link; or that deep link,
 * when the payment ended outside the app. A success link asks the service for the order's status:
 * a delivered order goes on to the delivery screen, anything else, like the error link, shows the
 * failure.
 */
public class PaymentFragment extends WebViewFragment {

    private Order mOrder;

    public static PaymentFragment newInstance(@NonNull String url, @NonNull Order order) {
        PaymentFragment fragment = new Builder(url).noHistory().build(new PaymentFragment());
        // getArguments() is the bundle the Builder filled; keeping the order beside the URL lets
        // it be restored together with the fragment.
        fragment.getArguments().putSerializable(BundleContract.ORDER, order);
        return fragment;
    }

    @Nullable
    @Override
    protected String getActionBarTitle() {
        return getString(R.string.payment);
    }

    @Nullable
    @Override
    protected String getAnalyticsScreenName() {
        return "screen_payment";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOrder = (Order) getArguments().getSerializable(BundleContract.ORDER);
    }

    @Override
    protected boolean onUrlLoading(@NonNull String url) {
        // Only URLs with the checkout prefix are handled here, so the success check below is
        // reached only for those.
        if (!url.startsWith(Constants.PAYMENT_DEEPLINK_CHECKOUT)) {
            return super.onUrlLoading(url);
        }
        if (url.startsWith(Constants.SUCCESS_DEEPLINK_URL)) {
            checkOrderStatus();
        } else {
            showFailure();
        }
        // Every checkout link returns true, after either the status request or the failure dialog
        // has been started.
        return true;
    }

    private void checkOrderStatus() {
        executeRequest().orderStatus(mOrder.getId(), new FragmentResultListener<OrderDto>(this) {
            @Override
            public void onSuccess(@NonNull OrderDto orderDto) {
                // The answer may arrive after the fragment has left its activity; showFailure
                // needs getActivity(), which would then be null.
                if (!isAdded()) {
                    return;
                }
                if (orderDto.getStatus() == OrderStatus.DELIVERED) {
                    // The service's answer is copied into the order before the order is handed to
                    // the success screen.
                    mOrder.update(orderDto);
                    showFragmentIfPossible(PaymentSuccessFragment.getInstance(mOrder));
                } else {
                    showFailure();
                }
            }
        });
    }

    private void showFailure() {
        // The order id is passed as text with the failure event.
        trackEvent("payment_failed", String.valueOf(mOrder.getId()));
        Dialogs.showOkDialog(getActivity(), R.string.payment_failed_title, R.string.payment_failed_message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming the dialog leaves the payment screen.
                        popBackStackIfPossible();
                    }
                });
    }
}
