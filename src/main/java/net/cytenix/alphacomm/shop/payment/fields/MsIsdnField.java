/*
 * Phone number input built on FieldInfo's EditText. It formats input with PhoneNumberTextWatcher
 * and prefills the given number, or Constants.PHONE_NUMBER on debug devices. Validation uses
 * ValuesValidator.validateMobilePhone, and a null result shows an error that names the country
 * code "DE".
 */
package net.cytenix.alphacomm.shop.payment.fields;

import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.widget.EditText;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.shop.payment.fields.base.FieldInfo;
import net.cytenix.alphacomm.utils.Constants;
import net.cytenix.alphacomm.utils.DebugUtils;
import net.cytenix.alphacomm.utils.PhoneNumberTextWatcher;
import net.cytenix.alphacomm.utils.ValuesValidator;

public class MsIsdnField extends FieldInfo<EditText> {

    public MsIsdnField(String id, ViewGroup container, int viewId, @NonNull String phoneNumber) {
        super(id, container, viewId);
        // The watcher is added before the text is set so that the prefilled number is formatted
        // too.
        getView().addTextChangedListener(new PhoneNumberTextWatcher(getView()));
        getView().setText(phoneNumber);

        // On debug devices the constant overwrites the number passed in.
        if (DebugUtils.isDebugDevice(container.getContext())) {
            getView().setText(Constants.PHONE_NUMBER);
        }
    }

    @Override
    public boolean validate() {
        // Only the null check is used; the returned number is not stored or returned.
        String phoneNumberOrNull = ValuesValidator.validateMobilePhone(getValue());

        boolean isValid = phoneNumberOrNull != null;

        if (!isValid) {
            String appCountryCode = "DE";
            String errorMessage = getString(R.string.incorrect_phone, appCountryCode);
            getView().setError(errorMessage);
        }
        return isValid;
    }

    @Override
    public String getValue() {
        // Returns the displayed text as formatted by the watcher.
        return getView().getText().toString();
    }

}
