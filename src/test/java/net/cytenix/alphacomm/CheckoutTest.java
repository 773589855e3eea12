/*
 * Each test drives the app through its UI against a stub service, started from an edited copy of
 * the shared catalogue. It then checks both the screens and what the service recorded: users,
 * orders and feedback. Products are reached by their child index in R.id.products, so TOPUP, PIN
 * and IMAGE must match the positions that the class setup produces. Payment is completed by
 * fetching the payment page's redirect over real HTTP and handing the target to the web view
 * client, because under Robolectric the web view only records the URLs it is asked to load.
 */
package net.cytenix.alphacomm;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.cytenix.alphacomm.basic.WebViewFragment;
import net.cytenix.alphacomm.login.RegistrationFragment;
import net.cytenix.alphacomm.network.dto.PaymentMethodDto;
import net.cytenix.alphacomm.shop.input.InputEmailFragment;
import net.cytenix.alphacomm.shop.input.InputMobileNumberFragment;
import net.cytenix.alphacomm.shop.payment.OrderDetailsFragment;
import net.cytenix.alphacomm.shop.payment.PaymentFragment;
import net.cytenix.alphacomm.shop.payment.PaymentMethodFieldsFragment;
import net.cytenix.alphacomm.shop.payment.PaymentMethodsFragment;
import net.cytenix.alphacomm.shop.payment.PaymentSuccessFragment;
import net.cytenix.alphacomm.shop.provider.TelekomProductChooserFragment;
import net.cytenix.alphacomm.utils.Constants;
import net.cytenix.alphacomm.utils.SharedPreferenceHelper;
import net.cytenix.alphacomm.utils.Singletons;
import net.cytenix.alphacomm.utils.ValuesFormatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The checkout and the return from payment with the delivery screen, driven from the Shop
 * tab. The shop shows its first category only, so this catalogue puts there two top-ups (number,
 * direct), a pin code with a service amount and an image code.
 */
public class CheckoutTest extends AppTestBase {

    /**
     * Index 0 keeps its product. Index 2 is replaced by the first product of the second category.
     * The second product of that category is appended, so it lands at index 3 only when the first
     * category held three products.
     */
    private static final int TOPUP = 0;
    private static final int PIN = 2;
    private static final int IMAGE = 3;

