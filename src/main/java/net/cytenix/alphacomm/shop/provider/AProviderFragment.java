/*
 * Base for screens that show the products of one provider. The provider and two flags arrive
 * through showProvider() and are kept across re-creation through the saved instance state, keyed
 * by BundleContract. Subclasses reuse the action bar title logic. They hand
 * mOnProductSelectedListener to their category view, which turns a chosen product into an Order
 * and opens the next checkout screen.
 */
package net.cytenix.alphacomm.shop.provider;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.math.BigDecimal;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.InnerXmlFragment;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.data.ServiceCosts;
import net.cytenix.alphacomm.network.dto.CategoryDto;
import net.cytenix.alphacomm.network.dto.ProductDto;
import net.cytenix.alphacomm.network.dto.ProviderDto;
import net.cytenix.alphacomm.shop.input.InputEmailFragment;
import net.cytenix.alphacomm.shop.input.InputMobileNumberFragment;
import net.cytenix.alphacomm.shop.payment.PaymentMethodsFragment;
import net.cytenix.alphacomm.shop.product.CategoryView;
import net.cytenix.alphacomm.utils.BundleContract;
import net.cytenix.alphacomm.utils.Singletons;

public abstract class AProviderFragment extends InnerXmlFragment {

	protected ProviderDto mProvider;

	/**
	 * Stored and saved here but not read anywhere in this class.
	 */
	protected boolean mWithHeader;

	protected boolean mIsSingleBrand;

	@Nullable
	@Override
	protected String getActionBarTitle() {
		String title;
		// The single-brand flag wins over the provider's own title. Otherwise an empty title falls
		// back to the name with its first letter upper-cased, so the name "prepaid" gives
		// "Prepaid".
		if (mIsSingleBrand) {
			title = "Aufladen - Vodafone";
		} else {
			title = mProvider.getTitle();
			if (TextUtils.isEmpty(title)) {
				title = mProvider.getName().substring(0, 1).toUpperCase() + mProvider.getName().substring(1);
			}
		}
		return title;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// State is restored only on re-creation; on a first start the fields keep their defaults
		// until showProvider() is called.
		if (savedInstanceState != null) {
			mProvider = savedInstanceState.getParcelable(BundleContract.PROVIDER);
			mWithHeader = savedInstanceState.getBoolean(BundleContract.WITH_HEADER);
			mIsSingleBrand = savedInstanceState.getBoolean(BundleContract.IS_SINGLE_BRAND_APP);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(BundleContract.PROVIDER, mProvider);
		outState.putBoolean(BundleContract.WITH_HEADER, mWithHeader);
		outState.putBoolean(BundleContract.IS_SINGLE_BRAND_APP, mIsSingleBrand);
	}

	/**
	 * Only stores the values; a subclass can override it to react once the provider is known.
	 */
	public void showProvider(ProviderDto provider, boolean withHeader, boolean isSingleBrandApp) {
		mProvider = provider;
		mWithHeader = withHeader;
		mIsSingleBrand = isSingleBrandApp;
	}

	protected CategoryView.OnProductSelectedListener mOnProductSelectedListener = new CategoryView.OnProductSelectedListener() {
		@Override
		public void onProductSelected(ProductDto product, CategoryDto category, ProviderDto provider) {
			trackEvent("select_product", product.getName());
			trackEvent("select_category", category.getName());
			Order order = new Order(product, provider);
			// Service costs are attached only for a positive amount and are passed on as a whole
			// number: intValue() drops the fraction, so 1.99 becomes 1.
			if (product.getServiceAmount().compareTo(BigDecimal.ZERO) > 0) {
				order.setServiceCosts(new ServiceCosts(getString(R.string.service_cost_title), product.getServiceAmount().intValue()));
			}
			// A product that needs a mobile number always asks for it first. Otherwise signed-in
			// users go straight to payment and everyone else is asked for an email address.
			if (product.requiresMsisdn()) {
				final InputMobileNumberFragment inputMobileNumberFragment = InputMobileNumberFragment.getInstance(order);
				showFragmentIfPossible(inputMobileNumberFragment);
			} else if (Singletons.getAuthManager().isAuthorized()) {
				final PaymentMethodsFragment paymentMethodsFragment = PaymentMethodsFragment.newInstance(order);
				showFragmentIfPossible(paymentMethodsFragment);
			} else {
				final InputEmailFragment inputEmailFragment = InputEmailFragment.newInstance(order);
				showFragmentIfPossible(inputEmailFragment);
			}
		}
	};

}
