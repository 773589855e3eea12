/*
 * Maps payment method identifier strings to icons and display titles, and drives the checkout step
 * after the user picks a method. paymentMethodSelected tracks the choice. For an authorized user
 * picking PayPal, it fetches or creates a stored PayPal entry and goes straight to the order
 * overview. In every other case it asks the server which fields the method needs, and based on the
 * answer opens the overview, a stored credit card step, an iDEAL bank list, or a field-entry
 * fragment. Both showOrderOverviewFragment overloads attach the parameters to the Order before
 * showing OrderDetailsFragment.
 */
package net.cytenix.alphacomm.utils;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.network.dto.BanksDto;
import net.cytenix.alphacomm.network.dto.PaymentMethodDto;
import net.cytenix.alphacomm.network.dto.PaymentMethodFields;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.network.utils.ErrorInfo;
import net.cytenix.alphacomm.settings.payment.OnCreditCardSelectedListener;
import net.cytenix.alphacomm.settings.payment.OnPayPalSelectedListener;
import net.cytenix.alphacomm.settings.payment.PaymentSettingsUtils;
import net.cytenix.alphacomm.shop.payment.OrderDetailsFragment;
import net.cytenix.alphacomm.shop.payment.PaymentMethodFieldsFragment;
import net.cytenix.alphacomm.shop.payment.fields.base.FieldsIds;

public class PaymentMethodUtils {
    public static final String PAYPAL = "paypal";
    public static final String SEPA = "sepa-direct-debit";
    public static final String CREDITCARD = "creditcard";
    public static final String CREDITCARD_DE = "creditcard-de";
    public static final String CREDITCARD_CS2 = "creditcard-cs2";
    public static final String BANK_TRANSFER = "banktransfer";
    public static final String GIROPAY = "giropay";
    public static final String SOFORT = "sofort";
    public static final String IDEAL = "ideal";
    public static final String ONLINE_UEBERWEISUNG = "onlineueberweisung";
    public static final String MAESTRO = "maestro";
    public static final String BANCONTACT = "bancontact";
    public static final String BANCONTACT2 = "bancontact2";
    public static final String MASTER_PASS = "master-pass";
    /**
     * Used as the parameter key that carries the stored PayPal id into the order overview.
     */
    private static final String JSON_PAY_PAL_ID = "paypalId";

    @DrawableRes
    public static int drawableIdByPaymentMethod(String name) {
        // Lower-casing with Locale.US makes the match case-insensitive without locale-specific
        // letter rules, so "PayPal" matches PAYPAL; a null name throws NullPointerException.
        switch (name.toLowerCase(Locale.US)) {
            case PAYPAL:
                return R.drawable.payment_paypal;
            case SOFORT:
                return R.drawable.payment_sofort;
            case CREDITCARD:
            case CREDITCARD_DE:
            case CREDITCARD_CS2:
                return R.drawable.payment_creditcard;
            case BANK_TRANSFER:
                return R.drawable.payment_uberweisung;
            case ONLINE_UEBERWEISUNG:
                return R.drawable.payment_online_uberweisung;
            case IDEAL:
                return R.drawable.payment_ideal;
            case MAESTRO:
                return R.drawable.payment_maestro;
            case BANCONTACT:
            case BANCONTACT2:
                return R.drawable.payment_bancontact;
            case MASTER_PASS:
                return R.drawable.payment_masterpass;
            case SEPA:
                return R.drawable.payment_sepa;
            case GIROPAY:
                return R.drawable.payment_giropay;
            default:
                // -1 marks an unknown method, so callers must check for it before using the value
                // as a drawable.
                return -1;
        }
    }

    public static String getPaymentMethodTitle(@NonNull Context context,
                                               @NonNull PaymentMethodDto paymentMethodDto) {
        return getPaymentMethodTitle(context, paymentMethodDto.getName());
    }

