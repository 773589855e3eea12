package net.cytenix.alphacomm.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import net.cytenix.alphacomm.R;

/**
 * A view that shows row with text field and Radio button on it's side.
 */
public class CheckableRow extends LinearLayout {

    private RadioButton mRadioButton;
    private TextView mText;

    public CheckableRow(Context context) {
        super(context);
        init();
    }

    public CheckableRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CheckableRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CheckableRow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * The layout must provide views with the ids android.R.id.text1 and android.R.id.toggle.
     * Otherwise the cached references are null and every setter below throws.
     */
    private void init() {
        // Inflate layout into existing view
        inflate(getContext(), R.layout.v_checkable_row, this);
        // Adjust orientation and gravity
        setOrientation(HORIZONTAL);
        // Inflated children sit in one row, centred vertically against each other.
        setGravity(Gravity.CENTER_VERTICAL);

        // Cache some sub-view references
        mText = (TextView) findViewById(android.R.id.text1);
        mRadioButton = (RadioButton) findViewById(android.R.id.toggle);
    }

    public void setText(String text) {
        mText.setText(text);
    }

    public void setText(int textId) {
        mText.setText(textId);
    }

    public void setChecked(boolean checked) {
        mRadioButton.setChecked(checked);
    }

    /**
     * Sets the visibility state of radio button that this view have.
     *
     * @param isVisible Whether the radio button should be visible or not.
     */
    public void setRadioButtonVisible(boolean isVisible) {
        // GONE rather than INVISIBLE frees the button's space, so the text can use the full row
        // width.
        mRadioButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

}
