/*
 * Static helpers shared across the app: money and digit conversions, hashing, device and locale
 * identifiers, reading Bundle and URL values, and Android share flows. Most methods stand alone.
 * getCurrencySymbolPosition goes through ValuesFormatter and so rewrites its shared money format.
 * shareImage chains decodeBase64ToBitmap, saveBitmapToFile and a FileProvider URI before opening a
 * chooser. Failures while parsing URLs or numbers, or while writing files, are logged and turned
 * into null or a silent return instead of being thrown.
 */
package net.cytenix.alphacomm.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Locale;

import net.cytenix.alphacomm.BuildConfig;
import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.view.AdditionalTextSpan;

public class Utils {

    private static final String TAG = Utils.class.getSimpleName();
    private static final BigDecimal HUNDRED = new BigDecimal("100");

    @NonNull
    public static BigDecimal amountToPrice(@NonNull BigDecimal amount) {
        // DECIMAL32 keeps seven significant digits with half-even rounding, so 1999 gives 19.99
        // but 123456789 gives 1234568 rather than 1234567.89.
        return amount.divide(HUNDRED, MathContext.DECIMAL32);
    }

    public static String replaceAllNonDigit(@NonNull CharSequence input) {
        // Strips every non-digit, e.g. "+49 (170) 12" becomes "4917012".
        return input.toString().replaceAll("[^\\d]", "");
    }

    public static String replaceAllNonDigitExceptPlus(@NonNull CharSequence input) {
        // A leading plus is kept only when more characters follow it, so "+" alone yields an empty
        // string while "+49 170" yields "+49170".
        boolean hasPlus = input.length() > 1 && input.charAt(0) == '+';
        String replaced = input.toString().replaceAll("[^\\d]", "");
        return hasPlus ? '+' + replaced : replaced;
    }