    /**
     * Falls back to the raw identifier when no string resource matches; for example,
     * "unknown-method" is returned unchanged.
     */
    public static String getPaymentMethodTitle(@NonNull Context ctx, @NonNull String payMethod) {
        // This lookup matches case-sensitively, unlike drawableIdByPaymentMethod, so "PayPal"
        // finds an icon but gets back "PayPal" as its title.
        int res = getPaymentMethodTitleId(payMethod);
        // Treats the -1 "not found" value, or any non-positive id, as missing.
        if (res > 0) {
            return ctx.getString(res);
        } else {
            return payMethod;
        }
    }

    public static String getPaymentMethodTitleWithPrice(@NonNull Context context,
                                                        @NonNull PaymentMethodDto paymentMethodDto) {
        String title = getPaymentMethodTitle(context, paymentMethodDto);
        // Rounds the cost to two decimals, half up, before formatting; for example, 1.005 becomes
        // 1.01 and 0.5 becomes 0.50.
        BigDecimal scaledPrice = paymentMethodDto.getCost().setScale(2, RoundingMode.HALF_UP);
        // Produces the title followed by the formatted price in parentheses, for example "title
        // (price)".
        return title + " (" + ValuesFormatter.formatMoney(context, scaledPrice) + ")";
    }

    @Deprecated
    public static PaymentMethodDto[] getAutoPopupPaymentMethods() {
        PaymentMethodDto creditCard = new PaymentMethodDto(true, BigDecimal.ZERO, CREDITCARD_CS2);
        PaymentMethodDto paypal = new PaymentMethodDto(true, BigDecimal.ZERO, PAYPAL);
        PaymentMethodDto sepa = new PaymentMethodDto(true, BigDecimal.ZERO, SEPA);
        return new PaymentMethodDto[]{creditCard, paypal};
    }

    @StringRes
    private static int getPaymentMethodTitleId(@NonNull String name) {
        switch (name) {
            case PAYPAL:
                return R.string.payment_method_paypal;
            case SOFORT:
                return R.string.payment_method_sofort;
            // The three credit card identifiers fall through to one shared title.
            case CREDITCARD://all cases are intendent
            case CREDITCARD_CS2:
            case CREDITCARD_DE:
                return R.string.payment_method_creditcard;
            case BANK_TRANSFER:
                return R.string.payment_method_manual;
            case ONLINE_UEBERWEISUNG:
                return R.string.payment_method_onlineueberweisung;
            case IDEAL:
                return R.string.payment_method_ideal;
            case MAESTRO:
                return R.string.payment_method_maestro;
            case BANCONTACT:
            case BANCONTACT2:
                return R.string.payment_method_bancontact;
            case MASTER_PASS:
                return R.string.payment_method_masterpass;
            case SEPA:
                return R.string.payment_method_sepa;
            case GIROPAY:
                return R.string.payment_method_giropay;
            default:
                return -1;
        }
    }

