/*
 * Builds the Shop tab's root screen from the provider list fetched from the service, with a
 * NoInternetView that shows loading and failure and retries the fetch on request. When the view is
 * created, a fragment already on top means the content is there and loading is just marked as
 * done; otherwise providers load at once, unless the arguments set SHOULD_LOAD_PRODUCTS to false,
 * in which case a back-stack listener loads them once the child stack is empty. The chosen root is
 * shown without a back-stack entry, and navigateToPaymentMethods pushes an order's payment methods
 * on top.
 */
package net.cytenix.alphacomm.shop;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.View;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.TabRootFragment;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.network.dto.ProviderDto;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.network.utils.ErrorInfo;
import net.cytenix.alphacomm.shop.payment.PaymentMethodsFragment;
import net.cytenix.alphacomm.shop.provider.ProviderChooserFragment;
import net.cytenix.alphacomm.shop.provider.TelekomProductChooserFragment;
import net.cytenix.alphacomm.utils.BundleContract;
import net.cytenix.alphacomm.view.NoInternetView;

/**
 * The Shop tab. Its root screen is the product chooser of the only provider, or the provider grid
 * when there are several. Without "should_load_products" (a launch from a payment deep link) the
 * providers are loaded once the tab's stack is empty again.
 */
public class ShopFragment extends TabRootFragment {

    private NoInternetView mNoInternetView;

    @Override
    protected int getLayoutId() {
        return R.layout.f_shop;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mNoInternetView = (NoInternetView) view.findViewById(R.id.no_internet_container);
        mNoInternetView.setOnTryAgainClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadProviders();
            }
        });
        // A top fragment already present, for example after the view is created again, means
        // providers were shown before; nothing is reloaded.
        if (getTopFragment() != null) {
            mNoInternetView.onDataLoadingSucceeded();
        } else if (getArguments() == null || getArguments().getBoolean(BundleContract.SHOULD_LOAD_PRODUCTS, true)) {
            // No arguments, or no value for the key, both mean load now.
            loadProviders();
        } else {
            getChildFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    // Loads only when no entry is left and nothing is shown; the listener removes
                    // itself first, so this happens once.
                    if (getChildFragmentManager().getBackStackEntryCount() == 0 && getTopFragment() == null) {
                        getChildFragmentManager().removeOnBackStackChangedListener(this);
                        loadProviders();
                    }
                }
            });
        }
    }

    private void loadProviders() {
        // The loading state is shown before each request, including retries from the try-again
        // button.
        mNoInternetView.onDataLoadingStarted();
        executeRequest().getProviders(new FragmentResultListener<ProviderDto[]>(this) {
            @Override
            public void onSuccess(@NonNull ProviderDto[] providers) {
                // The answer can arrive after the fragment left its activity; then no view is
                // touched.
                if (isAdded()) {
                    mNoInternetView.onDataLoadingSucceeded();
                    showProviders(providers);
                }
            }

            @Override
            public void onFailure(@NonNull ErrorInfo errorInfo) {
                // The base failure handling runs first, then the error goes to the no-internet
                // view.
                super.onFailure(errorInfo);
                if (isAdded()) {
                    mNoInternetView.onDataLoadingFailed(errorInfo);
                }
            }
        });
    }

    private void showProviders(ProviderDto[] providers) {
        // Exactly one provider skips the grid: its product chooser becomes the root; zero or
        // several providers give the grid.
        if (providers.length == 1) {
            TelekomProductChooserFragment fragment = new TelekomProductChooserFragment();
            fragment.showProvider(providers[0], true, true);
            showFragmentWithoutBackStack(fragment);
        } else {
            showFragmentWithoutBackStack(ProviderChooserFragment.newInstance(providers));
        }
    }

    /**
     * Repeats an order: its payment methods are shown on this tab.
     */
    public boolean navigateToPaymentMethods(@NonNull Order order) {
        // Returns whatever showFragment returns for pushing the payment methods of the order.
        return showFragment(PaymentMethodsFragment.newInstance(order));
    }
}
