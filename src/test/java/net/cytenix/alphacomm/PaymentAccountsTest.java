/*
 * Exercises stored payment accounts from the app's side. A first checkout with the paypal method
 * passes through the provider's account page, which adds an account on the service, and a later
 * checkout reuses that account after a password check. An auto top-up goes the same way with a
 * credit card. Helpers log in through the REST API and the settings tab, switch tabs, tap list
 * rows by their text, answer the password dialog and follow the account page's redirect by hand.
 * The inherited service field is read to check the accounts, orders and auto top-up the app
 * created.
 */
package net.cytenix.alphacomm;

import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import net.cytenix.alphacomm.autopopup.AutoTopUpDetailsFragment;
import net.cytenix.alphacomm.autopopup.AutoTopUpPaymentChooserFragment;
import net.cytenix.alphacomm.network.dto.RegistrationInfo;
import net.cytenix.alphacomm.network.executor.ResultListener;
import net.cytenix.alphacomm.network.utils.ErrorInfo;
import net.cytenix.alphacomm.settings.SettingsFragment;
import net.cytenix.alphacomm.shop.payment.OrderDetailsFragment;
import net.cytenix.alphacomm.shop.payment.PaymentMethodsFragment;
import net.cytenix.alphacomm.utils.Constants;
import net.cytenix.alphacomm.utils.Singletons;
import net.cytenix.alphacomm.utils.ValuesFormatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Stored payment accounts in the checkout and in a new auto top-up.
 */
public class PaymentAccountsTest extends AppTestBase {

    /**
     * Used both to register and to log in, and the only password the dialog accepts in these
     * tests; "wrong123" is refused.
     */
    private static final String PASSWORD = "secret12";
    /**
     * The international form of the number typed as "0171 1234567"; the service is expected to
     * store it, and the app to show it, in this form.
     */
    private static final String MSISDN = "+491711234567";

    @Test
    public void payPalCheckoutAddsAccountOnceThenAsksForPassword() throws Exception {
        launch();
        login("paypal@example.org");
        tab(0);
        choosePayPal(false);
        followAccountPage();
        // Exactly one account after the first checkout; the count is checked again at the end to
        // show the second checkout adds none.
        List<JsonObject> accounts = service.accounts("paypal@example.org", "paypal");
        assertEquals(1, accounts.size());
        String id = accounts.get(0).get("id").getAsString();
        // The submitted order must carry the id of the account the page just added.
        assertEquals(id, submitOrder());

        // Stored now: the password is asked; a refused one is marked and may be typed again.
        tab(0);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // Tab 0 was tapped while the order screen was pushed, and the go-home dialog was
        // confirmed, so the shop is back at its root. The number now comes from the recent numbers
        // offered by the service.
        choosePayPal(true);
        assertEquals(string(R.string.this_action_requires_password), dialogMessage());
        confirm("wrong123");
        // After a refused password the dialog stays open with an error on its field, and the flow
        // does not move past the payment methods.
        assertTrue(dialog().isShowing());
        assertEquals(string(R.string.invalid_password),
                String.valueOf(((TextView) dialog().findViewById(R.id.password)).getError()));
        assertTrue(top() instanceof PaymentMethodsFragment);
        confirm(PASSWORD);
        assertEquals(id, submitOrder());
        assertEquals(1, service.accounts("paypal@example.org", "paypal").size());
    }

    @Test
    public void autoTopUpWithNewCreditCard() throws Exception {
        launch();
        login("auto@example.org");
        tab(0);
        activity.navigateToAutoTopUp();
        settle();
        // The details screen shows the fixed auto-charge constant formatted as money, while the
        // service later stores the raw constant.
        String amount = ValuesFormatter.formatMoneyInt(activity, Constants.AUTO_POPUP_AUTO_CHARGE_AMOUNT).toString();
        assertTrue(top() instanceof AutoTopUpDetailsFragment);
        assertTrue(shows(amount));
        type(R.id.phone_number, "0171 1234567");
        click(R.id.next);
        assertTrue(top() instanceof AutoTopUpPaymentChooserFragment);
        // row() matches by text, so this must equal the credit card method's label exactly.
        row(string(R.string.payment_method_creditcard));
        followAccountPage();

        // get(0) takes the single card the account page added for this user.
        JsonObject card = service.accounts("auto@example.org", "creditcard").get(0);
        JsonObject autoTopUp = service.autoTopUp("auto@example.org", MSISDN);
        assertEquals(Constants.AUTO_POPUP_AUTO_CHARGE_AMOUNT, autoTopUp.get("amount").getAsInt());
        assertEquals("creditcard", autoTopUp.get("payment").getAsString());
        // The auto top-up's options point at the card just added.
        assertEquals(card.get("id"), autoTopUp.getAsJsonObject("options").get("accountId"));
        assertTrue(top() instanceof AutoTopUpDetailsFragment);
        for (String shown : new String[]{MSISDN, amount, string(R.string.payment_method_creditcard)}) {
            assertTrue(shown, shows(shown));
        }
        // Finishing leaves the auto top-up screen and returns to the settings root.
        clickText(string(R.string.done));
        assertTrue(top() instanceof SettingsFragment);
        assertEquals(string(R.string.settings), activity.getToolbar().getTitle().toString());
    }

