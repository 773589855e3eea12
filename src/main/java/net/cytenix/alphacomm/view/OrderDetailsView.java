package net.cytenix.alphacomm.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.percent.PercentRelativeLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.UUID;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.data.ServiceCosts;
import net.cytenix.alphacomm.network.api.IRestApi;
import net.cytenix.alphacomm.network.dto.DeliveryResultDto;
import net.cytenix.alphacomm.network.dto.DiscountValidationResultDto;
import net.cytenix.alphacomm.network.dto.OrderDto;
import net.cytenix.alphacomm.network.executor.ResultListener;
import net.cytenix.alphacomm.network.utils.ErrorInfo;
import net.cytenix.alphacomm.utils.MimicsClickListener;
import net.cytenix.alphacomm.utils.PaymentMethodUtils;
import net.cytenix.alphacomm.utils.PhoneNumberTextWatcher;
import net.cytenix.alphacomm.utils.Singletons;
import net.cytenix.alphacomm.utils.UiUtils;
import net.cytenix.alphacomm.utils.Utils;
import net.cytenix.alphacomm.utils.ValuesFormatter;
import net.cytenix.alphacomm.utils.stub.TextWatcherStub;

/**
 * A view that shows order details (country, products, payment methods etc...)
 */
public class OrderDetailsView extends ScrollView {

    // Loading states for discounts
    private static final int EMPTY = 0;
    private static final int LOADING = 1;
    private static final int VALID = 2;
    private static final int ERROR = 3;

    // Order and discount related things
    private Order mOrder;
    private OnDiscountSelected mOnDiscountSelectedListener;
    private long mTermsAcceptedTimestamp;

    // Product, payment method, delivery and sum views
    private TextViewDrawableSize mProductTitleText;
    private TextView mProductPriceText;
    private TextView mPaymentMethodName;
    private TextView mPaymentMethodPrice;
    private RelativeLayout mPhoneNumberContainer;
    private TextView mPhoneNumberText;
    private PercentRelativeLayout mDeliveryImageContainer;
    private ImageView mDeliveryImage;
    private RelativeLayout mDeliveryTopupCodeContainer;
    private TextView mDeliveryTopupCodeText;
    private TextView mSumText;
    private View mEditProduct;
    private View mEditPhoneNumber;
    private Button mNext;
    private TextView mTitle;

    // Containers showing sections of view
    private View mPrivacyContainer;
    private View mCountryContainer;
    private TextView mCountryName;

    // Container for order details
    private View mAdditionalInfoContainer;
    private TextView mOrderId;
    private TextView mStatus;
    private TextView mDate;
    private View mGetReceipt;

    // Terms of use views
    private CheckBox mTermsAgree;

    // Send as gift views
    private LinearLayout mSendAsGiftContainer;
    private TextView mSendAsGiftLabel;
    private CheckBox mSendAsGift;

    // Containers for discount details
    private EditText mDiscountCode;
    private View mDiscountCodeContainer;
    private ProgressBar mDiscountProgressBar;
    private ImageView mDiscountIcon;
    private View mDiscountNameContainer;
    private TextView mDiscountLabel;
    private TextView mDiscountName;
    private TextView mDiscountPrice;

    // Services cost container
    private View mServiceCostsContainer;
    private TextView mServiceCostsPrice;

    /**
     * Default object instance
     *
     * @param context A context to use.
     */
    public OrderDetailsView(Context context) {
        super(context);
        init();
    }

