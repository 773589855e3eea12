/*
 * Validates user input: phone numbers through libphonenumber, emails by pattern, and password
 * fields by non-emptiness. The phone validators return a normalized "+<country code><national
 * number>" string or null, so one call both checks and normalizes. Both reject input with fewer
 * than nine digits before parsing.
 */
package net.cytenix.alphacomm.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Patterns;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.cytenix.alphacomm.BuildConfig;

/**
 * Use the <code>ValuesValidator</code> class to validate values.
 */
public class ValuesValidator {

    private static final String TAG = ValuesValidator.class.getSimpleName();
    private static final Pattern EMAIL_PATTERN = Pattern
            .compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+"
                    + "(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");

    @Nullable
    public static String validateMobilePhone(String phoneNumber) {
        // Numbers without a country prefix are read as German, and the result must also belong to
        // the country of the configured app locale.
        return validateMobilePhone(phoneNumber, "DE", BuildConfig.APP_LOCALE);
    }

    @Nullable
    private static String validateMobilePhone(@NonNull String phoneNumber,
                                              String localeCode,
                                              Locale desiredLocale) {
        // Digits are counted after stripping separators, so "0170 12" (six digits) is rejected
        // without parsing.
        if (Utils.replaceAllNonDigit(phoneNumber).length() < 9) {
            return null;
        }
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        String valid = null;
        try {
            // For a region the library doesn't know this returns 0, which no parsed number's
            // country code equals, so every input is then rejected.
            int expectedCountryCode = phoneUtil.getCountryCodeForRegion(desiredLocale.getCountry());
            Phonenumber.PhoneNumber parsedNumber = phoneUtil.parse(phoneNumber, localeCode);
            // E.g. "0170 1234567" with region DE parses to country code 49 and national number
            // 1701234567; if valid and the app locale's country is DE, the result is
            // "+491701234567".
            if (parsedNumber != null && phoneUtil.isValidNumber(parsedNumber) &&
                    expectedCountryCode == parsedNumber.getCountryCode()) {
                valid = "+" + parsedNumber.getCountryCode() + parsedNumber.getNationalNumber();
            }
        } catch (NumberParseException ex) {
            CLogger.d(TAG, "Invalid phone number: " + phoneNumber + ", localeCode:" + localeCode +
                    ", desiredLocale:" + desiredLocale + ". ERROR:" + ex.getMessage());
        }
        return valid;
    }

    @Nullable
    private static String validateInternationalMobilePhone(@NonNull String phoneNumber) {
        // Requires an explicit "+" or "00" prefix; the default locale's country is the parsing
        // region, and no country restriction applies afterwards.
        if (Utils.replaceAllNonDigit(phoneNumber).length() < 9 ||
                !(phoneNumber.startsWith("+")
                        || phoneNumber.startsWith("00"))) {
            return null;
        }
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        String valid = null;
        try {
            Phonenumber.PhoneNumber parsedNumber = phoneUtil.parse(phoneNumber, Locale.getDefault().getCountry());
            if (parsedNumber != null && phoneUtil.isValidNumber(parsedNumber)) {
                valid = "+" + parsedNumber.getCountryCode() + parsedNumber.getNationalNumber();
            }
        } catch (NumberParseException ex) {
            CLogger.d(TAG, "Invalid international phone number: " + phoneNumber);
        }
        return valid;
    }

    public static boolean isEmailValid_old(@NonNull String email) {
        Matcher matcher = EMAIL_PATTERN.matcher(email);
        return matcher.matches();
    }

    public static boolean isEmailValid(@NonNull String email) {
        Matcher matcher = Patterns.EMAIL_ADDRESS.matcher(email.trim());
        return matcher.matches();
    }

    public static boolean isPasswordValid(@NonNull CharSequence password) {
        // Any non-empty value passes; there are no length or character rules.
        return !TextUtils.isEmpty(password);
    }

    public static boolean isForgotPasswordCodeValid(@NonNull CharSequence passwordCode) {
        return !TextUtils.isEmpty(passwordCode);
    }

    // checks to see if the string is composed of only digits
    public static boolean isAllDigits(String receiverPhone) {
        // An empty string yields true, and Character.isDigit also accepts non-ASCII digits such as
        // Arabic-Indic ones.
        boolean isDigits;
        for (int i = 0; i < receiverPhone.length(); i++) {
            char c = receiverPhone.charAt(i);
            if (!(Character.isDigit(c))) {
                isDigits = false;
                return isDigits;
            }
        }
        isDigits = true;
        return isDigits;
    }

    private ValuesValidator() {
    }
}