    public static void paymentMethodSelected(@NonNull final BaseFragment baseFragment,
                                             @NonNull final Order order) {

        PaymentMethodDto paymentMethodDto = order.getPaymentMethod();
        // Tracking runs before any branching, so every selection is recorded even if a later
        // request fails.
        baseFragment.trackEvent("payment_method", paymentMethodDto.getName());

        // Only authorized users can take the stored-method shortcut; everyone else goes to the
        // fields request below.
        if (Singletons.getAuthManager().isAuthorized()) {
            switch (paymentMethodDto.getName()) {
                case PaymentMethodUtils.CREDITCARD:
                    // Leaves the switch and goes on to the fields request, the same as any
                    // unmatched name.
                    break;
                case PaymentMethodUtils.PAYPAL:
                    PaymentSettingsUtils.getOrCreatePayPal(baseFragment,
                            new OnPayPalSelectedListener() {
                                @Override
                                public void onSelected(long id) {
                                    // The callback can arrive after the activity has started
                                    // finishing; returning here avoids a fragment transaction on
                                    // it.
                                    if (baseFragment.isActivityFinishing()) {
                                        return;
                                    }
                                    // The overview receives one parameter, the PayPal id under the
                                    // "paypalId" key.
                                    showOrderOverviewFragment(baseFragment, order, JSON_PAY_PAL_ID, id);
                                }
                            });
                    // Returns so that the fields request below is not sent as well.
                    return;
            }
        }

        // Asks the server which input fields this method needs; the listener is bound to the
        // fragment.
        baseFragment.executeRequest().getFieldsForPaymentMethod(order
                .getPaymentMethod().getName(), new FragmentResultListener<PaymentMethodFields>
                (baseFragment) {
            @Override
            public void onSuccess(@NonNull final PaymentMethodFields paymentMethodFields) {
                // The response can arrive after the fragment is detached; in that case nothing is
                // shown.
                if (!baseFragment.isAdded()) {
                    return;
                }
                final String[] fields = paymentMethodFields.getFields();
                // With no fields, or only the MSISDN field, no input is collected here and the
                // overview opens with empty parameters.
                if (fields.length == 0 || (fields.length == 1 && fields[0].equals(FieldsIds.MSISDN))) {
                    Map<String, String> params = new HashMap<>(1);
                    showOrderOverviewFragment(baseFragment, params, order);
                } else {
                    // A single "aliasId" field means a stored credit card is used: its id goes
                    // into the overview as {"aliasId": id}.
                    if (fields.length == 1 && fields[0].equals("aliasId")) {
                        PaymentSettingsUtils.getOrCreateCreditCard(baseFragment,
                                new OnCreditCardSelectedListener() {
                                    @Override
                                    public void onSelected(long id) {
                                        if (baseFragment.isActivityFinishing()) {
                                            return;
                                        }
                                        showOrderOverviewFragment(baseFragment, order, fields[0], id);
                                    }
                                });
                        // Returns so that the field-entry fragment is not shown as well.
                        return;
                    }
                    // The index is only used to test whether a bank field is present.
                    final int pos = Arrays.asList(fields).indexOf(FieldsIds.BANK);
                    // The bank list is fetched only for iDEAL, matched case-insensitively; other
                    // methods with a bank field go to the branch below.
                    if (pos >= 0 && order.getPaymentMethod().getName().equalsIgnoreCase(IDEAL)) {
                        Singletons.getRestApi().getIdealbanks(new FragmentResultListener<BanksDto
                                >(baseFragment) {
                            @Override
                            public void onSuccess(@NonNull BanksDto banksDto) {
                                // Builds the field-entry screen with the fetched banks so the user
                                // can choose one.
                                Fragment enterPaymentDataFragment = PaymentMethodFieldsFragment
                                        .newInstance(order, paymentMethodFields.getFields(),
                                                banksDto.getBanks());
                                baseFragment.showFragmentIfPossible(enterPaymentDataFragment);
                            }
                        });
                    } else {
                        // No bank list is passed here, so the field fragment receives null banks.
                        Fragment enterPaymentDataFragment = PaymentMethodFieldsFragment
                                .newInstance(order, paymentMethodFields.getFields(), null);
                        baseFragment.showFragmentIfPossible(enterPaymentDataFragment);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull ErrorInfo errorInfo) {
                // Skips the default failure handling when the fragment is detached; otherwise the
                // superclass handles the error.
                if (!baseFragment.isAdded()) {
                    return;
                }
                super.onFailure(errorInfo);
            }
        });
    }

    static void showOrderOverviewFragment(BaseFragment baseFragment, Map<String, String> params,
                                          @NonNull Order order) {
        // The parameters are set first, so the order handed to the overview already carries them.
        order.setPaymentMethodParams(params);
        OrderDetailsFragment fragment = OrderDetailsFragment.newInstance(order);
        baseFragment.showFragmentIfPossible(fragment);
    }

    /**
     * Shows the overview with one param: for example, field "paypalId" and id 42 give
     * {"paypalId": "42"}.
     */
    static void showOrderOverviewFragment(BaseFragment baseFragment, @NonNull final Order order,
                                          String field, long id) {
        final Map<String, String> params = new HashMap<>();
        params.put(field, Long.toString(id));
        showOrderOverviewFragment(baseFragment, params, order);
    }

    /**
     * The private constructor stops instantiation.
     */
    private PaymentMethodUtils() {
    }
}
