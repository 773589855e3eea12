// Stand-in for the Crashlytics crash-reporting SDK, which is not served: only the member that the
// app calls, writing to android.util.Log instead of reporting to a remote service.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

public class Crashlytics {

    public static void logException(Throwable throwable) {
        CrashlyticsCore.getInstance().logException(throwable);
    }
}
