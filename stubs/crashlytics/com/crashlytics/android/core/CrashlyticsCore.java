// Stand-in for the Crashlytics crash-reporting SDK, which is not served: only the members that the
// app calls, writing to android.util.Log instead of reporting to a remote service.
package com.crashlytics.android.core;

import android.util.Log;

public class CrashlyticsCore {

    private static final String TAG = "Crashlytics";
    private static final CrashlyticsCore INSTANCE = new CrashlyticsCore();

    public static CrashlyticsCore getInstance() {
        return INSTANCE;
    }

    public void logException(Throwable throwable) {
        Log.w(TAG, "non-fatal", throwable);
    }

    public void setLong(String key, long value) {
        Log.d(TAG, key + "=" + value);
    }

    public void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }
}
