/*
 * Lists the payment methods available for an order, fetching them once and keeping them in the
 * saved state. A successful response has the "paypal-agreement" method removed, is stored on the
 * order and shown through PaymentMethodsAdapter. A failure is reported through NoInternetView,
 * whose retry runs the fetch again. Tapping a row sets that method on the order and passes control
 * to PaymentMethodUtils.paymentMethodSelected.
 */
package net.cytenix.alphacomm.shop.payment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.network.dto.PaymentMethodDto;
import net.cytenix.alphacomm.network.dto.PaymentMethods;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.network.executor.ResultListener;
import net.cytenix.alphacomm.network.utils.ErrorInfo;
import net.cytenix.alphacomm.utils.BundleContract;
import net.cytenix.alphacomm.utils.PaymentMethodUtils;
import net.cytenix.alphacomm.utils.Utils;
import net.cytenix.alphacomm.view.NoInternetView;

public class PaymentMethodsFragment extends BaseFragment {

	private Order mOrder;

	private ListView mPaymentMethodsListView;
	private NoInternetView mNoInternetView;

	private PaymentMethodDto[] mPaymentMethods;

	public static PaymentMethodsFragment newInstance(Order order) {
		// No payment method check here, unlike the fields screen, since one is picked on this
		// screen; phone number is required only for products that requiresMsisdn.
		if (order.getProduct() == null || (order.getProduct().requiresMsisdn() && order.getPhoneNumber() == null)) {
			throw new IllegalArgumentException("PhoneNumber and product should be non null");
		}
		PaymentMethodsFragment instance = new PaymentMethodsFragment();
		instance.mOrder = order;
		return instance;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.f_payment_methods;
	}

	@Nullable
	@Override
	protected String getActionBarTitle() {
		return getString(R.string.payment_methods);
	}

	@Nullable
	@Override
	protected String getAnalyticsScreenName() {
		return "screen_select_payment_method";
	}

	protected void loadScreenData() {
		mNoInternetView.onDataLoadingStarted();
		executeRequest().getPaymentMethods(mPaymentMethodsListener);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(BundleContract.ORDER)) {
				mOrder = (Order) savedInstanceState.getSerializable(BundleContract.ORDER);
			}
			if (savedInstanceState.containsKey(BundleContract.PAYMENT_METHODS)) {
				mPaymentMethods =
						Utils.readParcelableArray(savedInstanceState, "payment_methods", PaymentMethodDto[].class);
			}
		}

		// If no order survives recreation the screen cannot work, so it removes itself.
		if (mOrder == null) {
			removeFragmentIfPossible(this);
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mPaymentMethodsListView = (ListView) view.findViewById(android.R.id.list);
		mNoInternetView = (NoInternetView) view.findViewById(R.id.no_internet_container);

		initViews();

		// Methods restored from saved state are shown directly, so recreation does not fetch
		// again.
		if (mPaymentMethods == null) {
			loadScreenData();
		}
	}

	private void initViews() {
		if (mPaymentMethods != null) {
			showPaymentMethodsAdapter(mPaymentMethods);
		} else {
			// The list stays hidden until methods arrive, leaving NoInternetView to show loading
			// or errors.
			mPaymentMethodsListView.setVisibility(View.GONE);
		}

		mPaymentMethodsListView.setOnItemClickListener(mOnPaymentMethodClickListener);
		mNoInternetView.setOnTryAgainClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadScreenData();
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(BundleContract.ORDER, mOrder);
		outState.putParcelableArray(BundleContract.PAYMENT_METHODS, mPaymentMethods);
	}

	private ResultListener<PaymentMethods> mPaymentMethodsListener =
			new FragmentResultListener<PaymentMethods>(this) {
				@Override
				public void onSuccess(@NonNull PaymentMethods methodsHolder) {
					// The response can arrive after the fragment is detached, when views and
					// context are no longer usable.
					if (!isAdded()) {
						return;
					}

					mPaymentMethods = methodsHolder.getMethods();

					// At most one "paypal-agreement" entry, matched case-insensitively, is
					// removed: four methods including it become three, and the loop stops after
					// the first match.
					for (PaymentMethodDto method : methodsHolder.getMethods()) {
						if ("paypal-agreement".equalsIgnoreCase(method.getName())) {
							List<PaymentMethodDto> temp = new ArrayList<>(Arrays.asList(mPaymentMethods));
							temp.remove(method);
							mPaymentMethods = temp.toArray(new PaymentMethodDto[mPaymentMethods.length - 1]);
							break;
						}
					}

					// The order receives the filtered list, so the removed method is absent there
					// too.
					mOrder.setAllPaymentMethod(mPaymentMethods);

					showPaymentMethodsAdapter(mPaymentMethods);
				}

				@Override
				public void onFailure(@NonNull ErrorInfo errorInfo) {
					if (!isAdded()) {
						return;
					}

					super.onFailure(errorInfo);
					mNoInternetView.onDataLoadingFailed(errorInfo);
				}
			};

	protected void showPaymentMethodsAdapter(PaymentMethodDto[] methods) {
		mPaymentMethodsListView.setVisibility(View.VISIBLE);
		mPaymentMethodsListView.setAdapter(
				new PaymentMethodsAdapter(getActivity(), methods));
	}

	private AdapterView.OnItemClickListener mOnPaymentMethodClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (!isLoading()) {
				// The position indexes mPaymentMethods, the same array the adapter was built from,
				// so rows and entries line up; clicks are ignored while a request is loading.
				PaymentMethodDto method = mPaymentMethods[position];
				mOrder.setPaymentMethod(method);

				PaymentMethodUtils.paymentMethodSelected(PaymentMethodsFragment.this, mOrder);
			}
		}
	};
}
