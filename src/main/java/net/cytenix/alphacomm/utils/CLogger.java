/*
 * Routes warning and error messages to the Crashlytics log, while v, d and i discard their input.
 * e and wtf first add the message as a log line, then record a non-fatal Throwable stamped with a
 * "Nanos" key, so the buffered log lines are sent along with that report.
 */
package net.cytenix.alphacomm.utils;

import android.support.annotation.NonNull;
import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

public class CLogger {

    public static void v(String tag, String msg) {
    }

    public static void d(String tag, String msg) {
    }

    public static void i(String tag, String msg) {
    }

    public static void w(String tag, String msg) {
        logRemote(Log.WARN, tag, msg);
    }


    public static void e(String tag, String msg) {
        logRemote(Log.ERROR, tag, msg);
        // Runs after logRemote so that the message is already in the log when the report is
        // raised.
        logException();
    }

    public static void logStackTrace(Throwable t) {
        CrashlyticsCore
                .getInstance()
                .logException(t);
    }

    public static void wtf(String tag, String msg) {
        logRemote(Log.ERROR, tag, msg);
        logException();
    }

    protected static void logException() {
        CrashlyticsCore
                .getInstance()
                .setLong("Nanos", System.nanoTime());

        CrashlyticsCore
                .getInstance()
                .logException(new Throwable("App internal log"));
    }

    /**
     * Must be private
     */
    private CLogger() {
    }


    /**
     * Writes only to the Crashlytics log buffer; on its own this creates no report.
     */
    public static void logRemote(int priority, @NonNull String tag, @NonNull String msg) {
        CrashlyticsCore
                .getInstance()
                .log(priority, tag, msg);
    }
}
