/*
 * Formats money, dates and phone numbers for display in the app's configured locale, using
 * formatters built once and shared by all callers. formatMoney reconfigures the single shared
 * currency format on each call before formatting, so the symbol and digit count match the current
 * request. java.text formats aren't synchronized, and these shared instances carry state between
 * calls.
 */
package net.cytenix.alphacomm.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Date;

import net.cytenix.alphacomm.BuildConfig;
import net.cytenix.alphacomm.R;

import org.jetbrains.annotations.Contract;

public class ValuesFormatter {

    private static final DateFormat DATE_FORMAT =
            DateFormat.getDateInstance(DateFormat.MEDIUM, BuildConfig.NATIVE_APP_LOCALE);
    private static final DateFormat TIME_FORMAT =
            DateFormat.getTimeInstance(DateFormat.MEDIUM, BuildConfig.NATIVE_APP_LOCALE);
    private static final DecimalFormat MONEY_FORMAT =
            (DecimalFormat) NumberFormat.getCurrencyInstance(BuildConfig.NATIVE_APP_LOCALE);

    @Contract("_,null -> null")
    public static CharSequence formatMoney(@NonNull Context context,
                                           Object value) {
        return formatMoney(context, value, 2);
    }

    @Contract("_,null -> null")
    public static CharSequence formatMoneyInt(@NonNull Context context,
                                              Object value) {
        return formatMoney(context, value, 0);
    }

    /**
     * Equal minimum and maximum fraction digits fix the count: with 2, 12.5 becomes "12.50" plus
     * symbol; with 0, DecimalFormat's half-even rounding turns 12.5 into "12" and 13.5 into "14".
     */
    @Contract("_,null,_ -> null")
    public static CharSequence formatMoney(@NonNull Context context,
                                           Object value,
                                           int fractionalDigits) {
        if (value == null) {
            return null;
        }

        // getDecimalFormatSymbols returns a copy, so the changed symbol takes effect only once set
        // back on the format.
        DecimalFormatSymbols symbols = MONEY_FORMAT.getDecimalFormatSymbols();
        symbols.setCurrencySymbol(BuildConfig.CURRENCY_SYMBOL);
        MONEY_FORMAT.setDecimalFormatSymbols(symbols);
        MONEY_FORMAT.setMaximumFractionDigits(fractionalDigits);
        MONEY_FORMAT.setMinimumFractionDigits(fractionalDigits);
        return MONEY_FORMAT.format(value);
    }

    public static CharSequence formatDate(Date date) {
        return DATE_FORMAT.format(date);
    }

    /**
     * Time comes first, then a space and the date; only the time part is tinted, and the exclusive
     * span bounds keep text inserted at either edge from taking the color.
     */
    public static CharSequence formatDateTime(@NonNull Context context, Date date) {
        String time = TIME_FORMAT.format(date);
        String strDate = DATE_FORMAT.format(date);
        int alphacomcolor = ContextCompat.getColor(context, R.color.alphacom_color);
        SpannableStringBuilder str = new SpannableStringBuilder(time + " " + strDate);
        str.setSpan(new ForegroundColorSpan(alphacomcolor), 0, time.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return str;
    }

    /**
     * For text starting with '+', inserts spaces after the third and seventh characters while
     * editing, so "+491701234" becomes "+49 170 1234"; positions already holding a space are left
     * alone, so repeated calls change nothing.
     */
    public static void formatPhoneNumberCustom(@NonNull Editable text) {
        if (text.length() > 0 && text.charAt(0) == '+') {
            String spaceString = Character.toString(' ');
            char spaceChar = ' ';
            // Length exactly 3 adds the space as soon as a prefix such as "+49" is typed; the
            // second check runs on the already lengthened text, so index 7 accounts for the first
            // inserted space.
            if (text.length() == 3 || (text.length() > 3 && text.charAt(3) != spaceChar)) {
                text.replace(3, 3, spaceString);
            }
            if (text.length() == 7 || (text.length() > 7 && text.charAt(7) != spaceChar)) {
                text.replace(7, 7, spaceString);
            }
        }
    }

    /**
     * Same rules as the Editable variant, returning a new string; text without a leading '+' comes
     * back unchanged.
     */
    public static String formatPhoneNumberCustom(@NonNull String text) {
        if (text.length() > 0 && text.charAt(0) == '+') {
            String spaceString = Character.toString(' ');
            char spaceChar = ' ';
            if (text.length() == 3 || (text.length() > 3 && text.charAt(3) != spaceChar)) {
                text = text.substring(0, 3) + spaceString + text.substring(3);
            }
            if (text.length() == 7 || (text.length() > 7 && text.charAt(7) != spaceChar)) {
                text = text.substring(0, 7) + spaceString + text.substring(7);
            }
        }
        return text;
    }

    // private constructor forces this class to be used statically
    private ValuesFormatter() {
    }
}
