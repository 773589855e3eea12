/*
 * Wraps one private SharedPreferences file. Strings and Gson-serialized objects pass through
 * AESCrypt before they are stored and after they are read, while booleans are stored as plain
 * values. Reads return null, or the given default, when a key is missing or cannot be decrypted.
 * Writes use apply(), which writes to disk asynchronously.
 */
package net.cytenix.alphacomm.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;

import net.cytenix.alphacomm.network.gson.GsonFactory;

public class SharedPreferenceHelper {

    private final SharedPreferences mSharedPreferences;

    public SharedPreferenceHelper(Context ctx) {
        mSharedPreferences = ctx.getSharedPreferences("net.cytenix.alphacomm" +
                ".vodafone_de", Context.MODE_PRIVATE);
    }

    public void writeString(@NonNull String tag, @NonNull String value) {
        // If encryption throws, AESCrypt.encrypt returns the input, and that input is what gets
        // stored.
        mSharedPreferences.edit().putString(tag, AESCrypt.encrypt(value)).apply();
    }

    @Nullable
    public String getString(@NonNull String tag) {
        String value = mSharedPreferences.getString(tag, null);
        // Returns null both for a missing key and for a value that does not decrypt.
        return AESCrypt.decrypt(value);
    }

    public void writeBoolean(@NonNull String tag, boolean value) {
        // Booleans are written without encryption.
        mSharedPreferences.edit().putBoolean(tag, value).apply();
    }

    public boolean getBoolean(@NonNull String tag) {
        // A missing key reads as false, so "never written" cannot be told apart from false.
        return mSharedPreferences.getBoolean(tag, false);
    }

    @Nullable
    public <T> T get(@NonNull String key, @NonNull Class<T> instanceClass) {
        String val = mSharedPreferences.getString(key, null);
        T result = null;
        if (val != null) {
            Gson gson = GsonFactory.create();
            // If decryption fails it yields null, and Gson returns null for null input, so the
            // result stays null.
            result = gson.fromJson(AESCrypt.decrypt(val), instanceClass);
        }
        return result;
    }

    @NonNull
    public <T> T get(@NonNull String key, @NonNull Class<T> classOfT, @NonNull T defaultValue) {
        T result = get(key, classOfT);
        // The default covers both a missing key and an unreadable value.
        return result == null ? defaultValue : result;
    }

    public <T> void write(@NonNull String key, @NonNull T instance) {
        Gson gsonInstance = GsonFactory.create();
        String json = gsonInstance.toJson(instance);
        // Writes the same encrypted JSON format that get reads back.
        mSharedPreferences.edit().putString(key, AESCrypt.encrypt(json)).apply();
    }

    public void clear(String... keys) {
        // All removals go into one editor and are applied together; an empty argument list applies
        // no changes.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }


}
