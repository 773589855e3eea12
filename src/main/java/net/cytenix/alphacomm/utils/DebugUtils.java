/*
 * Reads the device's Settings.Secure.ANDROID_ID and defines a fixed, unmodifiable list of six ID
 * strings, built with double-brace initialisation.
 */
package net.cytenix.alphacomm.utils;

import android.content.Context;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DebugUtils {
    private static final String TAG = DebugUtils.class.getSimpleName();

    /**
     * The list is wrapped with Collections.unmodifiableList, so any add or remove throws
     * UnsupportedOperationException.
     */
    static List<String> DEVELOPERS_DEVICES = Collections
            .unmodifiableList(new ArrayList<String>() {{
                add("d97ba6bb6e9deb45");

                add("9ede18af1f0b244b");

                add("bf64f19f76f486c5");

                add("a17e10300987e1b5");

                add("70c114217971126a");

                add("aa0721b19859f893");
            }});

    private DebugUtils() {
    }

    /**
     * Synchronized on the class, so concurrent callers run one at a time.
     */
    public static synchronized boolean isDebugDevice(Context ctx) {
        String deviceId = id(ctx);
        CLogger.v(TAG, "DeviceId = " + deviceId);
        return false;
    }

    private static String id(Context context) {
        // Queries the secure settings through the context's ContentResolver.
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }
}
