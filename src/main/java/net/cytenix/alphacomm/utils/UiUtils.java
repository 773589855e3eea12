/*
 * Small view helpers: enabling or disabling several views at once, reading a color from a theme
 * attribute, and hiding the soft keyboard through InputMethodManager.
 */
package net.cytenix.alphacomm.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class UiUtils {

    /**
     * An empty argument list does nothing; a null view in the list throws NullPointerException.
     */
    public static void setEnabled(boolean isEnabled, View... views) {
        for (View v : views) {
            v.setEnabled(isEnabled);
        }
    }

    public static int getColorFromTheme(Context context, int attribute) {
        int color;
        try {
            // Any exception while resolving or reading the attribute leads to white being
            // returned.
            TypedArray a = obtainStyledAttributeResource(context, attribute);
            try {
                // Reads index 0, the only requested attribute; if it is not set, the default of 0
                // is returned.
                color = a.getColor(0, 0);
            } finally {
                // Recycling in finally returns the TypedArray even when getColor throws.
                a.recycle();
            }
        } catch (Exception ex) {
            color = Color.WHITE;
        }

        return color;
    }

    private static TypedArray obtainStyledAttributeResource(Context context, final int resid) {
        TypedValue value = new TypedValue();
        // Resolves the attribute in the current theme, following references, then reads that one
        // attribute back from the resolved resource.
        context.getTheme().resolveAttribute(resid, value, true);
        return context.obtainStyledAttributes(value.resourceId, new int[]{resid});
    }

    /**
     * Hide keyboard using {@link InputMethodManager}
     *
     * @param activity activity from which will be hidden keyboard
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the decor view's window token, so the keyboard is hidden whichever view has focus.
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * @see #hideKeyboard(Activity)
     */
    public static void hideKeyboard(@NonNull EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the EditText's own window token; the flags value of 0 adds no extra conditions.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    private UiUtils() {
    }
}
