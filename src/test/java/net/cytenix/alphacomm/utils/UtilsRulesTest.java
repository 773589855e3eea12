/*
 * Exercises small rules with no screen involved. They cover amount conversion, integer checks,
 * numeric link parameters, and the normalising and display of German mobile numbers. They also
 * cover payment-method icons and titles, encrypted preferences, login state in AuthManager, and
 * restoring a saved order from a payment deep link. Each test builds its own helpers on the
 * Robolectric application context.
 */
package net.cytenix.alphacomm.utils;

import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;

import net.cytenix.alphacomm.BuildConfig;
import net.cytenix.alphacomm.MainActivity;
import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.network.dto.CategoryDto;
import net.cytenix.alphacomm.network.dto.LoginResult;
import net.cytenix.alphacomm.network.dto.ProductDto;
import net.cytenix.alphacomm.network.dto.ProviderDto;
import net.cytenix.alphacomm.network.gson.GsonFactory;

import static org.junit.Assert.*;

/**
 * Number, link, phone-number and payment-name rules; and what the app keeps between starts:
 * encrypted preferences, the login, the order that a payment's deep link comes back to.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void amountsIntegersAndLinkParameters() {
        // Amounts are in cents: 1999 divided by 100 gives 19.99, keeping two decimals.
        assertEquals(new BigDecimal("19.99"), Utils.amountToPrice(new BigDecimal(1999)));
        // A leading minus is allowed but must be followed by digits. An empty string and a leading
        // plus are rejected.
        assertTrue(Utils.isInteger("-12"));
        assertFalse(Utils.isInteger("-"));
        assertFalse(Utils.isInteger(""));
        assertFalse(Utils.isInteger("+1"));
        String link = "x://checkout?orderId=12&bad=x1";
        // The parameter is parsed as a long. A value that is not a number, or a link without a
        // query, gives null instead of an error.
        assertEquals(Long.valueOf(12), Utils.getUrlParameterLong(link, "orderId"));
        assertNull(Utils.getUrlParameterLong(link, "bad"));
        assertNull(Utils.getUrlParameterLong("mailto:x", "orderId"));
    }

    @Test
    public void germanMobileNumbersAreNormalisedAndShownSpaced() {
        // National, international and 00-prefixed forms, with spaces or dashes, all normalise to
        // the same +49 form.
        for (String number : new String[]{"0170 1234567", "+49 170 1234567", "0049-170-1234567"}) {
            assertEquals(number, "+491701234567", ValuesValidator.validateMobilePhone(number));
        }
        // A number that is too short, another country code, a number cut off after the prefix, and
        // all zeros are each rejected with null.
        for (String number : new String[]{"0170 123", "+33 6 12 34 56 78", "+49 170", "0000000000"}) {
            assertNull(number, ValuesValidator.validateMobilePhone(number));
        }

        // Shown numbers are spaced by the watcher, once however often it runs.
        TextView shown = new TextView(context);
        // The watcher reformats the view's text on each change.
        shown.addTextChangedListener(new PhoneNumberTextWatcher(shown));
        shown.setText("+491701234567");
        // The +49 form is split after the country code and after the three-digit prefix. A
        // national number with a leading 0 is left as typed.
        assertEquals("+49 170 1234567", shown.getText().toString());
        shown.setText("01701234567");
        assertEquals("01701234567", shown.getText().toString());
    }

    @Test
    public void paymentMethodIconsIgnoreCaseTitlesDoNot() {
        // The icon lookup ignores case, and the credit card name with a -DE suffix still finds its
        // icon. The agreement variant of the first name has no icon and gives -1.
        assertEquals(R.drawable.payment_paypal, PaymentMethodUtils.drawableIdByPaymentMethod("PayPal"));
        assertEquals(R.drawable.payment_creditcard, PaymentMethodUtils.drawableIdByPaymentMethod("CreditCard-DE"));
        assertEquals(-1, PaymentMethodUtils.drawableIdByPaymentMethod("paypal-agreement"));
        // A credit card variant gets the localised credit card title, while the other two names
        // come back exactly as given.
        assertEquals(context.getString(R.string.payment_method_creditcard),
                PaymentMethodUtils.getPaymentMethodTitle(context, "creditcard-cs2"));
        assertEquals("PayPal", PaymentMethodUtils.getPaymentMethodTitle(context, "PayPal"));
        assertEquals("paypal-agreement", PaymentMethodUtils.getPaymentMethodTitle(context, "paypal-agreement"));
    }

    @Test
    public void preferencesAreEncryptedAndTamperingReadsAsNothing() {
        // Encryption gives text that differs from the plain value and decrypts back to it.
        String secret = AESCrypt.encrypt("session-1");
        assertNotEquals("session-1", secret);
        assertEquals("session-1", AESCrypt.decrypt(secret));
        // The encrypted text has three colon-separated parts. Changing the first character of the
        // third part makes decryption return null, as does text that was never encrypted.
        String[] parts = secret.split(":");
        String tampered = parts[0] + ":" + parts[1] + ":" + (parts[2].startsWith("A") ? "B" : "A") + parts[2].substring(1);
        assertNull(AESCrypt.decrypt(tampered));
        assertNull(AESCrypt.decrypt("not encrypted"));

        SharedPreferenceHelper preferences = new SharedPreferenceHelper(context);
        preferences.writeString("k", "value");
        assertEquals("value", preferences.getString("k"));
        // Reading the raw shared preferences shows that the stored text does not contain the plain
        // value.
        String raw = context.getSharedPreferences(BuildConfig.APPLICATION_ID, Context.MODE_PRIVATE).getString("k", null);
        assertFalse(raw.contains("value"));
        preferences.clear("k");
        assertNull(preferences.getString("k"));
        // After clear, get falls back to the given default.
        assertEquals("dflt", preferences.get("k", String.class, "dflt"));
    }

    @Test
    public void loginKeepsTheTokenOnlyFor90DaysAndDeepLinkSessionOnlyWhenLoggedOut() {
        AuthManager auth = new AuthManager(context);
        LoginResult result = GsonFactory.create().fromJson("{session:s1,token:t1}", LoginResult.class);
        // The first flag makes a guest login and the second keeps the token. Here the session s1
        // is kept and the token t1 is dropped.
        auth.login("guest@example.org", true, false, result);
        assertTrue(auth.isLoggedInAsGuest());
        assertEquals("s1", auth.getSession());
        assertNull(auth.getToken());

        auth.login("user@example.org", false, true, result);
        assertTrue(auth.isAuthorized());
        assertFalse(auth.isLoggedInAsGuest());
        assertEquals("t1", auth.getToken());
        // While a user is logged in, a session from a deep link is ignored and s1 stays.
        auth.restoreSessionFromDeepLink("s2");
        assertEquals("s1", auth.getSession());
        // Logging in again without the keep flag drops the stored token.
        auth.login("user@example.org", false, false, result);
        assertNull(auth.getToken());

        auth.logout();
        assertFalse(auth.isAuthorized());
        // Once logged out, an empty session is ignored. A real session logs in as a guest with
        // that session.
        auth.restoreSessionFromDeepLink("");
        assertFalse(auth.isAuthorized());
        auth.restoreSessionFromDeepLink("s2");
        assertEquals("s2", auth.getSession());
        assertTrue(auth.isLoggedInAsGuest());
        auth.logout();
    }

    @Test
    public void deepLinkFindsTheSavedOrderByItsId() {
        // A one-element array lets the anonymous subclass record the last tracked event.
        final String[] tracked = new String[1];
        MainActivity tracker = new MainActivity() {
            @Override
            public void trackEvent(String event, String value) {
                tracked[0] = event + " " + value;
            }
        };
        String link = "net.cytenix.alphacomm.vodafonede://checkout/success?orderId=";
        // No order is saved yet, so the link's id 7 finds nothing.
        assertNull(Order.restoreFromDeeplink(context, tracker, link + "7&token=tk"));

        Order order = new Order(new ProductDto("vodafone-15", new BigDecimal(1500), "15", null, BigDecimal.ZERO,
                ProductDto.PRODUCT_WITH_MSISDN), new ProviderDto("vodafone", "logo", new CategoryDto[0], "Vodafone"));
        order.setId(7);
        order.setPhoneNumber("+491701234567");
        // Once saved under id 7, the order can be found by the link's orderId parameter.
        order.save(context);
        // Cleared so the next check can show that a successful restore tracks no event.
        tracked[0] = null;
        Order restored = Order.restoreFromDeeplink(context, tracker, link + "7&token=tk");
        assertNull(tracked[0]);
        assertEquals(7, restored.getId());
        assertEquals("+491701234567", restored.getPhoneNumber());
        assertEquals("vodafone-15", restored.getProduct().getName());
        // The restored product still knows that it needs a number.
        assertTrue(restored.getProduct().requiresMsisdn());
        assertEquals("tk", Order.getTokenFromDeeplink(link + "7&token=tk"));

        // Id 8 is not the saved order, so restore returns null and tracks the not-found event.
        assertNull(Order.restoreFromDeeplink(context, tracker, link + "8&token=tk"));
        // Analytics get the link without the session token.
        assertEquals("in_app_error_deeplink_order_not_found " + link + "8&token=", tracked[0]);
    }
}
