/*
 * Product screen for one provider that shows only the provider's first category, a rotating banner
 * strip, and links to a code-entry screen and to auto top-up. The category view is filled by
 * init(), which needs both the view from onViewCreated() and the provider from showProvider(), in
 * either order. Banners are fetched over the network, kept in mBannersDto and the saved state, and
 * drawn whenever a view exists. Auto-scrolling follows onResume() and onPause().
 */
package net.cytenix.alphacomm.shop.provider;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.manualtopup.InputCodeFragment;
import net.cytenix.alphacomm.network.dto.BannerInfoDto;
import net.cytenix.alphacomm.network.dto.ProviderDto;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.network.utils.ErrorInfo;
import net.cytenix.alphacomm.shop.BannerAdapter;
import net.cytenix.alphacomm.shop.product.CategoryView;
import net.cytenix.alphacomm.utils.BundleContract;
import net.cytenix.alphacomm.utils.CLogger;
import net.cytenix.alphacomm.utils.DeprecationUtils;
import net.cytenix.alphacomm.utils.Utils;
import net.cytenix.alphacomm.utils.ValuesFormatter;
import net.cytenix.alphacomm.view.MeasuredAutoScrolledViewPager;

public class TelekomProductChooserFragment extends AProviderFragment {

	private static final String TAG = TelekomProductChooserFragment.class.getSimpleName();

	/**
	 * Null until the banner request succeeds or saved state restores it; while it is null,
	 * initBanner() requests the banners again.
	 */
	private BannerInfoDto[] mBannersDto;
	private MeasuredAutoScrolledViewPager mBannerViewPager;
	private CategoryView mCategoryView;

	/**
	 * Indicates whether this fragment has been initialised properly.
	 */
	private boolean mIsInitialised;

	@Override
	protected int getLayoutId() {
		return R.layout.f_custom_product_chooser;
	}

	@Override
	protected boolean withAppLogo() {
		return true;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The key is checked first, so a state saved before the banners arrived leaves mBannersDto
		// null and triggers a new request.
		if (savedInstanceState != null && savedInstanceState.containsKey(BundleContract.BANNER_INFO)) {
			mBannersDto = Utils.readParcelableArray(savedInstanceState, "banner_info", BannerInfoDto[].class);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mBannersDto != null) {
			outState.putParcelableArray(BundleContract.BANNER_INFO, mBannersDto);
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mCategoryView = (CategoryView) view.findViewById(R.id.product_panel);
		mBannerViewPager = (MeasuredAutoScrolledViewPager) view.findViewById(R.id.view_pager_banner);

		initView(view);
		initBanner();
		// init() needs both the view and the provider. Whichever of onViewCreated() and
		// showProvider() comes last runs it, and a view made again (back, another tab) needs it again.
		if (mProvider != null) {
			init();
		}
	}

	@Override
	public void showProvider(ProviderDto provider, boolean withHeader, boolean isSingleBrandApp) {
		super.showProvider(provider, withHeader, isSingleBrandApp);
		// Without a view, onViewCreated() runs init() later. Once initialised, a new provider does
		// not refill the current category view.
		if (!mIsInitialised && mCategoryView != null) {
			init();
		}
	}

	private void init() {
		// Set before the data check, so a provider without categories is logged but not retried by
		// showProvider().
		mIsInitialised = true;
		if (mProvider.getCategories() == null || mProvider.getCategories().length <= 0) {
			CLogger.e(TAG, "Invalid provider data!");
			return;
		}
		// Only the first category is shown
		mCategoryView.setData(mProvider.getCategories()[0], mProvider, false);
		// The shared listener sends a tapped product through the checkout steps defined in
		// AProviderFragment.
		mCategoryView.setOnProductSelectedListener(mOnProductSelectedListener);
	}

	private void initView(View view) {
		// The low-balance hint is built with 5 as the amount, formatted by the app's money
		// formatter.
		final String lowBalanceMessage = getString(R.string.frm_top_up_when_your_balance_drops_below, ValuesFormatter.formatMoneyInt(getActivity(), 5));
		((TextView) view.findViewById(R.id.once_the_credit_less_than)).setText(lowBalanceMessage);
		view.findViewById(R.id.auto_topup).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigateToAutoTopUp();
			}
		});
		view.findViewById(R.id.open_input_code).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFragmentIfPossible(InputCodeFragment.newInstance(null));
			}
		});
		final TextView autoTopUpTitle = (TextView) view.findViewById(R.id.auto_topup_title);
		// Breaks the title before the hyphen when it doesn't fit on one line
		autoTopUpTitle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Layout layout = autoTopUpTitle.getLayout();
				if (layout == null) {
					// Not ready yet
					return;
				}
				// This ensures that onGlobalLayout() will not be called repeatedly
				DeprecationUtils.removeOnGlobalLayoutListener16(autoTopUpTitle, this);
				// Only the first hyphen is used, and a hyphen at position 0 is ignored. For
				// example, "Auto-Top-up" becomes "Auto", a line break, then "-Top-up".
				if (layout.getLineCount() > 1) {
					String text = autoTopUpTitle.getText().toString();
					int hyphenIndex = text.indexOf("-");
					if (hyphenIndex > 0) {
						text = text.substring(0, hyphenIndex)
								+ System.getProperty("line.separator") + text.substring(hyphenIndex);
						autoTopUpTitle.setText(text);
					}
				}
			}
		});
		// The auto top-up container is hidden, so its click listener and the title break above
		// matter only if it is made visible again.
		view.findViewById(R.id.auto_topup_container).setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.initial_page_header)).setText("Aufladen - Vodafone");
	}

	@Override
	public void onPause() {
		super.onPause();
		// mBannerViewPager is set in onViewCreated(), so these two calls rely on the view having
		// been created before the fragment resumes.
		mBannerViewPager.stopAutoScrolling();
	}

	@Override
	public void onResume() {
		super.onResume();
		mBannerViewPager.startAutoScrolling();
	}

	private void initBanner() {
		if (mBannersDto == null) {
			// The listener is tied to this fragment, and the isAdded() check below also drops
			// results that arrive after it was detached. A failure leaves mBannersDto null, so the
			// next view creation asks again.
			executeRequest().getBannersInfo(new FragmentResultListener<BannerInfoDto[]>(this) {
				@Override
				public void onSuccess(@NonNull BannerInfoDto[] bannersDto) {
					// Checking if fragment has been already destroyed
					if (!isAdded())
						return;
					mBannersDto = bannersDto;
					onBannersLoaded();
				}

				@Override
				public void onFailure(@NonNull ErrorInfo errorInfo) {
					// Ignoring error
				}
			});
		} else {
			onBannersLoaded();
		}
	}

	protected void onBannersLoaded() {
		// The view is gone when the user went to another tab before the banners came; the view made
		// on return shows them.
		if (getView() != null) {
			displayBanners(getView(), mBannersDto);
		}
	}

	/**
	 * The pager starts on the middle banner: 5 banners give index 2, 4 give index 1, and 1 gives
	 * index 0.
	 */
	private void displayBanners(View view, BannerInfoDto[] bannersDto) {
		final CirclePageIndicator indicator = (CirclePageIndicator) view.findViewById(R.id.banner_indicator);
		mBannerViewPager.setAdapter(new BannerAdapter(getActivity(), bannersDto));
		mBannerViewPager.setCurrentItem((mBannerViewPager.getAdapter().getCount() - 1) / 2);
		indicator.setViewPager(mBannerViewPager);
	}

}
