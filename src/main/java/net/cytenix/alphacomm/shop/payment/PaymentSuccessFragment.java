/*
 * Shows the screen after a successful payment and delivery: it marks the order's delivery screen
 * as shown and saves the order, then sets up buttons and the delivery result display. The order is
 * passed in through getInstance and restored from the saved-state bundle under
 * BundleContract.ORDER. onCreate throws if neither source provides it, so the rest of the class
 * can use mOrder without checks. Direct orders show the formatted phone number; other orders show
 * the delivery code text, a decoded delivery image, or an empty placeholder. Once the views are
 * set up, a RatingDialogRunnable is posted to the view to possibly show the app rating dialog.
 */
package net.cytenix.alphacomm.shop.payment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.percent.PercentFrameLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.cytenix.alphacomm.BuildConfig;
import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.login.RegistrationFragment;
import net.cytenix.alphacomm.network.dto.DeliveryResultDto;
import net.cytenix.alphacomm.utils.BundleContract;
import net.cytenix.alphacomm.utils.PhoneNumberTextWatcher;
import net.cytenix.alphacomm.utils.Singletons;
import net.cytenix.alphacomm.utils.Utils;

public class PaymentSuccessFragment extends DeliveryFragment {
    private View mHome;
    private View mRegister;
    private View mSendGiftMessage;
    private View mSendTopupCode;
    /**
     * Set to true in each onCreate and cleared by RatingDialogRunnable once the dialog is shown.
     * It is package-private so that runnable can write it. A view recreated without a new onCreate
     * therefore does not post the dialog again.
     */
    boolean showRatingDialog;


    /**
     * The order is stored on the instance rather than in fragment arguments, so after recreation
     * it comes back only through onSaveInstanceState.
     */
    public static PaymentSuccessFragment getInstance(@NonNull Order order) {
        PaymentSuccessFragment paymentSuccessFragment = new PaymentSuccessFragment();
        paymentSuccessFragment.mOrder = order;
        return paymentSuccessFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.f_payment_success;
    }

    @Override
    @Nullable
    protected String getAnalyticsScreenName() {
        return "screen_delivery_success_page";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A saved order replaces whatever the field held, so a restored instance uses the
        // persisted copy.
        if (savedInstanceState != null && savedInstanceState.containsKey(BundleContract.ORDER)) {
            mOrder = (Order) savedInstanceState.getSerializable(BundleContract.ORDER);
        }

        if (mOrder == null) {
            throw new IllegalStateException("Order not exists in bundle or has incorrect type");
        }
        showRatingDialog = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(BundleContract.ORDER, mOrder);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs on every view creation, including recreation, and persists the flag using the
        // activity as context.
        mOrder.setIsDeliveryScreenShown(true);
        mOrder.save(getActivity());

        mRegister = view.findViewById(R.id.register);
        mHome = view.findViewById(R.id.go_to_home);
        mSendTopupCode = view.findViewById(R.id.send_topup_code);
        mSendGiftMessage = view.findViewById(R.id.send_gift_message);

        initViews(view);
    }

    @SuppressLint("SetTextI18n")
    private void initViews(View view) {
        // Registration is offered only to guest sessions; clicking it passes the current user name
        // and the "register_after_order" source tag.
        mRegister.setVisibility(Singletons.getAuthManager().isLoggedInAsGuest() ? View.VISIBLE : View.GONE);
        mRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RegistrationFragment registrationFragment =
                        RegistrationFragment.newInstance(Singletons.getAuthManager().getUserName(), "register_after_order");
                showFragmentIfPossible(registrationFragment);
            }
        });

        mHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishPaymentFlow();
            }
        });

        // All of these must hold: TOP_UP_CODE is non-empty, the order is not an auto top-up, and
        // the product result has a non-empty value. For example, an empty TOP_UP_CODE hides the
        // button whatever the result is. The click handler below reads getProduct().getResult()
        // without null checks, so it depends on this visibility gate.
        boolean showSendTopUpButton = !(TextUtils.isEmpty(BuildConfig.TOP_UP_CODE) || mOrder.isAutoTopUp())
                && mOrder.getProduct() != null && mOrder.getProduct().getResult() != null
                && !TextUtils.isEmpty(mOrder.getProduct().getResult().getValue());

        mSendTopupCode.setVisibility(showSendTopUpButton ? View.VISIBLE : View.GONE);
        mSendTopupCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL opens the dialer with the number prefilled and does not place the
                // call. The number is built by Utils.getTopupNumber from the code value.
                callIntent.setData(Uri.parse("tel:" + Utils.getTopupNumber(mOrder.getProduct().getResult().getValue())));
                startActivity(callIntent);
            }
        });

        mSendGiftMessage.setVisibility(mOrder.isGift() ? View.VISIBLE : View.GONE);
        mSendGiftMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendGiftMessageFragment sendGiftMessageFragment = SendGiftMessageFragment.newInstance(mOrder);
                showFragmentIfPossible(sendGiftMessageFragment);
            }
        });

        // The same isDirectOrder test chooses both the label text and how the value below is
        // shown.
        int resId = Utils.isDirectOrder(mOrder) ? R.string.charge_performed_for_number
                : R.string.charge_performed_for_number_code;

        TextView phoneNumberLabel = (TextView) view.findViewById(R.id.phone_number_label);
        phoneNumberLabel.setText(resId);

        TextView phoneNumber = (TextView) view.findViewById(R.id.phone_number);
        if (Utils.isDirectOrder(mOrder)) {
            // The watcher is attached before setText so that the initial number is formatted as
            // well.
            phoneNumber.addTextChangedListener(new PhoneNumberTextWatcher(phoneNumber));
            phoneNumber.setText(mOrder.getPhoneNumber());

        } else {
            // Non-direct orders require the product result to be a non-null DeliveryResultDto; any
            // other type makes the cast fail.
            DeliveryResultDto deliveryResultDto = (DeliveryResultDto) mOrder.getProduct().getResult();
            // Checks run in order: a text code first, then an image code, then the placeholder.
            if (deliveryResultDto.hasTopUpCode()) {
                phoneNumber.setText(deliveryResultDto.getValue());

            } else if (deliveryResultDto.hasImageCode()) {
                // The image replaces the text: its container is shown, the number view is hidden,
                // and the base64 file content is decoded to a bitmap.
                PercentFrameLayout container = (PercentFrameLayout) view.findViewById(R.id.delivery_image_container);
                container.setVisibility(View.VISIBLE);

                phoneNumber.setVisibility(View.GONE);
                ImageView deliveryImage = (ImageView) view.findViewById(R.id.delivery_image);

                deliveryImage.setImageBitmap(Utils.decodeBase64ToBitmap(deliveryResultDto.getFileContent()));

            } else {
                // The placeholder is the R.string.empty text wrapped in angle brackets.
                phoneNumber.setText("<" + getString(R.string.empty) + ">");
            }
        }

        if (showRatingDialog) {
            // Posting defers the check until the view's message queue runs it; the runnable checks
            // visibility again at that point.
            view.post(new RatingDialogRunnable(this));
        }
    }

}
