package net.cytenix.alphacomm.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import net.cytenix.alphacomm.R;

/**
 * A text view whose compound drawables all take the size R.dimen.compound_drawable_size, whatever
 * their own size.
 */
public class TextViewDrawableSize extends AppCompatTextView {

    private int mDrawableSize;

    public TextViewDrawableSize(Context context) {
        super(context);
    }

    public TextViewDrawableSize(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getDrawableWidth() {
        return getDrawableSize();
    }

    public int getDrawableHeight() {
        return getDrawableSize();
    }

    private int getDrawableSize() {
        // Read on first use: the super constructor may set drawables before this class is set up.
        if (mDrawableSize == 0) {
            mDrawableSize = getResources().getDimensionPixelSize(R.dimen.compound_drawable_size);
        }
        return mDrawableSize;
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        for (Drawable drawable : new Drawable[]{left, top, right, bottom}) {
            if (drawable != null) {
                drawable.setBounds(0, 0, getDrawableWidth(), getDrawableHeight());
            }
        }
        setCompoundDrawables(left, top, right, bottom);
    }
}
