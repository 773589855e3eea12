/*
 * Lists every ISO country as a locale with only a country set, named and sorted in the app locale,
 * and hands the list to SingleChoiceAdapter. The constructor then selects the entry whose country
 * code equals that of the given default locale, and titles use the same app-locale names.
 */
package net.cytenix.alphacomm.shop.payment;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.cytenix.alphacomm.view.SingleChoiceAdapter;

/**
 * All countries, named and sorted in the app's language. The country of the default locale is
 * selected.
 */
public class CountriesAdapter extends SingleChoiceAdapter<Locale> {

    private final Locale mAppLocale;

    public CountriesAdapter(Context context, @NonNull Locale appLocale, @NonNull Locale defaultLocale) {
        super(context, countries(appLocale));
        mAppLocale = appLocale;
        // Country codes are unique, so at most one entry is selected; with no match the selection
        // is left unchanged.
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).getCountry().equals(defaultLocale.getCountry())) {
                setSelectedIndex(i);
            }
        }
    }

    private static List<Locale> countries(final Locale appLocale) {
        List<Locale> countries = new ArrayList<>();
        for (String country : Locale.getISOCountries()) {
            // An empty language keeps only the country, which is all the display name and the
            // comparison use.
            countries.add(new Locale("", country));
        }
        Collections.sort(countries, new Comparator<Locale>() {
            @Override
            public int compare(Locale first, Locale second) {
                // Plain String.compareTo orders by character codes, not by language rules, so a
                // name starting with an accented letter sorts after every name starting with "Z".
                return first.getDisplayCountry(appLocale).compareTo(second.getDisplayCountry(appLocale));
            }
        });
        return countries;
    }

    @Override
    protected String getDisplayTitle(Locale locale) {
        return locale.getDisplayCountry(mAppLocale);
    }
}