    @NonNull
    private static String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte aData : data) {
            // The unsigned shift and the mask drop the sign bits a negative byte gains when
            // promoted to int, so (byte) 0xA5 gives 10 here, written as 'a'.
            int halfByte = (aData >>> 4) & 0x0F;
            int twoHalfs = 0;
            // The body runs twice: first for the high nibble set above, then for the low nibble
            // loaded at the end of the first pass.
            do {
                buf.append(0 <= halfByte && halfByte <= 9 ? (char) ('0' + halfByte) : (char) ('a' + (halfByte - 10)));
                halfByte = aData & 0x0F;
            } while (twoHalfs++ < 1);
        }
        return buf.toString();
    }

    @NonNull
    public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        // ISO-8859-1 encodes each char as one byte, so text.length() equals the number of bytes
        // hashed.
        md.update(text.getBytes("iso-8859-1"), 0, text.length());
        byte[] sha1hash = md.digest();
        return convertToHex(sha1hash);
    }

    /**
     * Prefers the installation id and falls back to the system ANDROID_ID when that is null;
     * either value is cut to its first 16 characters.
     */
    public static String getUid(Context context) {
        String id;
        String installUID = Installation.id(context);
        if (installUID != null) {
            if (installUID.length() > 16) {
                id = installUID.substring(0, 16);
            } else {
                id = installUID;
            }
        } else {
            String androidID = Settings.Secure.getString(
                    context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            if (androidID.length() > 16) {
                id = androidID.substring(0, 16);
            } else {
                id = androidID;
            }
        }
        return id;
    }

    @NonNull
    public static String getUserAgent() {
        return ("Android-") + Build.VERSION.RELEASE;
    }

    public static boolean isInteger(String input) {
        return isInteger(input, 10);
    }

    /**
     * Accepts an optional leading minus followed by characters that are all digits in the given
     * radix: "-12" passes, and with radix 16 so does "ff", while "", "-", "+5" and "1-2" fail.
     * Length isn't bounded, so passing doesn't mean the value fits in an int or long.
     */
    public static boolean isInteger(String input, int radix) {
        if (input.isEmpty()) {
            return false;
        }
        for (int i = 0; i < input.length(); i++) {
            if (i == 0 && input.charAt(i) == '-') {
                if (input.length() == 1) {
                    return false;
                } else {
                    continue;
                }
            }
            if (Character.digit(input.charAt(i), radix) < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * asSubclass throws ClassCastException when parent isn't assignable from classToCheck, so a
     * class counts as its own subclass and implemented interfaces count as parents.
     */
    public static boolean isSubclass(@NonNull Class<?> classToCheck, @NonNull Class<?> parent) {
        boolean subclass;
        try {
            classToCheck.asSubclass(parent);
            subclass = true;
        } catch (ClassCastException e) {
            CLogger.v(TAG, classToCheck + " is not a subcalss of " + parent);
            subclass = false;
        }
        return subclass;
    }

    public static String getPhoneLocaleCapitals() {
        Locale current = Locale.getDefault();
        // Returns only the language code uppercased, e.g. "DE" for a German default locale,
        // without the country.
        return current.getLanguage().toUpperCase();
    }

    public static String getDeviceLocale() {
        Locale current = Locale.getDefault();
        return current.toString();
    }

    public static boolean isNetworkConnected(Context appContext) {
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports true whenever the system returns active network info, without further checks on
        // that network.
        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Returns null when the key is absent; otherwise copies into a new array of the requested
     * array type, which throws ArrayStoreException if an element doesn't fit that type.
     */
    public static <T> T[] readParcelableArray(@NonNull Bundle source, @NonNull String key, Class<T[]> classOfT) {
        T[] result = null;
        Parcelable[] array = source.getParcelableArray(key);
        if (array != null) {
            result = Arrays.copyOf(array, array.length, classOfT);
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Serializable> T getSerializable(@NonNull Bundle source,
                                                             @NonNull String key) {
        // The cast is unchecked, so a value of another type surfaces as ClassCastException where
        // the caller assigns the result.
        return (T) source.getSerializable(key);
    }

    public static AdditionalTextSpan.Position getCurrencySymbolPosition(@NonNull Context context) {
        // Formats 100 with no fraction digits and checks where the configured symbol lands: "€100"
        // gives LEFT, "100 €" gives RIGHT.
        String formattedHundred = ValuesFormatter.formatMoneyInt(context, HUNDRED).toString();
        if (formattedHundred.startsWith(BuildConfig.CURRENCY_SYMBOL)) {
            return AdditionalTextSpan.Position.LEFT;
        }
        return AdditionalTextSpan.Position.RIGHT;
    }

    @Nullable
    public static String getUrlParameterString(@NonNull String urlString,
                                               @NonNull String parameterName) {
        String parameter = null;
        try {
            Uri uri = Uri.parse(urlString);
            // getQueryParameter throws UnsupportedOperationException for non-hierarchical URIs
            // such as "mailto:x"; that case is logged and yields null, as does a missing
            // parameter.
            parameter = uri.getQueryParameter(parameterName);
        } catch (UnsupportedOperationException ex) {
            CLogger.logStackTrace(ex);
        }
        return parameter;
    }

    @Nullable
    public static Long getUrlParameterLong(@NonNull String urlString,
                                           @NonNull String parameterName) {
        Long parameterValue = null;
        // A missing parameter stays null; a value like "12a" fails parsing, is logged and also
        // yields null.
        String parameterText = getUrlParameterString(urlString, parameterName);
        if (parameterText != null) {
            try {
                parameterValue = Long.parseLong(parameterText);
            } catch (NumberFormatException ex) {
                CLogger.logStackTrace(ex);
            }
        }
        return parameterValue;
    }

    public static boolean isDirectOrder(@NonNull Order order) {
        // Case-sensitive substring test, so "direct_mail" counts but "Direct" does not; null or
        // empty delivery gives false.
        return !TextUtils.isEmpty(order.getDelivery()) && order.getDelivery().contains("direct");
    }

    public static String getTopupNumber(String topupCode) {
        String topupNumber = BuildConfig.TOP_UP_CODE;

        // The template's special characters go through Uri.encode ('#' becomes %23) before CODE is
        // substituted, so the top-up code itself is inserted unencoded.
        topupNumber = topupNumber.replace("*", Uri.encode("*"));
        topupNumber = topupNumber.replace("#", Uri.encode("#"));
        return topupNumber.replace("CODE", topupCode);
    }

    public static Bitmap decodeBase64ToBitmap(String imageString) {
        // Base64.decode throws IllegalArgumentException on malformed input, and decodeByteArray
        // returns null when the bytes aren't a decodable image.
        byte[] decodedString = Base64.decode(imageString, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }

    public static void shareMessage(@NonNull Activity activity, @NonNull String title,
                                    @Nullable String email, @NonNull String message) {
        ShareCompat.IntentBuilder shareCompat = ShareCompat.IntentBuilder.from(activity);
        shareCompat.setType("text/plain");
        shareCompat.setChooserTitle(title);
        if (!TextUtils.isEmpty(email)) {
            shareCompat.addEmailTo(email);
        }
        shareCompat.setSubject(activity.getString(R.string.app_name));
        shareCompat.setText(message);
        shareCompat.startChooser();
    }

    public static void shareImage(@NonNull Activity activity, @NonNull String title,
                                  @Nullable String email, @NonNull String imageString) {
        Bitmap bitmap = decodeBase64ToBitmap(imageString);
        // Fixed name in the app's private files directory, so each share overwrites the previous
        // image.
        File giftFile = new File(activity.getFilesDir(), "gift.jpeg");
        saveBitmapToFile(bitmap, giftFile, 100);
        // Only the JPEG file on disk is shared, so the bitmap's memory can be released here.
        bitmap.recycle();
        // The authority must match a FileProvider declared for this app whose paths include the
        // files directory, otherwise getUriForFile throws IllegalArgumentException.
        Uri giftUri = FileProvider.getUriForFile(activity,
                "net.cytenix.alphacomm.vodafone_de.fileprovider",
                giftFile);
        ShareCompat.IntentBuilder shareCompat = ShareCompat.IntentBuilder.from(activity).setStream(giftUri);
        // As in shareMessage(), the recipient is added only when an email is given.
        if (!TextUtils.isEmpty(email)) {
            shareCompat.addEmailTo(email);
        }
        // The URI is also set as data and the read-grant flag added so the chosen app may open the
        // content URI, which it couldn't read from the private directory otherwise.
        Intent shareIntent = shareCompat.getIntent()
                .setData(giftUri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(shareIntent, title));
    }

    /**
     * Quality is the JPEG 0–100 setting; any failure while opening or compressing is printed and
     * swallowed, so callers get no signal when the file wasn't written.
     */
    private static void saveBitmapToFile(@NonNull Bitmap bitmap, @NonNull File file, int quality) {
        FileOutputStream fos = null;
        try {
            try {
                fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            // A null stream here means opening the file failed; otherwise the stream is closed
            // even after a failed compress.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // private constructor forces this class to be used statically
    private Utils() {
    }

}
