/*
 * Country picker field that fills a Spinner with a CountriesAdapter, preselects the adapter's
 * chosen index when it is non-negative, and reports the selected Locale's country code as its
 * value.
 */
package net.cytenix.alphacomm.shop.payment.fields.base;

import android.support.annotation.IdRes;
import android.view.ViewGroup;
import android.widget.Spinner;

import java.util.Locale;

import net.cytenix.alphacomm.BuildConfig;
import net.cytenix.alphacomm.shop.payment.CountriesAdapter;

public class SpinnerField extends FieldInfo<Spinner> {

    public SpinnerField(String id, ViewGroup container, @IdRes int viewId) {
        super(id, container, viewId);
        CountriesAdapter adapter = new CountriesAdapter(container.getContext(), BuildConfig.APP_LOCALE, Locale.getDefault());
        adapter.setHasRadioButton(false);
        getView().setAdapter(adapter);
        if (adapter.getSelectedIndex() >= 0) {
            getView().setSelection(adapter.getSelectedIndex());
        }
    }

    @Override
    public boolean validate() {

        // A Spinner reports -1 when nothing is selected, so this fails only then.
        return getView().getSelectedItemPosition() >= 0;
    }

    @Override
    public String getValue() {
        // Relies on validate having passed, as writeValue ensures before calling this.
        int index = getView().getSelectedItemPosition();
        return ((Locale) getView().getAdapter().getItem(index)).getCountry();
    }

}
