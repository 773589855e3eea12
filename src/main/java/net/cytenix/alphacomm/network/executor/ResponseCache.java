/*
 * Keeps successful responses in memory, keyed by request URL plus body, for ten minutes. putValue
 * refuses responses that have no payload or that carry an error. getValue returns the cached
 * payload, or null on a miss, on expiry or on a ClassCastException; in the last two cases it also
 * removes the entry.
 */
package net.cytenix.alphacomm.network.executor;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashMap;

import net.cytenix.alphacomm.network.requests.base.IRequestDescriptor;
import net.cytenix.alphacomm.network.responses.basic.IResponse;
import net.cytenix.alphacomm.utils.CLogger;

class ResponseCache {
    private static final String TAG = ResponseCache.class.getSimpleName();
    /**
     * 600 seconds, turned into milliseconds when an entry is created.
     */
    private static final long CACHE_TIME_IN_SEC = 10 * 60;

    private HashMap<String, CacheEntry> mValues = new HashMap<>();

    @SuppressWarnings("unchecked")
    @Nullable
    <Payload, T extends IResponse<Payload>> Payload getValue(@NonNull IRequestDescriptor<T> requestDescriptor) {
        String key = getKey(requestDescriptor);

        Payload res = null;

        if (mValues.containsKey(key)) {
            CacheEntry<Payload, T> entry;

            // If the lookup throws ClassCastException, the entry is logged and dropped, and null
            // is returned.
            try {
                entry = mValues.get(key);
            } catch (ClassCastException castException) {
                CLogger.logStackTrace(castException);
                mValues.remove(key);

                return res;
            }

            // Expired entries are removed only when read; an entry that is never read again stays
            // in the map.
            if (entry.isExpired()) {
                mValues.remove(key);
            } else {
                res = entry.getPayload();
            }
        }

        return res;
    }

    <Payload, T extends IResponse<Payload>> boolean putValue(@NonNull IRequestDescriptor<T> requestDescriptor,
                                                             @NonNull T response) {
        // Nothing is stored and false is returned; any older entry under the same key stays
        // untouched.
        if (response.getPayload() == null || response.getError() != null) {
            CLogger.e(TAG, "Trying to save error response");
            return false;
        }

        String key = getKey(requestDescriptor);
        // Replaces any existing entry for the key and starts a new ten-minute window.
        mValues.put(key, new CacheEntry<>(response));

        return true;
    }

    private static String getKey(IRequestDescriptor<?> requestDescriptor) {
        String url = requestDescriptor.getUrl("https://app.topup.example/", "v2/");
        String body = requestDescriptor.getBodyString();

        // If getBodyString returns null, string concatenation appends the text "null", so the key
        // is still distinct per URL.
        return url + body;
    }

    private class CacheEntry<Payload, T extends IResponse<Payload>> {
        private final long mExpiryTime;
        private final T mValue;

        CacheEntry(@NonNull T value) {
            // Example: an entry created at time t ms expires once the current time exceeds t +
            // 600000.
            this.mExpiryTime = System.currentTimeMillis() + CACHE_TIME_IN_SEC * 1000;
            this.mValue = value;
        }

        boolean isExpired() {
            return System.currentTimeMillis() > mExpiryTime;
        }

        @Nullable
        Payload getPayload() {
            // The payload is read from the stored response at each call rather than copied when
            // the entry is created.
            return mValue.getPayload();
        }
    }
}
