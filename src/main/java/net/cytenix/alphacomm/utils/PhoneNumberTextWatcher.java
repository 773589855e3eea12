package net.cytenix.alphacomm.utils;

import android.text.Editable;
import android.widget.EditText;
import android.widget.TextView;

import net.cytenix.alphacomm.utils.stub.TextWatcherStub;

/**
 * Spaces a phone number as it is shown ("+49 170 1234567"), in text views and, where
 * Constants says so, in inputs.
 */
public class PhoneNumberTextWatcher extends TextWatcherStub {

    private final boolean mFormat;

    public PhoneNumberTextWatcher(TextView view) {
        mFormat = Constants.CUSTOM_PHONE_NUMBER_FORMATTING && (view instanceof EditText
                ? Constants.WITH_PHONE_FORMATTING_EDIT_TEXT : Constants.WITH_PHONE_FORMATTING_TEXT_VIEW);
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mFormat) {
            ValuesFormatter.formatPhoneNumberCustom(s);
        }
    }
}
