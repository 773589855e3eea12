package net.cytenix.alphacomm.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;

import java.util.Locale;

import net.cytenix.alphacomm.R;

/**
 * TextView that will show powered by alphacomm line.
 */
public class PoweredByAlphacomTextView extends AppCompatTextView {

    private static final float ALPHACOMM_SIZE_INCREASE = 1.2f;

    public PoweredByAlphacomTextView(Context context) {
        super(context);
        init();
    }

    public PoweredByAlphacomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PoweredByAlphacomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Get alphacomm color
        int alphacomColor = ContextCompat.getColor(getContext(), R.color.alphacom_color);

        // Set some styling parts of text view
        final String poweredBy = getContext().getString(R.string.powered_by);
        SpannableStringBuilder textBuilder = new SpannableStringBuilder(poweredBy
                + " " + getContext().getString(R.string.alphacomm).toUpperCase(Locale.US));

        // The span starts at the separating space, so the styling covers the space and the
        // upper-cased name.
        int start = poweredBy.length(); // Spanning starts after the "powered by" part
        int end = textBuilder.length(); // Let's spanning lasts till the end

        // Set color and make text to be bold and slightly bigger
        textBuilder.setSpan(new ForegroundColorSpan(alphacomColor), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The size is taken once at init time. For example, 14px text gives (int) 16.8 = 16px, and
        // a later setTextSize does not resize this part.
        textBuilder.setSpan(new AbsoluteSizeSpan((int) (getTextSize() * ALPHACOMM_SIZE_INCREASE)),
                start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        setText(textBuilder);
    }

}
