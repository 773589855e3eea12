package net.cytenix.alphacomm.shop.payment.fields.base;

import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.network.dto.BankDto;
import net.cytenix.alphacomm.shop.payment.fields.BankField;
import net.cytenix.alphacomm.shop.payment.fields.MsIsdnField;

/**
 * The payment-method field ids the app has inputs for, and the views in f_payment_method_fields
 * that hold them.
 */
public class FieldsIds {

    public static final String MSISDN = "msisdn";
    public static final String COUNTRY_CODE = "countrycode";
    public static final String BANK = "bank";

    /**
     * Null for an id the app has no input for, and for "bank" without banks.
     */
    @Nullable
    public static FieldInfo<? extends View> createPaymentMethodField(String id, ViewGroup parent,
                                                                    @Nullable BankDto[] banks, Order order) {
        switch (id) {
            case MSISDN:
                return new MsIsdnField(id, parent, R.id.field_msisdn,
                        order.getPhoneNumber() != null ? order.getPhoneNumber() : "");
            case COUNTRY_CODE:
                return new SpinnerField(id, parent, R.id.field_country);
            case BANK:
                return banks != null ? new BankField(id, parent, R.id.field_bank, banks) : null;
            default:
                return null;
        }
    }

    private FieldsIds() {
    }
}
