/*
 * Lets the user pick the payment method for an automatic top-up and then submits the top-up.
 * Payment methods are fetched once and displayed in a list, and they are kept across recreation
 * together with the AutoTopUp being built. Clicking a method stores its name on the AutoTopUp and
 * then gets or creates the matching payment instrument. Its id becomes the top-up options, and the
 * top-up is sent to the server. When the server confirms, the details screen is shown.
 */
package net.cytenix.alphacomm.autopopup;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.data.AutoTopUp;
import net.cytenix.alphacomm.network.dto.AutopopupOptionsDto;
import net.cytenix.alphacomm.network.dto.PaymentMethodDto;
import net.cytenix.alphacomm.network.dto.PaymentMethods;
import net.cytenix.alphacomm.network.dto.WrappedResultDto;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.network.executor.ResultListener;
import net.cytenix.alphacomm.network.utils.ErrorInfo;
import net.cytenix.alphacomm.settings.payment.OnCreditCardSelectedListener;
import net.cytenix.alphacomm.settings.payment.OnPayPalSelectedListener;
import net.cytenix.alphacomm.settings.payment.OnSepaSelectedListener;
import net.cytenix.alphacomm.settings.payment.PaymentSettingsUtils;
import net.cytenix.alphacomm.shop.payment.PaymentMethodsAdapter;
import net.cytenix.alphacomm.utils.BundleContract;
import net.cytenix.alphacomm.utils.Utils;
import net.cytenix.alphacomm.view.NoInternetView;

public class AutoTopUpPaymentChooserFragment extends BaseFragment {
    /**
     * Set by newInstance, not through fragment arguments, so after recreation it only comes back
     * through the saved-state restore in onCreate.
     */
    private AutoTopUp mAutoPopup;
    private ListView mPaymentMethodsListView;
    private NoInternetView mNoInternetView;
    /**
     * Stays null until loaded or restored; onViewCreated uses null as the signal to fetch.
     */
    private PaymentMethodDto[] mPaymentMethods;