    public OrderDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OrderDetailsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public OrderDetailsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Initializes the view by binding all required view references from layout.
     */
    private void init() {
        inflate(getContext(), R.layout.v_order_details, this);
        mProductTitleText = (TextViewDrawableSize) findViewById(R.id.product_title_text);
        mProductPriceText = (TextView) findViewById(R.id.product_price);
        mPaymentMethodName = (TextView) findViewById(R.id.payment_method_name);
        mPaymentMethodPrice = (TextView) findViewById(R.id.payment_method_price);
        mPhoneNumberContainer = (RelativeLayout) findViewById(R.id.phone_number_container);
        mPhoneNumberText = (TextView) findViewById(R.id.phone_number);
        mDeliveryTopupCodeContainer = (RelativeLayout) findViewById(R.id.delivery_topup_code_container);
        mDeliveryTopupCodeText = (TextView) findViewById(R.id.topup_code_text);
        mDeliveryImageContainer = (PercentRelativeLayout) findViewById(R.id.delivery_image_container);
        mDeliveryImage = (ImageView) findViewById(R.id.delivery_image);
        mSumText = (TextView) findViewById(R.id.sum);
        mEditProduct = findViewById(R.id.edit_product);
        mEditPhoneNumber = findViewById(R.id.edit_phone_number);
        mNext = (Button) findViewById(R.id.next);
        mTitle = (TextView) findViewById(R.id.your_products_label);
        mPrivacyContainer = findViewById(R.id.privacy_container);
        mCountryContainer = findViewById(R.id.country_container);
        mCountryName = (TextView) findViewById(R.id.country);

        mAdditionalInfoContainer = findViewById(R.id.additional_info_container);
        mOrderId = (TextView) findViewById(R.id.order_id);
        mStatus = (TextView) findViewById(R.id.status);
        mDate = (TextView) findViewById(R.id.date);
        mGetReceipt = findViewById(R.id.get_receipt);

        mTermsAgree = (CheckBox) findViewById(R.id.terms_of_use);

        mSendAsGiftContainer = (LinearLayout) findViewById(R.id.is_gift_container);
        mSendAsGiftLabel = (TextView) findViewById(R.id.send_gift_label);
        mSendAsGift = (CheckBox) findViewById(R.id.send_gift_checkbox);

        mDiscountCode = (EditText) findViewById(R.id.discount_code);
        mDiscountCodeContainer = findViewById(R.id.discount_code_container);

        mDiscountProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mDiscountIcon = (ImageView) findViewById(R.id.result_icon);

        mDiscountNameContainer = findViewById(R.id.discount_label_container);
        mDiscountLabel = (TextView) findViewById(R.id.discount_label);
        mDiscountName = (TextView) findViewById(R.id.discount_name);
        mDiscountPrice = (TextView) findViewById(R.id.discount_price);

        mServiceCostsContainer = findViewById(R.id.service_costs_container);
        mServiceCostsPrice = (TextView) findViewById(R.id.service_costs_price);


        // By default order details are hidden, they are useful only when order is in history mode
        mAdditionalInfoContainer.setVisibility(GONE);

        // Set phone number mask format
        mPhoneNumberText.addTextChangedListener(new PhoneNumberTextWatcher(mPhoneNumberText));

        // Set listener for terms of use container
        mTermsAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Re-checks validity on every toggle so the submit button follows the terms
                // checkbox.
                updateSubmitButton();
                updateTermsTimestamp(isChecked);
            }
        });
        // Starts with no progress bar or result icon until a code is typed.
        setDiscountLoadingState(EMPTY);
        setupGiftViews();
        // Sets the initial enabled state from the privacy container's visibility in the layout.
        updateSubmitButton();
    }

    /**
     * Cross set the listeners between the text view used as a label and the check box itself.
     */
    protected void setupGiftViews() {
        final CompoundButton.OnCheckedChangeListener giftListener =
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // This dereferences mOrder, so the checkbox must not change state before
                        // an order has been set.
                        mOrder.setAsGift(isChecked);
                    }
                };

        // Tapping the label toggles the checkbox, so a label tap reaches the same listener.
        mSendAsGiftLabel.setOnClickListener(new MimicsClickListener(mSendAsGift));
        mSendAsGift.setOnCheckedChangeListener(giftListener);

        mSendAsGiftContainer.setVisibility(VISIBLE);
    }

    /**
     * Update the timestamp the terms have been accepted
     *
     * @param isChecked {@code true} if the terms have been accepted
     */
    protected void updateTermsTimestamp(boolean isChecked) {
        if (isChecked) { // Store the current time when terms are checked
            final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            // Millis are epoch-based whatever the zone is. A value of 0 means the terms are
            // currently not accepted.
            mTermsAcceptedTimestamp = calendar.getTimeInMillis();
        } else { // Remove the timestamp on unchecking terms
            mTermsAcceptedTimestamp = 0;
        }
    }

    protected void updateSubmitButton() {
        mNext.setEnabled(isValid());
    }

    public void hideSubmit() {
        mNext.setVisibility(GONE);
    }

    public void setOrderFromOverview(Order order) {
        setOrder(order, true);
    }

    public void setCountryClickListener(View.OnClickListener listener) {
        mCountryContainer.setOnClickListener(listener);
    }

    public void setPrivacyClickListener(View.OnClickListener listener) {
        mPrivacyContainer.setOnClickListener(listener);
    }

    public void setCountryName(String countryName) {
        mCountryName.setText(getContext().getString(R.string.frm_confirm_my_residence, countryName));
    }

    /**
     * Change visibility if needed for the specific views per order
     *
     * @param order the order to be checked
     */
    public void setupResultViewsVisibility(@NonNull Order order) {
        // Show phone number field only when the product requires it or for direct orders
        mPhoneNumberContainer.setVisibility(!order.getProduct().requiresMsisdn()
                && !Utils.isDirectOrder(order) ? GONE : VISIBLE);

        // If it is not a direct order
        if (!Utils.isDirectOrder(order)) {
            // Show top up code and image fields only when the result contains them
            final DeliveryResultDto result = (DeliveryResultDto) order.getProduct().getResult();
            mDeliveryTopupCodeContainer
                    .setVisibility(result != null && result.hasTopUpCode() ? VISIBLE : GONE);
            mDeliveryImageContainer
                    .setVisibility(result != null && result.hasImageCode() ? VISIBLE : GONE);
        }
    }

    /**
     * Set's up the view according to the given order.
     *
     * @param order                  Order to show in the view.
     * @param withChooseCountryButton Whether the country and privacy containers should be shown.
     */
    private void setOrder(@NonNull Order order, boolean withChooseCountryButton) {
        mOrder = order;
        mSendAsGift.setChecked(order.isGift());
        setupResultViewsVisibility(order);
        recalculateValues(order);

        // Show or hide counry button depending on what it is or where it is to be shown
        final int visibility = withChooseCountryButton ? VISIBLE : GONE;
        mPrivacyContainer.setVisibility(visibility);
        mCountryContainer.setVisibility(visibility);
        updateSubmitButton();
    }

    private void recalculateValues(@NonNull Order order) {
        mProductTitleText.setText(order.getProduct().getTitle());

        // Set product icon
        final String productImage = mOrder.getProduct().getImage();
        if (!TextUtils.isEmpty(productImage)) {
            // The image loads asynchronously at the custom drawable size and replaces the left
            // compound drawable when ready. An empty URL falls back to the logo.
            Glide.with(getContext()).load(productImage)
                    .into(new SimpleTarget<GlideDrawable>(mProductTitleText.getDrawableWidth(),
                            mProductTitleText.getDrawableHeight()) {
                        @Override
                        public void onResourceReady(GlideDrawable resource,
                                                    GlideAnimation<? super GlideDrawable> glideAnimation) {
                            // Replace drawable
                            mProductTitleText
                                    .setCompoundDrawablesWithIntrinsicBounds(resource, null, null, null);
                        }
                    });
        } else {
            mProductTitleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.logo, 0, 0, 0);
        }
        mProductPriceText.setText(formatMoney(order.getProduct().getPrice()));

        // Update payment method details, its cost is shown in the service costs row
        mPaymentMethodName
                .setText(PaymentMethodUtils.getPaymentMethodTitle(getContext(), order.getPaymentMethod()));
        // The method's cost is left blank here because it appears as part of the service costs
        // row.
        mPaymentMethodPrice.setText("");

        // Update order phone number text if necessary
        if (order.getProduct().requiresMsisdn() || Utils.isDirectOrder(order)) {
            mPhoneNumberText.setText(order.getPhoneNumber());
        }

        // Set sum
        BigDecimal sum = order.getProduct().getPrice()
                .add(order.getPaymentMethod().getCost());

        final DiscountValidationResultDto discount = mOrder.getDiscount();
        // Discount values arrive in cents. For example, 250 becomes 2.50 and is shown as "-" plus
        // the formatted 2.50.
        if (discount != null) {
            final BigDecimal discountValue = new BigDecimal(discount.getDiscountValue() / 100f);
            final String showValue = "-" + formatMoney(discountValue);

            // Make discount row visible
            mDiscountNameContainer.setVisibility(VISIBLE);
            // A code takes priority over a title. If both are empty, the label and name keep
            // whatever they showed before.
            if (!TextUtils.isEmpty(discount.getDiscountCode())) {
                mDiscountName.setVisibility(VISIBLE);
                mDiscountName.setText(discount.getDiscountCode());
            } else if (!TextUtils.isEmpty(discount.getTitle())) {
                mDiscountName.setVisibility(GONE);
                mDiscountLabel.setText(discount.getTitle());
            }
            mDiscountPrice.setText(showValue);

            // Update sum
            sum = sum.subtract(discountValue);
            // The total is clamped so a discount larger than the price never yields a negative
            // sum.
            sum = sum.max(BigDecimal.ZERO);
        } else {
            mDiscountNameContainer.setVisibility(GONE);
        }

        // Sum math: price 10.00 plus method cost 0.50, minus a 250 discount, gives 8.00. Adding a
        // service cost of 100 gives 9.00. The service row shows 1.50, because the fixed method
        // cost is already inside the sum and is only displayed here.
        final ServiceCosts serviceCosts = mOrder.getServiceCosts();
        final BigDecimal serviceCostsValue =
                new BigDecimal(serviceCosts != null ? serviceCosts.getPrice() / 100f : 0);
        final BigDecimal fixedServiceCostValue = order.getPaymentMethod().getCost();
        if (serviceCostsValue.compareTo(BigDecimal.ZERO) > 0
                || fixedServiceCostValue.compareTo(BigDecimal.ZERO) > 0) {
            final CharSequence textValue = ValuesFormatter.formatMoney(getContext(),
                    fixedServiceCostValue.add(serviceCostsValue));
            mServiceCostsPrice.setText(textValue);
            mServiceCostsContainer.setVisibility(VISIBLE);
            sum = sum.add(serviceCostsValue);
            sum = sum.max(BigDecimal.ZERO);
        } else {
            mServiceCostsContainer.setVisibility(GONE);
        }
        mSumText.setText(formatMoney(sum));
    }

    /**
     * Set order and show details of order.
     *
     * @param orderDto           Order details to show.
     * @param getReceiptListener Click listener re-to be used for downloading receipt, if it is
     *                           absent recepit button will be hidden.
     */
    @SuppressLint("SetTextI18n")
    public void setOrderFromHistory(Context context, @NonNull OrderDto orderDto,
                                    @Nullable final View.OnClickListener getReceiptListener) {
        final Order order = new Order(context, orderDto);
        // Passing false hides the country and privacy sections, so history orders never require
        // accepting the terms.
        setOrder(order, false);
        mSendAsGiftContainer.setVisibility(GONE);

        // Show order details from order, like order id, status and getReceipt button
        mAdditionalInfoContainer.setVisibility(VISIBLE);
        mOrderId.setText(Long.toString(orderDto.getOrderId()));
        mStatus.setText(orderDto.getStatus().getDisplayName());
        mDate.setText(ValuesFormatter.formatDateTime(getContext(), orderDto.getDate()));

        // If no click listener is set for getReceipt button then hide it
        if (getReceiptListener == null) {
            mGetReceipt.setVisibility(GONE);
        } else {
            mGetReceipt.setOnClickListener(getReceiptListener);
        }

        if (Utils.isDirectOrder(order)) { // If order is direct DIT order show it's phone number
            mPhoneNumberText.setText(order.getPhoneNumber());
        } else { // If not show some details depeneding on received data
            final DeliveryResultDto result = (DeliveryResultDto) order.getProduct().getResult();
            if (result != null && result.hasTopUpCode()) { // If it has top-up code, show it
                mDeliveryTopupCodeText.setText(result.getValue());
            } else if (result != null && result.hasImageCode()) { // If it has image code, show it

                // The image code arrives as Base64 file content and is decoded to a bitmap.
                final Bitmap bitmap = Utils.decodeBase64ToBitmap(result.getFileContent());

                mDeliveryImage.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Sets up discount field, on text change a discount check request to server is performed.
     *
     * @param onDiscountSelected A listener that will be notified of changes of discount applied
     *                           to this checkout.
     */
    public void showDiscountField(@NonNull final IRestApi restApi,
                                  @NonNull final OnDiscountSelected onDiscountSelected) {
        mOnDiscountSelectedListener = onDiscountSelected;
        mDiscountCodeContainer.setVisibility(VISIBLE);
        mDiscountCode.addTextChangedListener(new TextWatcherStub() {

            // Tracks the last validation request so a newer keystroke can cancel it before
            // starting another.
            private UUID previousRequestUuid;

            @Override
            public void afterTextChanged(Editable s) {
                if (previousRequestUuid != null) { // Cancel previous request if it is in progress
                    restApi.cancel(previousRequestUuid);
                }

                // By default remove previous discount, since it is not valid, and can not apply it
                setDiscount(null);

                // If text is empty, then set loading state to EMPTY
                if (!TextUtils.isEmpty(s)) {
                    setDiscountLoadingState(LOADING);

                    // Make server request
                    previousRequestUuid = Singletons.getRestApi()
                            .discountValidate(s.toString(), mDiscountValidationListener);
                } else {
                    setDiscountLoadingState(EMPTY);
                }
            }
        });
    }

    public void setSubmit(@StringRes int title, @NonNull View.OnClickListener onClickListener) {
        mNext.setText(title);
        mNext.setOnClickListener(onClickListener);
    }

    public void setUiControlsEnabled(boolean isEnabled) {
        // Only the edit and submit controls are toggled. The discount and terms inputs stay as
        // they are.
        UiUtils.setEnabled(isEnabled, mEditProduct, mEditPhoneNumber, mNext);
    }

    private CharSequence formatMoney(Object bigDecimal) {
        return ValuesFormatter.formatMoney(getContext(), bigDecimal);
    }

    public void setTitle(@NonNull String title) {
        mTitle.setText(title);
    }

    public boolean isValid() {

        // Without the privacy section (for example, in history mode) nothing needs accepting, so
        // the order counts as valid.
        if (mPrivacyContainer.getVisibility() != View.VISIBLE) {
            return true;
        }

        return mTermsAgree.isChecked();
    }

    public long getTermsAcceptedTimestamp() {
        return mTermsAcceptedTimestamp;
    }

    /**
     * Sets loading state of progress bar for discount.
     *
     * @param state State to set to progress bar, it can be EMPTY, LOADING, ERROR, VALID.
     */
    @SuppressWarnings("deprecation")
    protected void setDiscountLoadingState(@DiscountLoadingState int state) {
        switch (state) {
            case EMPTY:
                mDiscountProgressBar.setVisibility(GONE);
                mDiscountIcon.setVisibility(GONE);
                break;
            case LOADING:
                mDiscountProgressBar.setVisibility(VISIBLE);
                mDiscountIcon.setVisibility(GONE);
                break;
            case VALID:
                mDiscountProgressBar.setVisibility(GONE);
                mDiscountIcon.setVisibility(VISIBLE);
                mDiscountIcon.setImageResource(R.drawable.ic_done);
                // Removes any clear-on-tap listener left over from an earlier ERROR state.
                mDiscountIcon.setOnClickListener(null);
                break;
            case ERROR:
                mDiscountProgressBar.setVisibility(GONE);
                mDiscountIcon.setVisibility(VISIBLE);
                mDiscountIcon.setImageResource(R.drawable.ic_failed);
                mDiscountIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing the text fires afterTextChanged with empty input, which removes
                        // the discount and resets the state to EMPTY.
                        mDiscountCode.setText(""); // Clear discount code
                        // Hide keyboard in case it was left on before
                        UiUtils.hideKeyboard(mDiscountCode);
                    }
                });
                break;
            default:
                // Only the four DiscountLoadingState constants are accepted; any other int fails
                // here at runtime.
                throw new IllegalStateException("Non existing state selected");
        }
    }

    /**
     * Sets up discout information in UI.
     *
     * @param discount Discount to be used.
     */
    protected void setDiscount(@Nullable DiscountValidationResultDto discount) {
        // Notify that discount has been selected, listener should use it
        mOnDiscountSelectedListener.onSelected(discount);
        // Recalculate values
        recalculateValues(mOrder);
    }

    /**
     * Source-only retention means this annotation only lets lint check arguments to
     * setDiscountLoadingState.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({EMPTY, LOADING, VALID, ERROR})
    public @interface DiscountLoadingState {
    }

    /**
     * A listener that gets notified when a discount has been selected or removed.
     */
    public interface OnDiscountSelected {

        /**
         * Gets invoked when selecting new discount or removing existing one.
         *
         * @param discount A discount information, or {@code null} if there is no selection.
         */
        void onSelected(@Nullable DiscountValidationResultDto discount);

    }

    // Listener that applies the result of a discount validation request
    ResultListener<DiscountValidationResultDto> mDiscountValidationListener =
            new ResultListener<DiscountValidationResultDto>() {

                @Override
                public void onSuccess(@NonNull DiscountValidationResultDto result) {
                    // The discount is applied before the icon switches to VALID. Neither call
                    // depends on the other's state.
                    setDiscount(result);
                    setDiscountLoadingState(VALID);
                }

                @Override
                public void onFailure(@NonNull ErrorInfo error) {
                    setDiscount(null);
                    // Tell the UI that discount is not valid and show that to user
                    setDiscountLoadingState(ERROR);
                }

                @Override
                public void onExecutionFinished() {
                }
            };

}
