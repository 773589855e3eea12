/*
 * Shows an order in one of two modes, chosen by the argument key that holds it: an Order under
 * ORDER gives the overview before payment, an OrderDto under ORDERS gives a past order. The
 * overview edits the Order in place (discount, when the build has it, and the residence country
 * from a CountriesAdapter dialog), and its submit sends the order with the terms timestamp, stores
 * and saves the returned id, and opens PaymentFragment with the returned address. The history mode
 * shows the order with a receipt that is fetched on demand, and its submit builds a new Order and
 * asks the activity for the payment methods. Title and analytics name follow the mode.
 */
package net.cytenix.alphacomm.shop.payment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;

import java.io.Serializable;
import java.util.Locale;

import net.cytenix.alphacomm.BuildConfig;
import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.basic.IAppNavigation;
import net.cytenix.alphacomm.basic.WebViewFragment;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.dialog.Dialogs;
import net.cytenix.alphacomm.network.dto.DiscountValidationResultDto;
import net.cytenix.alphacomm.network.dto.OrderDto;
import net.cytenix.alphacomm.network.dto.UrlDto;
import net.cytenix.alphacomm.network.dto.WrappedResultDto;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.utils.BundleContract;
import net.cytenix.alphacomm.utils.Constants;
import net.cytenix.alphacomm.utils.Singletons;
import net.cytenix.alphacomm.view.OrderDetailsView;

/**
 * The overview of an order before it is paid (discount, residence country, terms, gift), whose
 * submit creates the order and opens its payment page; or an order of the history, with its
 * receipt, whose submit repeats it.
 */
public class OrderDetailsFragment extends BaseFragment {

    /**
     * Base address of the web pages; the privacy path from Constants is appended to it.
     */
    private static final String WEB_PAGES_URL = "https://app.shop.example/";

    private OrderDetailsView mOrderDetailsView;
    private Order mOrder;
    /**
     * Set only in history mode; whether it is null picks the mode everywhere in this class.
     */
    private OrderDto mOrderDto;

    public static OrderDetailsFragment newInstance(@NonNull Order order) {
        return newInstance(BundleContract.ORDER, order);
    }

    /**
     * The two factories use different keys, so onCreate fills exactly one of mOrder and mOrderDto.
     */
    public static OrderDetailsFragment newInstance(@NonNull OrderDto orderDto) {
        return newInstance(BundleContract.ORDERS, orderDto);
    }

    private static OrderDetailsFragment newInstance(String key, Serializable order) {
        OrderDetailsFragment fragment = new OrderDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable(key, order);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.f_order_details;
    }

    @Nullable
    @Override
    protected String getActionBarTitle() {
        // History orders are titled "order", new ones "order overview".
        return getString(mOrderDto != null ? R.string.order : R.string.order_overview);
    }

    @Nullable
    @Override
    protected String getAnalyticsScreenName() {
        return mOrderDto != null ? "screen_order_history_details" : "screen_order_overview";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key that was not put reads as null, which leaves the other mode's field empty.
        mOrder = (Order) getArguments().getSerializable(BundleContract.ORDER);
        mOrderDto = (OrderDto) getArguments().getSerializable(BundleContract.ORDERS);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mOrderDetailsView = (OrderDetailsView) view.findViewById(R.id.order_details);
        if (mOrderDto != null) {
            showHistoryOrder();
        } else {
            showOverview();
        }
    }

    private void showOverview() {
        mOrderDetailsView.setOrderFromOverview(mOrder);
        if (BuildConfig.HAS_DISCOUNT) {
            // The callback can pass null, which clears any discount set before.
            mOrderDetailsView.showDiscountField(Singletons.getRestApi(), new OrderDetailsView.OnDiscountSelected() {
                @Override
                public void onSelected(@Nullable DiscountValidationResultDto discount) {
                    mOrder.setDiscount(discount);
                }
            });
        }
        // The order's own country when set, else the app locale's; setCountry writes the code
        // back, so chooseCountry always finds one on the order.
        setCountry(mOrder.getCountryCode() != null ? new Locale("", mOrder.getCountryCode()) : BuildConfig.APP_LOCALE);
        mOrderDetailsView.setCountryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseCountry();
            }
        });
        mOrderDetailsView.setPrivacyClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragmentIfPossible(new WebViewFragment.Builder(WEB_PAGES_URL + Constants.PRIVACY_URL)
                        .title(getString(R.string.privacy)).build());
            }
        });
        mOrderDetailsView.setSubmit(R.string.pay_now, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createOrder();
            }
        });
    }

    private void setCountry(Locale country) {
        mOrder.setCountryCode(country.getCountry());
        // The order keeps the code; the view shows the name in the app's language.
        mOrderDetailsView.setCountryName(country.getDisplayCountry(BuildConfig.APP_LOCALE));
    }

    private void chooseCountry() {
        // The order's current country is preselected in the list.
        final CountriesAdapter adapter = new CountriesAdapter(getActivity(), BuildConfig.APP_LOCALE,
                new Locale("", mOrder.getCountryCode()));
        new AlertDialog.Builder(getActivity(), R.style.DialogTheme)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes the adapter's sorted list, so getItem returns the tapped
                        // country.
                        setCountry(adapter.getItem(which));
                    }
                })
                .show();
    }

    private void createOrder() {
        // Taps while a request runs are ignored, so one submit creates one order.
        if (isLoading()) {
            return;
        }
        // The terms timestamp is read from the view at the moment of the tap.
        executeRequest().createOrder(mOrder, mOrderDetailsView.getTermsAcceptedTimestamp(),
                new FragmentResultListener<UrlDto>(this) {
                    @Override
                    public void onSuccess(@NonNull UrlDto urlDto) {
                        // The id from the answer goes into the order before it is saved and handed
                        // to the payment page.
                        mOrder.setId(urlDto.getOrderId());
                        mOrder.save(getActivity());
                        showFragmentIfPossible(PaymentFragment.newInstance(urlDto.getUrl(), mOrder));
                    }
                });
    }

    private void showHistoryOrder() {
        mOrderDetailsView.setOrderFromHistory(getActivity(), mOrderDto, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReceipt();
            }
        });
        mOrderDetailsView.setSubmit(R.string.repeat_order, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The history's discount line has no code to send: the repeat starts without it.
                Order order = new Order(getActivity(), mOrderDto);
                order.setDiscount(null);
                ((IAppNavigation) getActivity()).navigateToPaymentMethods(order);
            }
        });
    }

    private void showReceipt() {
        // The receipt is fetched on every tap, using the history order's id.
        executeRequest().getReceipt(mOrderDto.getOrderId(), new FragmentResultListener<WrappedResultDto<String>>(this) {
            @Override
            public void onSuccess(@NonNull WrappedResultDto<String> receipt) {
                // The answer can come after the fragment was removed; then no dialog is shown.
                if (isAdded()) {
                    Dialogs.showOkDialog(getActivity(), getString(R.string.receipt), receipt.getResult());
                }
            }
        });
    }
}