    /** Result Listeners **/
    private ResultListener<PaymentMethods> mPaymentMethodsListener = new FragmentResultListener<PaymentMethods>(this) {
        @Override
        public void onSuccess(@NonNull PaymentMethods methodsHolder) {
            if (isAdded()) {
                // The same array backs the adapter, so list positions index straight into
                // mPaymentMethods in the click handler.
                mPaymentMethods = methodsHolder.getMethods();
                showPaymentMethodsAdapter(mPaymentMethods);
            }
        }

        @Override
        public void onFailure(@NonNull ErrorInfo errorInfo) {
            if (isAdded()) {
                super.onFailure(errorInfo);
                // Hands the error to the no-internet view, which offers a retry that calls
                // loadScreenData again.
                mNoInternetView.onDataLoadingFailed(errorInfo);
            }
        }
    };
    private AdapterView.OnItemClickListener mOnPaymentMethodClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Ignores taps while a request is still running, so a double tap cannot start a second
            // top-up.
            if(isLoading())
                return;
            PaymentMethodDto clickedItem = mPaymentMethods[position];
            // The payment name is stored before the switch, so it is already set when the chosen
            // branch's callback calls createAutoPopUp.
            mAutoPopup.setPayment(clickedItem.getName());
            switch (clickedItem.getName()) {
                // The three credit card names share one branch, so each of them is handled as a
                // credit card.
                case "creditcard":
                case "creditcard-de":
                case "creditcard-cs2":
                    PaymentSettingsUtils.getOrCreateCreditCard(AutoTopUpPaymentChooserFragment.this, new OnCreditCardSelectedListener() {
                        @Override
                        public void onSelected(long creditCardId) {
                            // The instrument may be chosen after a separate screen, so the
                            // callback skips submitting if the activity is closing by then.
                            if (isActivityFinishing()) return;
                            AutopopupOptionsDto optionsDto = new AutopopupOptionsDto(creditCardId);
                            mAutoPopup.setOptions(optionsDto);
                            createAutoPopUp();
                        }
                    });
                    break;

                case "paypal":
                    PaymentSettingsUtils.getOrCreatePayPal(AutoTopUpPaymentChooserFragment.this, new OnPayPalSelectedListener() {
                        @Override
                        public void onSelected(long payPalId) {
                            if (isActivityFinishing()) return;
                            AutopopupOptionsDto optionsDto = new AutopopupOptionsDto(payPalId);
                            mAutoPopup.setOptions(optionsDto);
                            createAutoPopUp();
                        }
                    });
                    break;

                case "sepa-direct-debit":
                    PaymentSettingsUtils.getOrCreateSepa(AutoTopUpPaymentChooserFragment.this, new OnSepaSelectedListener() {
                        @Override
                        public void onSelected(long sepaId) {
                            if (isActivityFinishing()) return;
                            AutopopupOptionsDto optionsDto = new AutopopupOptionsDto(sepaId);
                            mAutoPopup.setOptions(optionsDto);
                            createAutoPopUp();
                        }
                    });
                    break;

                default:
                    // Any method name not listed in the cases above stops the app with this
                    // exception instead of being ignored.
                    throw new IllegalStateException("Non existing payment method selected");
            }
        }
    };

    /**
     * The factory writes the AutoTopUp straight into the field, so onSaveInstanceState must
     * persist it to survive recreation.
     */
    public static AutoTopUpPaymentChooserFragment newInstance(AutoTopUp autopopup) {
        AutoTopUpPaymentChooserFragment fragment = new AutoTopUpPaymentChooserFragment();
        fragment.mAutoPopup = autopopup;
        return fragment;
    }


    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring the cached methods here, before onViewCreated, lets the view setup show them
        // without a new request.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(BundleContract.AUTO_POPUP)) {
                mAutoPopup = (AutoTopUp) savedInstanceState.getSerializable(BundleContract.AUTO_POPUP);
            }

            if (savedInstanceState.containsKey(BundleContract.PAYMENT_METHODS)) {
                mPaymentMethods = Utils.readParcelableArray(savedInstanceState, "payment_methods", PaymentMethodDto[].class);
            }
        }
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(BundleContract.AUTO_POPUP, mAutoPopup);
        // Stores null if the methods have not loaded yet, and then the list is fetched again after
        // restore.
        outState.putParcelableArray(BundleContract.PAYMENT_METHODS, mPaymentMethods);
    }

    @Override protected int getLayoutId() {
        return R.layout.f_payment_methods;
    }

    @Nullable @Override protected String getActionBarTitle() {
        return getString(R.string.payment_methods);
    }

    @Nullable @Override protected String getAnalyticsScreenName() {
        return "screen_auto_topup_payment_method_choose";
    }

    protected void loadScreenData() {
        // Shows the loading state before the request, so the retry view reflects the request in
        // progress.
        mNoInternetView.onDataLoadingStarted();
        executeRequest().getAutoTopUpPaymentMethods(mPaymentMethodsListener);
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPaymentMethodsListView = (ListView) view.findViewById(android.R.id.list);
        mNoInternetView = (NoInternetView) view.findViewById(R.id.no_internet_container);

        // initViews uses both views, so they must be looked up first.
        initViews();

        if (mPaymentMethods == null) {
            loadScreenData();
        }
    }

    protected void createAutoPopUp() {
        // Sends mAutoPopup with the payment name and options already filled in by the click
        // handler.
        executeRequest().createAutoPopUp(mAutoPopup, new FragmentResultListener<WrappedResultDto<Boolean>>(this) {
            @Override
            public void onSuccess(@NonNull WrappedResultDto<Boolean> booleanWrappedResultDto) {
                if (isAdded()) {
                    // Passes true together with the AutoTopUp to the details screen that follows a
                    // successful creation.
                    AutoTopUpDetailsFragment detailsFragment = AutoTopUpDetailsFragment.newInstance(mAutoPopup, true);
                    showFragmentIfPossible(detailsFragment);
                }
            }
        });
    }

    private void initViews() {
        if (mPaymentMethods != null) {
            showPaymentMethodsAdapter(mPaymentMethods);
        } else {
            // The list stays hidden until methods arrive, so only the loading or error view is
            // visible.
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

    protected void showPaymentMethodsAdapter(PaymentMethodDto[] paymentMethods) {
        mPaymentMethodsListView.setVisibility(View.VISIBLE);
        // A new adapter is built on each call, so a reload replaces the list contents rather than
        // adding to them.
        PaymentMethodsAdapter adapter = new PaymentMethodsAdapter(getActivity(), paymentMethods);
        mPaymentMethodsListView.setAdapter(adapter);
    }
}