    @Test
    public void autoTopUpAsksToLogInFirst() {
        launch();
        // Not logged in: the app shows a toast and lands on settings instead of the auto top-up
        // screen.
        activity.navigateToAutoTopUp();
        settle();
        assertEquals(string(R.string.login_first), ShadowToast.getTextOfLatestToast());
        assertTrue(top() instanceof SettingsFragment);
    }

    private void login(String email) {
        // Registers directly through the API with a listener that ignores every callback, since
        // only the service's state matters here. The login itself then goes through the settings
        // tab, so the app holds the session.
        Singletons.getRestApi().regist("device", email, PASSWORD, new ResultListener<RegistrationInfo>() {
            @Override
            public void onExecutionFinished() {
            }

            @Override
            public void onSuccess(@NonNull RegistrationInfo result) {
            }

            @Override
            public void onFailure(@NonNull ErrorInfo errorInfo) {
            }
        });
        // regist answers asynchronously, so the test waits until the service has recorded the
        // account before logging in.
        waitFor(() -> service.isRegistered(email));
        tab(2);
        type(R.id.email, email);
        type(R.id.password, PASSWORD);
        click(R.id.login);
    }

    private void tab(int index) {
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(index);
        settle();
    }

    /** The number is typed, or taken from the recent numbers that the service offers. */
    private void choosePayPal(boolean recentNumber) {
        // Taps the product whose price shows as 15 in the app's money format.
        clickText(ValuesFormatter.formatMoney(activity, new BigDecimal(15)).toString());
        if (recentNumber) {
            click(R.id.recent_numbers);
            ListView numbers = ((AlertDialog) dialog()).getListView();
            // Exactly one recent number is expected: the one typed for the first order.
            assertEquals(1, numbers.getCount());
            // A null view is enough here; position 0 picks the only number.
            numbers.performItemClick(null, 0, 0);
        } else {
            type(R.id.phone_number, "0171 1234567");
        }
        click(R.id.next);
        row(string(R.string.payment_method_paypal));
    }

    /** Taps the row of the shown list that holds the text. */
    private void row(String text) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        View view = withText(text);
        // Climbs from the matched text view up to the row that is a direct child of the list,
        // because getPositionForView needs that row; the matched view must lie inside the list.
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        int position = list.getPositionForView(view);
        // Passes the adapter's own item id so the list's click listener sees the same arguments as
        // a real tap.
        list.performItemClick(view, position, list.getItemIdAtPosition(position));
        settle();
    }

    private void confirm(String password) {
        AlertDialog confirm = (AlertDialog) dialog();
        ((TextView) confirm.findViewById(R.id.password)).setText(password);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** The provider's page adds the account and redirects; the web view hands that to its client. */
    private void followAccountPage() throws Exception {
        WebView webView = (WebView) activity.findViewById(R.id.web_view);
        // Fetches the URL the web view last loaded, with redirects off so the 302 can be read
        // instead of followed.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        // Hands the Location target to the web view's client as if the page had navigated there;
        // this is how the app learns the account step is done.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, page.getHeaderField("Location"));
        settle();
    }

    /** Submits the shown order; answers the PayPal account id it carries. */
    private String submitOrder() {
        assertTrue(top() instanceof OrderDetailsFragment);
        click(R.id.terms_of_use);
        click(R.id.next);
        List<JsonObject> orders = service.orders();
        // The newest order on the service is the one just submitted.
        JsonObject order = orders.get(orders.size() - 1);
        assertEquals("paypal", order.get("payment").getAsString());
        return order.getAsJsonObject("paymentParams").get("paypalId").getAsString();
    }
}
