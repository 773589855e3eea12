/*
 * Checks the history tab against orders created beforehand through the REST API. It covers paging
 * of the list, the details of a paid code and of a direct top-up, repeating an order into the
 * shop, dropping a discount on repeat, clearing after logout, and where the toolbar shows a back
 * arrow. Setup uses call(), which turns each asynchronous API request into a returned value, and
 * pays an order by fetching its checkout URL without following the redirect. The app is launched
 * only after setup, so the history tab loads the stored orders.
 */
package net.cytenix.alphacomm.history;

import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;
import java.util.function.Consumer;

import net.cytenix.alphacomm.AppTestBase;
import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.network.api.IRestApi;
import net.cytenix.alphacomm.network.dto.DiscountValidationResultDto;
import net.cytenix.alphacomm.network.dto.LoginResult;
import net.cytenix.alphacomm.network.dto.OrderStatus;
import net.cytenix.alphacomm.network.dto.PaymentMethodDto;
import net.cytenix.alphacomm.network.dto.ProviderDto;
import net.cytenix.alphacomm.network.dto.RegistrationInfo;
import net.cytenix.alphacomm.network.dto.UrlDto;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.shop.payment.OrderDetailsFragment;
import net.cytenix.alphacomm.shop.payment.PaymentMethodsFragment;
import net.cytenix.alphacomm.utils.Constants;
import net.cytenix.alphacomm.utils.Singletons;
import net.cytenix.alphacomm.utils.ValuesFormatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class HistoryTest extends AppTestBase {

    @Test
    public void listsPagesShowsDetailsAndRepeats() throws Exception {
        // A registered user with 20 direct top-ups and, newest, a paid code (with a service fee).
        final IRestApi api = Singletons.getRestApi();
        this.<RegistrationInfo>call(l -> api.regist("d", "hist@example.org", "geheim1", l));
        this.<LoginResult>call(l -> api.login("d", "hist@example.org", "geheim1", true, l));
        ProviderDto provider = this.<ProviderDto[]>call(l -> api.getProviders(l))[0];
        UrlDto url = null;
        // i runs from 0 to HISTORY_PAGE_SIZE inclusive, so one order more than a page is created.
        for (int i = 0; i <= Constants.HISTORY_PAGE_SIZE; i++) {
            // i / HISTORY_PAGE_SIZE is 0 for every order but the last, which gets 1. With a page
            // size of 20, orders 0 to 19 take category 0's first product and order 20, the newest,
            // takes category 1's.
            final Order order = new Order(provider.getCategories()[i / Constants.HISTORY_PAGE_SIZE].getProducts()[0], provider);
            // Numbers end in 10 + i, so order 19, the second newest, gets +491701234529, the
            // number the second history row shows later.
            order.setPhoneNumber("+4917012345" + (10 + i));
            order.setPaymentMethod(new PaymentMethodDto(true, BigDecimal.ZERO, "paypal"));
            // Each pass overwrites url, so only the newest order's checkout is paid below.
            url = call(l -> api.createOrder(order, 1L, l));
        }
        HttpURLConnection checkout = (HttpURLConnection) new URL(url.getUrl()).openConnection();
        checkout.setInstanceFollowRedirects(false);
        // The 302 from the checkout page is the service's answer to a completed payment; it is
        // asserted but not followed.
        assertEquals(302, checkout.getResponseCode());
        JsonObject paid = service.order(url.getOrderId());
        // The paid code order carries its generated top-up code in the product's result.
        String code = paid.getAsJsonArray("products").get(0).getAsJsonObject()
                .getAsJsonObject("result").get("topupCode").getAsString();

        // Counts order.list calls before launch, so the paging requests can be counted from here.
        int listed = service.calls("order.list");
        launch();
        TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(1);
        settle();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Only the first page is loaded at first, even though one more order exists.
        assertEquals(Constants.HISTORY_PAGE_SIZE, list.getCount());
        View row = list.getChildAt(0);
        // The service stores the date as text in UTC. Parsing it with a UTC formatter and
        // re-formatting it with the app's formatter gives the text the row must show.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        String date = ValuesFormatter.formatDateTime(activity, utc.parse(paid.get("date").getAsString())).toString();
        assertEquals(date, text(row, R.id.date));
        assertEquals("Vodafone Guthabencode 15 EUR", text(row, R.id.title));
        // The row shows 16 for a 15 product: the price includes a fee of 1.
        assertEquals(money("16"), text(row, R.id.price));

        // The next page loads when the last row shows; after a short page no more.
        list.setSelection(Constants.HISTORY_PAGE_SIZE - 1);
        settle();
        // Bringing the last row into view fetched the second page, which held the one remaining
        // order.
        assertEquals(Constants.HISTORY_PAGE_SIZE + 1, list.getCount());
        list.setSelection(Constants.HISTORY_PAGE_SIZE);
        settle();
        // Exactly two list requests in all: the short second page stopped further loading, even
        // when its own last row was shown.
        assertEquals(listed + 2, service.calls("order.list"));

        // The paid code: its values, the fee in the sum, and its receipt.
        list.setSelection(0);
        settle();
        // Row 0 is the newest order, the paid code.
        list.performItemClick(list.getChildAt(0), 0, 0);
        settle();
        View details = top().getView();
        assertEquals(String.valueOf(url.getOrderId()), text(details, R.id.order_id));
        assertEquals(string(OrderStatus.DELIVERED.getDisplayName()), text(details, R.id.status));
        assertEquals(date, text(details, R.id.date));
        assertEquals(code, text(details, R.id.topup_code_text));
        assertEquals(money("16"), text(details, R.id.sum));
        click(details.findViewById(R.id.get_receipt));
        // The dialog's own message is the failure text; the receipt must start with the order id
        // and contain the code.
        assertTrue(dialogMessage(), dialogMessage().startsWith("Order: " + url.getOrderId()) && dialogMessage().contains(code));
        dialog().dismiss();

        // A direct top-up shows its number and no code; repeat opens its payment methods in the shop.
        activity.onBackPressed();
        settle();
        list.performItemClick(list.getChildAt(1), 1, 0);
        settle();
        details = top().getView();
        // Spaces are removed because the number may be displayed in groups.
        assertEquals("+491701234529", text(details, R.id.phone_number).replace(" ", ""));
        assertEquals(View.GONE, details.findViewById(R.id.delivery_topup_code_container).getVisibility());
        click(details.findViewById(R.id.next));
        // Repeat switches to the shop tab and opens the payment methods there.
        assertEquals(0, tabs.getCurrentTab());
        assertTrue(top() instanceof PaymentMethodsFragment);
        ListView methods = (ListView) top().getView().findViewById(android.R.id.list);
        // Row 2 of the payment methods leads to the order overview; the discount test taps the
        // same row.
        methods.performItemClick(methods.getChildAt(2), 2, 0);
        settle();
        View overview = top().getView();
        assertEquals("Vodafone 15 EUR", text(overview, R.id.product_title_text));
        assertEquals("+491701234529", text(overview, R.id.phone_number).replace(" ", ""));
    }

    @Test
    public void repeatsDiscountedOrderWithoutItsDiscount() throws Exception {
        // The order is placed with a validated discount code before launch.
        long orderId = loggedInOrder("discount@example.org", "WELCOME5");
        launch();
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        settle();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        settle();
        View details = top().getView();
        assertEquals(View.VISIBLE, details.findViewById(R.id.discount_label_container).getVisibility());
        // The stored discount is shown as a negative money amount on the details screen.
        assertEquals("-" + money("5"), text(details, R.id.discount_price));

        // The repeat starts without the old discount; the service prices the new order in full.
        click(details.findViewById(R.id.next));
        ListView methods = (ListView) top().getView().findViewById(android.R.id.list);
        methods.performItemClick(methods.getChildAt(2), 2, 0);
        settle();
        View overview = top().getView();
        // The repeated order's overview shows no discount.
        assertEquals(View.GONE, overview.findViewById(R.id.discount_label_container).getVisibility());
        click(R.id.terms_of_use);
        click(R.id.next);
        List<JsonObject> orders = service.orders();
        JsonObject repeated = orders.get(orders.size() - 1);
        // Submitting creates a new order rather than reusing the old one, and the service records
        // no discount on it.
        assertNotEquals(orderId, repeated.get("orderId").getAsLong());
        assertEquals(0, repeated.get("discountValue").getAsLong());
    }

    @Test
    public void logoutOnAnotherTabDropsTheShownOrder() throws Exception {
        // null skips the discount step in loggedInOrder.
        loggedInOrder("leave@example.org", null);
        launch();
        TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(1);
        settle();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        settle();
        assertTrue(top() instanceof OrderDetailsFragment);

        tabs.setCurrentTab(2);
        settle();
        // Logging out happens while the history tab still has the details screen pushed.
        click(R.id.logout);
        tabs.setCurrentTab(1);
        settle();
        // Back on history the pushed details are gone: the root shows the login prompt, an empty
        // list and its own title.
        assertTrue(top() instanceof HistoryFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_prompt).getVisibility());
        assertEquals(0, ((ListView) activity.findViewById(android.R.id.list)).getCount());
        assertEquals(string(R.string.history), activity.getToolbar().getTitle().toString());
    }

    @Test
    public void backArrowOnlyWhereItGoesHome() {
        launch();
        TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(2);
        settle();
        // A screen pushed from settings gets no navigation icon.
        click(R.id.register);
        assertNull(activity.getToolbar().getNavigationIcon());

        tabs.setCurrentTab(0);
        settle();
        // A product screen pushed on the shop does get one.
        clickText(money("15"));
        Toolbar toolbar = activity.getToolbar();
        assertNotNull(toolbar.getNavigationIcon());
        // The navigation icon is an ImageButton child of the toolbar; clicking every such child
        // reaches it without knowing its index.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertEquals(string(R.string.go_to_home_message), dialogMessage());
    }

    /** A registered, logged-in user's paid order of the first product; answers its id. */
    private long loggedInOrder(String email, String discountCode) throws Exception {
        final IRestApi api = Singletons.getRestApi();
        this.<RegistrationInfo>call(l -> api.regist("d", email, "geheim1", l));
        this.<LoginResult>call(l -> api.login("d", email, "geheim1", true, l));
        ProviderDto provider = this.<ProviderDto[]>call(l -> api.getProviders(l))[0];
        final Order order = new Order(provider.getCategories()[0].getProducts()[0], provider);
        order.setPhoneNumber("+491701234510");
        order.setPaymentMethod(new PaymentMethodDto(true, BigDecimal.ZERO, "paypal"));
        if (discountCode != null) {
            // Sets the discount result the service returned for the code on the order before it is
            // created.
            order.setDiscount(this.<DiscountValidationResultDto>call(l -> api.discountValidate(discountCode, l)));
        }
        UrlDto url = call(l -> api.createOrder(order, 1L, l));
        // Paying mirrors the list test: fetch the checkout without following its 302.
        HttpURLConnection checkout = (HttpURLConnection) new URL(url.getUrl()).openConnection();
        checkout.setInstanceFollowRedirects(false);
        assertEquals(302, checkout.getResponseCode());
        return url.getOrderId();
    }

    private String money(String value) {
        return ValuesFormatter.formatMoney(activity, new BigDecimal(value)).toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private <T> T call(Consumer<FragmentResultListener<T>> request) {
        final Object[] result = new Object[1];
        request.accept(new FragmentResultListener<T>(null) {
            @Override
            public void onSuccess(@NonNull T value) {
                result[0] = value;
            }
        });
        waitFor(() -> result[0] != null);
        return (T) result[0];
    }
}
