/*
 * Encrypts and decrypts strings with AesCbcWithIntegrity, using one static key set derived from
 * the BuildConfig secret and salt. createAsyncCryptographicKeys can derive the keys early on a
 * background thread. encrypt and decrypt derive them on the calling thread if they are still null
 * when first used. encrypt produces the string form of a CipherTextIvMac, and decrypt parses that
 * same form back, so the two must stay paired.
 */
package net.cytenix.alphacomm.utils;

import android.support.annotation.Nullable;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import net.cytenix.alphacomm.BuildConfig;

public class AESCrypt {
    private static final String TAG = AESCrypt.class.getName();
    /**
     * Shared by all three methods; null until a derivation succeeds, and set once per successful
     * derivation.
     */
    private static AesCbcWithIntegrity.SecretKeys keys;

    private AESCrypt() {
        // Static usage only
    }

    public static void createAsyncCryptographicKeys() {
        // If the keys already exist, no thread is started.
        if (keys == null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        keys = AesCbcWithIntegrity.generateKeyFromPassword(BuildConfig.ENCRYPTION_SECRET,
                                BuildConfig.ENCRYPTION_SALT, 100);
                    } catch (GeneralSecurityException | SecurityException gse) {
                        // On failure the keys stay null, so the next encrypt or decrypt call tries
                        // the derivation again.
                        Log.e(TAG, "createCryptographicKeys", gse);
                        Crashlytics.logException(gse);
                    }
                }
            }).start();
        }
    }

    @Nullable
    public static String encrypt(String value) {
        try {
            if (value != null) {
                if (keys == null) {
                    keys = AesCbcWithIntegrity.generateKeyFromPassword(BuildConfig.ENCRYPTION_SECRET,
                            BuildConfig.ENCRYPTION_SALT, 100);
                }
                AesCbcWithIntegrity.CipherTextIvMac cipherTextIvMac = AesCbcWithIntegrity.encrypt(value,
                        keys);
                // A null input is returned as null, and if a caught exception occurs the input
                // string is returned as given.
                value = cipherTextIvMac.toString();
            }
        } catch (UnsupportedEncodingException | GeneralSecurityException | SecurityException e) {
            Crashlytics.logException(e);
        }
        return value;
    }

    @Nullable
    public static String decrypt(String value) {
        // Stays null for a null input and for any caught exception, such as a string that does not
        // parse or does not decrypt with these keys.
        String decrypted = null;
        try {
            if (value != null) {
                if (keys == null) {
                    keys = AesCbcWithIntegrity.generateKeyFromPassword(BuildConfig.ENCRYPTION_SECRET,
                            BuildConfig.ENCRYPTION_SALT, 100);
                }
                // Parses the string written by encrypt's CipherTextIvMac.toString().
                AesCbcWithIntegrity.CipherTextIvMac cipherTextIvMac = new AesCbcWithIntegrity
                        .CipherTextIvMac(value);
                decrypted = AesCbcWithIntegrity.decryptString(cipherTextIvMac, keys);
            }
        } catch (UnsupportedEncodingException | GeneralSecurityException | IllegalArgumentException
                | SecurityException e) {
        }
        return decrypted;
    }
}
