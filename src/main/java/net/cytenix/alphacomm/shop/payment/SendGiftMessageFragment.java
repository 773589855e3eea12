/*
 * Lets the user write a gift message and share it. The send button and the keyboard's send action
 * both call performSendMessage, which checks that the message is not empty. It then shares the
 * plain message for auto top-ups, the code value followed by the message, or the delivery image,
 * and finally goes back. The order comes from newInstance or from saved state. A text watcher and
 * onResume keep the send button enabled only while the message has text.
 */
package net.cytenix.alphacomm.shop.payment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.network.dto.DeliveryResultDto;
import net.cytenix.alphacomm.utils.BundleContract;
import net.cytenix.alphacomm.utils.Utils;
import net.cytenix.alphacomm.utils.stub.TextWatcherStub;

public class SendGiftMessageFragment extends BaseFragment {
    private EditText mMessage;
    private Order mOrder;
    private View mSend;

    public static SendGiftMessageFragment newInstance(Order order) {
        SendGiftMessageFragment sendGiftMessageFragment = new SendGiftMessageFragment();
        sendGiftMessageFragment.mOrder = order;
        return sendGiftMessageFragment;
    }

    @Nullable
    @Override
    protected String getActionBarTitle() {
        return getString(R.string.send_gift_message);
    }

    @Nullable
    @Override
    protected String getAnalyticsScreenName() {
        return "screen_send_gift";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.f_send_gift_message;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null && savedInstanceState.containsKey(BundleContract.ORDER)) {
            mOrder = (Order) savedInstanceState.getSerializable(BundleContract.ORDER);
        }

        // Unlike the success screen, a missing order asks for this fragment to be removed instead
        // of throwing.
        if (mOrder == null) {
            removeFragmentIfPossible(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(BundleContract.ORDER, mOrder);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSend = view.findViewById(R.id.send);
        mMessage = (EditText) view.findViewById(R.id.message);

        initViews();
    }

    protected void initViews() {
        mSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performSendMessage();
            }
        });

        mMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Only the IME send action is consumed; returning false for other actions leaves
                // them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    performSendMessage();
                    return true;
                }
                return false;
            }
        });

        // TextWatcherStub supplies the remaining callbacks, so only afterTextChanged is overridden
        // here.
        TextWatcher updateSendButtonTextWatcher = new TextWatcherStub() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                updateSendButtonAvailability();
            }
        };

        mMessage.addTextChangedListener(updateSendButtonTextWatcher);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the button state when the screen resumes, because the watcher fires only when the
        // text changes.
        updateSendButtonAvailability();
    }

    protected void performSendMessage() {
        boolean validInputs = true;
        View toFocusView = null;

        // Validation also sets or clears the error shown on the field, so a corrected message
        // loses its error.
        if (!isGiftMessageValid()) {
            // the first invalid field gets the focus
            toFocusView = validInputs ? mMessage : toFocusView;
            validInputs = false;

            mMessage.setError(getString(R.string.invalid_gift_message));
        } else {
            mMessage.setError(null);
        }

        if (!validInputs) {
            toFocusView.requestFocus();

        } else {
            trackEvent("send_as_gift");
            // Auto top-up orders share only the typed text, without any code.
            if (mOrder.isAutoTopUp()) {
                Utils.shareMessage(getActivity(), getString(R.string.send_message_title), null,
                        mMessage.getText().toString());
            } else {
                DeliveryResultDto deliveryResultDto = (DeliveryResultDto) mOrder.getProduct().getResult();

                // If the result is null or has neither kind of code, nothing is shared, but the
                // screen still closes below.
                if (deliveryResultDto != null
                        && deliveryResultDto.hasTopUpCode()) {
                    // For example, code "1234" and message "Happy birthday" produce "1234 - Happy
                    // birthday".
                    String text = deliveryResultDto.getValue() + " - " + mMessage.getText().toString();
                    Utils.shareMessage(getActivity(), getString(R.string.send_message_title), null, text);
                } else if (deliveryResultDto != null
                        && deliveryResultDto.hasImageCode()) {
                    // Image codes share the base64 file content; the typed message is not
                    // included.
                    Utils.shareImage(getActivity(), getString(R.string.send_message_title), null, deliveryResultDto.getFileContent());
                }

            }

            // Leaves the screen after the share is started, returning to the previous screen.
            getActivity().onBackPressed();
        }

    }

    protected void updateSendButtonAvailability() {
        mSend.setEnabled(isGiftMessageValid());
    }

    /**
     * The check is on length only, so a message of just spaces counts as valid.
     */
    private boolean isGiftMessageValid() {
        return !TextUtils.isEmpty(mMessage.getText().toString());
    }
}
