/*
 * Chooses by the running API level between the listener removal method added in API 16 and its
 * older, deprecated name, which does the same.
 */
package net.cytenix.alphacomm.utils;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Calls whose API changed between Android versions.
 */
public class DeprecationUtils {

    @SuppressWarnings("deprecation")
    public static void removeOnGlobalLayoutListener16(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        // JELLY_BEAN is API 16, the number in the method name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        } else {
            view.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        }
    }

    private DeprecationUtils() {
    }
}