    @BeforeClass
    public static void startService() throws Exception {
        // Reads the catalogue as UTF-8 and edits the parsed tree in place;
        // providers[0].categories[0].products is the list that the shop shows.
        JsonObject catalogue = JsonParser.parseString(new String(Files.readAllBytes(
                new File("stubs/server/catalogue.json").toPath()), "UTF-8")).getAsJsonObject();
        JsonArray categories = catalogue.getAsJsonArray("providers").get(0).getAsJsonObject().getAsJsonArray("categories");
        JsonArray shown = categories.get(0).getAsJsonObject().getAsJsonArray("products");
        JsonArray codes = categories.get(1).getAsJsonObject().getAsJsonArray("products");
        // codes.get(1) is the same JsonObject that is now also in shown, so the delivery property
        // set on it next applies to the shown product; the second category keeps its own products.
        shown.set(PIN, codes.get(0));
        shown.add(codes.get(1));
        codes.get(1).getAsJsonObject().addProperty("delivery", "image");
        // The edited copy goes to a temp file that is deleted when the JVM exits;
        // startService(File) stops any running service before starting on it.
        File file = File.createTempFile("catalogue", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), catalogue.toString().getBytes("UTF-8"));
        startService(file);
    }

    // ------------------------------------------------------------------ to the payment page

    @Test
    public void productNumberEmailMethodAndDetailsCreateTheOrder() {
        // A number too short for the country is rejected on the number screen, which stays on top
        // with an error naming BuildConfig.APP_COUNTRY_CODE.
        launch();
        product(TOPUP);
        assertTrue(top() instanceof InputMobileNumberFragment);
        type(R.id.phone_number, "0170 12");
        click(R.id.next);
        assertTrue(top() instanceof InputMobileNumberFragment);
        assertEquals(string(R.string.incorrect_phone, BuildConfig.APP_COUNTRY_CODE), error(R.id.phone_number));
        type(R.id.phone_number, "01701234567");
        click(R.id.next);
        assertTrue(top() instanceof InputEmailFragment);
        type(R.id.email, "no-mail");
        click(R.id.next);
        assertEquals(string(R.string.invalid_email), error(R.id.email));
        // An invalid address never reaches the service: no user is created for it.
        assertFalse(service.hasUser("no-mail"));
        type(R.id.email, "a@b.de");
        click(R.id.next);
        // A valid address both registers the user on the service and logs in as guest before the
        // methods list opens.
        assertTrue(service.hasUser("a@b.de"));
        assertTrue(Singletons.getAuthManager().isLoggedInAsGuest());
        assertTrue(top() instanceof PaymentMethodsFragment);
        assertEquals(Arrays.asList("paypal", "creditcard", "sofort", "giropay", "ideal"), methods());

        method("sofort");
        assertTrue(top() instanceof OrderDetailsFragment);
        assertEquals("Vodafone 15 EUR", text(R.id.product_title_text));
        assertEquals("+49 170 1234567", text(R.id.phone_number));
        // getLeft is relative to the parent, so a positive value shows the number is not placed at
        // the parent's start edge.
        assertTrue("the number stands beside its label", activity.findViewById(R.id.phone_number).getLeft() > 0);
        assertEquals(string(R.string.payment_method_sofort), text(R.id.payment_method_name));
        assertEquals(money(15), text(R.id.sum));
        click(R.id.privacy_container);
        assertTrue(top() instanceof WebViewFragment);
        // The web view is only asked to load the page; endsWith accepts any base before
        // Constants.PRIVACY_URL.
        assertTrue(shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl().endsWith(Constants.PRIVACY_URL));
        activity.onBackPressed();
        settle();

        // The discount is checked without the loading indicator: wait for its answer.
        type(R.id.discount_code, "NOPE");
        // The result icon coming into view marks the answer for the rejected code, while the
        // discount row stays hidden and the sum unchanged.
        waitFor(() -> activity.findViewById(R.id.result_icon).isShown());
        assertEquals(View.GONE, activity.findViewById(R.id.discount_label_container).getVisibility());
        assertEquals(money(15), text(R.id.sum));
        type(R.id.discount_code, "WELCOME5");
        // With the accepted code the sum of 15 becomes 15 - 5 = 10, and the discount row shows -5
        // in the same money format.
        waitFor(() -> activity.findViewById(R.id.discount_label_container).isShown());
        assertEquals("-" + money(5), text(R.id.discount_price));
        assertEquals(money(10), text(R.id.sum));

        click(R.id.country_container);
        ListView countries = ((AlertDialog) dialog()).getListView();
        // Scans the country dialog's items, which are Locales, for country AT; the loop needs AT
        // to be among them.
        int austria = 0;
        while (!"AT".equals(((Locale) countries.getItemAtPosition(austria)).getCountry())) {
            austria++;
        }
        // performItemClick at the found position picks the country as a tap would, and settle lets
        // the dialog close and the row update.
        countries.performItemClick(null, austria, austria);
        settle();
        assertEquals(string(R.string.frm_confirm_my_residence, new Locale("", "AT").getDisplayCountry(BuildConfig.APP_LOCALE)),
                text(R.id.country));
        // With the gift option toggled, next stays disabled until pay() accepts the terms.
        click(R.id.send_gift_label);
        assertFalse(activity.findViewById(R.id.next).isEnabled());
        // before, together with the time read after pay(), brackets the moment the terms were
        // accepted, which the order records as termsDateTime.
        long before = System.currentTimeMillis();
        pay();

        JsonObject order = lastOrder();
        assertEquals("vodafone-15", order.get("product").getAsString());
        assertEquals("+491701234567", order.get("msisdn").getAsString());
        assertEquals("sofort", order.get("payment").getAsString());
        assertEquals("WELCOME5", order.get("discountCode").getAsString());
        // The order carries 1000 for the discounted sum of 10 shown above.
        assertEquals(1000, order.get("amount").getAsLong());
        assertTrue(order.get("isGift").getAsBoolean());
        assertEquals("AT", order.get("countryCode").getAsString());
        long terms = order.get("termsDateTime").getAsLong();
        assertTrue(terms >= before && terms <= System.currentTimeMillis());
        assertTrue(top() instanceof PaymentFragment);
        // The payment screen loads the service's checkout page for the new order's id.
        assertEquals(service.baseUrl() + "checkout/" + order.get("orderId").getAsLong(), page());

        // Turned on the payment page (the activity made again), the guest keeps the session.
        activity = controller.recreate().get();
        // recreate() destroys and rebuilds the activity as a configuration change would, and
        // settle lets any reload finish before the session is checked.
        settle();
        assertTrue(Singletons.getAuthManager().isLoggedInAsGuest());
    }

    @Test
    public void fieldsOfAMethodBecomeItsParams() {
        launch();
        toMethods(TOPUP);
        method("giropay");
        assertTrue(top() instanceof PaymentMethodFieldsFragment);
        // The country field is a Spinner of Locales, preselected to DE.
        assertEquals("DE", ((Locale) ((Spinner) activity.findViewById(R.id.field_country)).getSelectedItem()).getCountry());
        // Next before a number is entered keeps the fields screen and shows the phone error for
        // DE.
        click(R.id.next);
        assertTrue(top() instanceof PaymentMethodFieldsFragment);
        assertEquals(string(R.string.incorrect_phone, "DE"), error(R.id.field_msisdn));
        type(R.id.field_msisdn, "+491707654321");
        click(R.id.next);
        assertTrue(top() instanceof OrderDetailsFragment);
        click(R.id.send_gift_label);
        pay();
        // Field values reach the order under paymentParams, keyed msisdn and countrycode.
        JsonObject params = lastOrder().getAsJsonObject("paymentParams");
        assertEquals("+491707654321", params.get("msisdn").getAsString());
        assertEquals("DE", params.get("countrycode").getAsString());

        // Another method for the same order: the overview shows the order's gift flag.
        for (int i = 0; i < 3; i++) {
            // Three backs leave the payment page, the order details and the fields screen in turn,
            // returning to the method list that method() reads.
            activity.onBackPressed();
            settle();
        }
        method("ideal");
        // The fields screen is polled for instead of relying on settle before the bank spinner is
        // read.
        waitFor(() -> top() instanceof PaymentMethodFieldsFragment);
        Spinner banks = (Spinner) activity.findViewById(R.id.field_bank);
        // The spinner holds three entries, and index 1 is the entry whose code the order must
        // carry.
        assertEquals(3, banks.getCount());
        banks.setSelection(1);
        click(R.id.next);
        assertTrue(((CheckBox) activity.findViewById(R.id.send_gift_checkbox)).isChecked());
        pay();
        JsonObject order = lastOrder();
        // paymentParams now holds only the selected bank, so the earlier method's msisdn and
        // countrycode are not carried over.
        assertEquals("{\"bank\":\"INGBNL2A\"}", order.get("paymentParams").toString());
        assertTrue(order.get("isGift").getAsBoolean());
    }

    // ------------------------------------------------------------------ back from payment

    @Test
    public void paidCodeIsDeliveredRatedAndSentAsGift() throws Exception {
        launch();
        toMethods(PIN);
        method("sofort");
        assertEquals(money(16), text(R.id.sum));
        click(R.id.send_gift_label);
        pay();
        // With an empty query the redirect leads to the success screen; the link is kept so it can
        // be replayed below.
        String link = payInWebView("");
        assertTrue(top() instanceof PaymentSuccessFragment);
        // The delivered code is read from the service's stored order at
        // products[0].result.topupCode, and the success screen must show it in place of a number.
        String code = lastOrder().getAsJsonArray("products").get(0).getAsJsonObject()
                .getAsJsonObject("result").get("topupCode").getAsString();
        assertEquals(string(R.string.charge_performed_for_number_code), text(R.id.phone_number_label));
        assertEquals(code, text(R.id.phone_number));
        assertEquals(BuildConfig.TOP_UP_CODE.isEmpty(), !activity.findViewById(R.id.send_topup_code).isShown());

        // Below 3 smileys: feedback to the service.
        AlertDialog rate = (AlertDialog) dialog();
        assertTrue(rate.isShowing());
        // The first positive click confirms two smileys and brings up the feedback input; the
        // second, after text is entered, sends it.
        rate.findViewById(R.id.two_star).performClick();
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((TextView) rate.findViewById(R.id.feedback_input)).setText("Schneller bitte");
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog is polled until dismissed before the service's feedback list is read.
        waitFor(() -> !rate.isShowing());
        JsonObject feedback = service.feedback().get(0);
        assertEquals("2", feedback.get("rating").getAsString());
        assertEquals("Schneller bitte", feedback.get("message").getAsString());
        // The same rated flag is what imageCodeIsSharedAsAFile writes up front to keep this dialog
        // away.
        assertTrue(new SharedPreferenceHelper(activity).getBoolean("rated"));

        // The same link again shows nothing new.
        Fragment shown = top();
        // assertSame compares instances, so even an equal but newly made success screen would
        // fail.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        settle();
        assertSame(shown, top());

        click(R.id.send_gift_message);
        type(R.id.message, "Alles Gute");
        click(R.id.send);
        // The shared text is the code, " - ", then the message; shared() unwraps the intent
        // carried in EXTRA_INTENT of the started activity.
        assertEquals(code + " - Alles Gute", shared().getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(top() instanceof PaymentSuccessFragment);
        // Registration opens above the success screen, and one back returns to it before
        // go_to_home is clicked.
        click(R.id.register);
        assertTrue(top() instanceof RegistrationFragment);
        activity.onBackPressed();
        settle();
        click(R.id.go_to_home);
        // Home puts the shop's product chooser back on top of the tab.
        assertTrue(top() instanceof TelekomProductChooserFragment);
    }

    @Test
    public void failedThenPaidInTheBrowserAfterTheAppClosed() throws Exception {
        // Built by hand instead of with launch(), so this controller can be destroyed later while
        // a new activity is built from the link.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        activity = first.get();
        settle();
        toMethods(TOPUP);
        method("sofort");
        pay();
        // The failing query leads to the failure dialog, and its positive button returns to the
        // order details.
        payInWebView("?result=fail");
        assertEquals(string(R.string.payment_failed_message), dialogMessage());
        click(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(top() instanceof OrderDetailsFragment);

        // Next again creates a payment page for the retry; its redirect is fetched but never given
        // to the web view.
        click(R.id.next);
        String link = redirect(page());
        assertTrue(link.startsWith(Constants.SUCCESS_DEEPLINK_URL));
        // After the first activity is destroyed, no user is authorized until the link opens a new
        // activity.
        first.pause().stop().destroy();
        assertFalse(Singletons.getAuthManager().isAuthorized());
        // The link arrives as the launch intent's data, so the new activity handles it during
        // setup and logs in as guest again.
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        settle();
        assertTrue(top() instanceof PaymentSuccessFragment);
        // Without code delivery the label is the plain number one, and the number is shown
        // formatted.
        assertEquals(string(R.string.charge_performed_for_number), text(R.id.phone_number_label));
        assertEquals("+49 170 1234567", text(R.id.phone_number));
        assertTrue(Singletons.getAuthManager().isLoggedInAsGuest());

        // From 3 smileys: the store.
        AlertDialog rate = (AlertDialog) dialog();
        rate.findViewById(R.id.four_star).performClick();
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The first positive click confirms four smileys; the second closes the dialog and starts
        // an activity whose data URI uses the market scheme.
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(rate.isShowing());
        assertEquals("market", shadowOf(activity).getNextStartedActivity().getData().getScheme());
        assertTrue(new SharedPreferenceHelper(activity).getBoolean("rated"));

        Fragment shown = top();
        // A success-like link on another host also leaves the same fragment on top.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/checkout/success")));
        settle();
        assertSame(shown, top());
    }

    @Test
    public void imageCodeIsSharedAsAFile() throws Exception {
        launch();
        // Writing the rated flag first keeps the rating dialog away, which the null dialog check
        // below confirms.
        new SharedPreferenceHelper(activity).writeBoolean("rated", true);
        toMethods(IMAGE);
        method("sofort");
        click(R.id.send_gift_label);
        pay();
        payInWebView("");
        assertTrue(top() instanceof PaymentSuccessFragment);
        // The image delivery set up in the class setup shows a loaded drawable in delivery_image
        // instead of code text.
        assertNotNull(((ImageView) activity.findViewById(R.id.delivery_image)).getDrawable());
        assertTrue(activity.findViewById(R.id.delivery_image).isShown());
        assertNull(dialog());

        click(R.id.send_gift_message);
        type(R.id.message, "Alles Gute");
        click(R.id.send);
        // The image is shared as a file: the stream URI uses the app's file provider authority and
        // names gift.jpeg, which must exist and be non-empty in filesDir.
        Uri stream = shared().getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("net.cytenix.alphacomm.vodafone_de.fileprovider", stream.getAuthority());
        assertEquals("gift.jpeg", stream.getLastPathSegment());
        assertTrue(new File(activity.getFilesDir(), "gift.jpeg").length() > 0);
    }

    // ------------------------------------------------------------------ helpers

    private void product(int index) {
        // index is a child position in the laid-out list, so the product must be among the
        // children currently attached.
        click(((ViewGroup) activity.findViewById(R.id.products)).getChildAt(index));
    }

    private void toMethods(int product) {
        product(product);
        // Products without a number screen go straight to the email screen.
        if (top() instanceof InputMobileNumberFragment) {
            type(R.id.phone_number, "01701234567");
            click(R.id.next);
        }
        type(R.id.email, "a@b.de");
        click(R.id.next);
    }

    /**
     * Names are returned in adapter order, which method() relies on for the position to click.
     */
    private List<String> methods() {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((PaymentMethodDto) list.getItemAtPosition(i)).getName());
        }
        return names;
    }

    private void method(String name) {
        // The name must be in the list, since its index is used as the clicked position.
        int position = methods().indexOf(name);
        ((ListView) activity.findViewById(android.R.id.list)).performItemClick(null, position, position);
        settle();
    }

    private void pay() {
        // The enabled check confirms that accepting the terms was all that kept next disabled.
        click(R.id.terms_of_use);
        assertTrue(activity.findViewById(R.id.next).isEnabled());
        click(R.id.next);
    }

    private String page() {
        return shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    /**
     * Opens the payment page as the web view would and follows its redirect in the web view.
     */
    private String payInWebView(String query) throws Exception {
        WebView webView = (WebView) activity.findViewById(R.id.web_view);
        String link = redirect(page() + query);
        // The link is handed to the web view client as a navigation would be; its return value is
        // ignored, and settle lets the resulting screen load.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link);
        settle();
        return link;
    }

    private static String redirect(String page) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(page).openConnection();
        // Redirects are not followed, so the 302 and its Location header, the app's return link,
        // can be read directly.
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        return connection.getHeaderField("Location");
    }

    private Intent shared() {
        // getNextStartedActivity takes the activity off Robolectric's queue, so each call sees the
        // next one started.
        return shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static JsonObject lastOrder() {
        // Reads the last of the service's recorded orders; with none recorded, get throws.
        List<JsonObject> orders = service.orders();
        return orders.get(orders.size() - 1);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String error(int id) {
        CharSequence error = ((TextView) activity.findViewById(id)).getError();
        // Null when the field shows no error, so an assertEquals against an expected message fails
        // with a clear difference.
        return error != null ? error.toString() : null;
    }

    private String money(int euros) {
        // Formatted by the app's own formatter, so the expected text follows its money format.
        return ValuesFormatter.formatMoney(activity, new java.math.BigDecimal(euros)).toString();
    }
}
