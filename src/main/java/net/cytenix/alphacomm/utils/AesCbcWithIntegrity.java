/*
 * Static helpers for encrypting text. generateKeyFromPassword turns a password, salt and iteration
 * count into a pair of keys. encrypt makes a random IV, encrypts UTF-8 text with AES-CBC and
 * computes an HMAC over the IV and the cipher text, and decryptString checks that MAC before it
 * decrypts. CipherTextIvMac carries the three byte arrays and turns them into a colon-separated
 * Base64 string and back, so toString output can be stored and parsed again by its string
 * constructor. Decryption works only with keys derived from the same password, salt and iteration
 * count as for encryption.
 */
package net.cytenix.alphacomm.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-CBC encryption with an HMAC-SHA256 over IV and cipher text, so altered or foreign data is
 * refused on decryption. Both keys are derived from a password and salt with PBKDF2.
 */
public class AesCbcWithIntegrity {

    private static final String CIPHER_TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String HMAC_ALGORITHM = "HmacSHA256";
    /**
     * Together with the HMAC key this asks PBKDF2 for 128 + 256 = 384 bits, which is 48 bytes.
     */
    private static final int AES_KEY_LENGTH_BITS = 128;
    private static final int HMAC_KEY_LENGTH_BITS = 256;
    /**
     * This is the AES block size; CBC needs an IV of exactly one block.
     */
    private static final int IV_LENGTH_BYTES = 16;

    /**
     * The cipher key and the integrity key are cut from one PBKDF2 output.
     */
    public static SecretKeys generateKeyFromPassword(String password, String salt, int iterations)
            throws GeneralSecurityException {
        // salt.getBytes() encodes the salt in the platform default charset.
        PBEKeySpec keySpec = new PBEKeySpec(password.toCharArray(), salt.getBytes(),
                iterations, AES_KEY_LENGTH_BITS + HMAC_KEY_LENGTH_BITS);
        byte[] keyBytes = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(keySpec).getEncoded();
        // Bytes 0 to 15 become the AES key, and bytes 16 to 47 the HMAC key.
        byte[] confidentialityKey = Arrays.copyOfRange(keyBytes, 0, AES_KEY_LENGTH_BITS / 8);
        byte[] integrityKey = Arrays.copyOfRange(keyBytes, AES_KEY_LENGTH_BITS / 8, keyBytes.length);
        return new SecretKeys(new SecretKeySpec(confidentialityKey, "AES"),
                new SecretKeySpec(integrityKey, HMAC_ALGORITHM));
    }

    public static CipherTextIvMac encrypt(String plaintext, SecretKeys secretKeys)
            throws UnsupportedEncodingException, GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH_BYTES];
        // A fresh random IV on each call makes the same text under the same keys give different
        // output.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, secretKeys.mConfidentialityKey, new IvParameterSpec(iv));
        byte[] cipherText = cipher.doFinal(plaintext.getBytes("UTF-8"));
        // The MAC covers the IV followed by the cipher text, so changing either one makes
        // decryptString refuse the data.
        return new CipherTextIvMac(cipherText, iv, mac(iv, cipherText, secretKeys));
    }

    /**
     * Throws GeneralSecurityException when the MAC does not match.
     */
    public static String decryptString(CipherTextIvMac civ, SecretKeys secretKeys)
            throws UnsupportedEncodingException, GeneralSecurityException {
        // The MAC is checked before any decryption, so a changed IV or cipher text never reaches
        // the cipher.
        if (!MessageDigest.isEqual(mac(civ.mIv, civ.mCipherText, secretKeys), civ.mMac)) {
            throw new GeneralSecurityException("MAC check failed");
        }
        Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, secretKeys.mConfidentialityKey, new IvParameterSpec(civ.mIv));
        // doFinal removes the PKCS5 padding; bad padding throws a BadPaddingException, which is a
        // GeneralSecurityException.
        return new String(cipher.doFinal(civ.mCipherText), "UTF-8");
    }

    private static byte[] mac(byte[] iv, byte[] cipherText, SecretKeys secretKeys) throws GeneralSecurityException {
        Mac mac = Mac.getInstance(HMAC_ALGORITHM);
        mac.init(secretKeys.mIntegrityKey);
        // The IV is fed first and the cipher text second, the same order for encryption and for
        // the check.
        mac.update(iv);
        return mac.doFinal(cipherText);
    }

    /**
     * The keys are private and read only by the outer class; outside the package an instance comes
     * only from generateKeyFromPassword.
     */
    public static class SecretKeys {
        private final SecretKeySpec mConfidentialityKey;
        private final SecretKeySpec mIntegrityKey;

        SecretKeys(SecretKeySpec confidentialityKey, SecretKeySpec integrityKey) {
            mConfidentialityKey = confidentialityKey;
            mIntegrityKey = integrityKey;
        }
    }

    /**
     * Cipher text, IV and MAC, stored as "iv:mac:cipherText" in Base64.
     */
    public static class CipherTextIvMac {
        private final byte[] mCipherText;
        private final byte[] mIv;
        private final byte[] mMac;

        CipherTextIvMac(byte[] cipherText, byte[] iv, byte[] mac) {
            mCipherText = cipherText;
            mIv = iv;
            mMac = mac;
        }

        /**
         * Throws IllegalArgumentException for a string not made by toString().
         */
        public CipherTextIvMac(String base64IvAndCiphertext) {
            // The Base64 alphabet has no colon, so a string made by toString splits into exactly
            // three parts. With PKCS5 padding the cipher text is at least one block long, so the
            // last part is never empty.
            String[] parts = base64IvAndCiphertext.split(":");
            if (parts.length != 3) {
                throw new IllegalArgumentException("Cannot parse iv:mac:cipherText");
            }
            // Base64.decode throws IllegalArgumentException for input that is not valid Base64.
            mIv = Base64.decode(parts[0], Base64.NO_WRAP);
            mMac = Base64.decode(parts[1], Base64.NO_WRAP);
            mCipherText = Base64.decode(parts[2], Base64.NO_WRAP);
        }

        @Override
        public String toString() {
            // The order iv, mac, cipherText must match the indices read by the string constructor.
            return Base64.encodeToString(mIv, Base64.NO_WRAP) + ":"
                    + Base64.encodeToString(mMac, Base64.NO_WRAP) + ":"
                    + Base64.encodeToString(mCipherText, Base64.NO_WRAP);
        }
    }

    private AesCbcWithIntegrity() {
    }
}
