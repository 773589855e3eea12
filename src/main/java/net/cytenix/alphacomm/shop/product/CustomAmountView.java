/*
 * Inflates an amount input and a submit button into a horizontal row, and ignores submits until
 * setCategory supplies a range. A submitted text is parsed, checked against the range's min and
 * max (both inclusive), turned into whole cents and handed to the listener with a formatted price.
 * disableInput and setCategory switch both controls off and on together.
 */
package net.cytenix.alphacomm.shop.product;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.math.BigDecimal;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.network.dto.CategoryDto;
import net.cytenix.alphacomm.network.dto.ProductRangeDto;
import net.cytenix.alphacomm.utils.ValuesFormatter;

/**
 * An amount input for a category with a products range. An amount inside the range is handed on as
 * a product: its name is the range's id prefix followed by the amount in cents, its price the
 * amount in cents. Outside the range the input shows an error.
 */
public class CustomAmountView extends LinearLayout {

    /**
     * The factor from currency units to cents.
     */
    private static final BigDecimal CENTS_IN = new BigDecimal("100");

    private EditText mAmountInput;
    private Button mSubmit;
    /**
     * Null until setCategory is called; onSubmit ignores clicks while it is null.
     */
    private ProductRangeDto mRange;
    private OnAmountSelectedListener mOnAmountSelectedListener;

    public CustomAmountView(Context context) {
        super(context);
        init();
    }

    public CustomAmountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Inflating with this as root attaches the children of v_custom_amount to this layout, so
        // findViewById below finds them.
        inflate(getContext(), R.layout.v_custom_amount, this);
        setOrientation(HORIZONTAL);
        mAmountInput = (EditText) findViewById(R.id.custom_amount_input);
        mSubmit = (Button) findViewById(R.id.custom_amount_submit);
        mSubmit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit();
            }
        });
    }

    public void setCategory(@NonNull CategoryDto category) {
        mRange = category.getProductsRange();
        // This re-enables the controls that disableInput switched off.
        mAmountInput.setEnabled(true);
        mSubmit.setEnabled(true);
    }

    public void setOnAmountSelectedListener(OnAmountSelectedListener listener) {
        mOnAmountSelectedListener = listener;
    }

    public void hideError() {
        mAmountInput.setError(null);
    }

    public void disableInput() {
        mAmountInput.setEnabled(false);
        mSubmit.setEnabled(false);
    }

    private void onSubmit() {
        if (mRange == null) {
            return;
        }
        BigDecimal amount = parseAmount(mAmountInput.getText().toString());
        // Both bounds count as inside, and compareTo ignores scale, so "10" and "10.00" both match
        // a min of 10. Text that could not be parsed (null) gets the same range error.
        if (amount == null || amount.compareTo(mRange.getMin()) < 0 || amount.compareTo(mRange.getMax()) > 0) {
            mAmountInput.setError(getContext().getString(R.string.custom_amount_out_of_range,
                    ValuesFormatter.formatMoney(getContext(), mRange.getMin()),
                    ValuesFormatter.formatMoney(getContext(), mRange.getMax())));
            return;
        }
        hideError();
        // Digits past the cent are dropped: 12.345 becomes 1234.5 and then 1234, and "12,50"
        // parses as 12.50 and becomes 1250.
        BigDecimal cents = amount.multiply(CENTS_IN).setScale(0, BigDecimal.ROUND_DOWN);
        if (mOnAmountSelectedListener != null) {
            // With an id prefix of P and 12.50 typed, the name is "P1250" and the price is 1250
            // cents, while the formatted price is made from the amount as typed.
            mOnAmountSelectedListener.onAmountSelected(mRange.getIdPrefix() + cents.toPlainString(), cents,
                    ValuesFormatter.formatMoney(getContext(), amount).toString());
        }
    }

    /**
     * Accepts a decimal comma or point; null for anything else.
     */
    private static BigDecimal parseAmount(String text) {
        try {
            // The text is trimmed before the comma is replaced, so "  7,5 " parses as 7.5.
            // "1.000,50" becomes "1.000.50" and an empty text throws; both give null.
            return new BigDecimal(text.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Receives the product name, the price in cents and the amount formatted as money.
     */
    public interface OnAmountSelectedListener {
        void onAmountSelected(String name, BigDecimal price, String formattedPrice);
    }
}
