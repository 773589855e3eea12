/*
 * Fills a spinner with the given banks through a stock ArrayAdapter, which shows each bank by its
 * toString(); the id of the selected bank is the field's value.
 */
package net.cytenix.alphacomm.shop.payment.fields;

import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import net.cytenix.alphacomm.network.dto.BankDto;
import net.cytenix.alphacomm.shop.payment.fields.base.FieldInfo;

/**
 * The iDEAL bank to pay with; its value is the bank's id.
 */
public class BankField extends FieldInfo<Spinner> {

    public BankField(String id, ViewGroup container, @IdRes int viewId, @NonNull BankDto[] banks) {
        super(id, container, viewId);
        ArrayAdapter<BankDto> adapter = new ArrayAdapter<>(container.getContext(),
                android.R.layout.simple_spinner_item, banks);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        getView().setAdapter(adapter);
    }

    @Override
    public boolean validate() {
        // An empty bank array leaves the spinner with no selection, which is position -1
        // (AdapterView.INVALID_POSITION), so validation fails.
        return getView().getSelectedItemPosition() >= 0;
    }

    @Override
    public String getValue() {
        // Call this only after validate() succeeded, because with no selection getSelectedItem()
        // returns null.
        return ((BankDto) getView().getSelectedItem()).getId();
    }
}
