/*
 * Runs the shop tab against a test service whose catalogue has several providers, so the app first
 * shows a provider list. The test goes from a failed load and its retry to the provider list, then
 * a provider's categories and the custom-amount range check. It ends with a product that leads to
 * e-mail entry and payment. The order passed between screens is read back from the top fragment's
 * arguments.
 */
package net.cytenix.alphacomm.shop;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.math.BigDecimal;

import net.cytenix.alphacomm.AppTestBase;
import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.shop.input.InputEmailFragment;
import net.cytenix.alphacomm.shop.input.InputMobileNumberFragment;
import net.cytenix.alphacomm.shop.payment.PaymentMethodsFragment;
import net.cytenix.alphacomm.shop.provider.ProductChooserFragment;
import net.cytenix.alphacomm.shop.provider.ProviderChooserFragment;
import net.cytenix.alphacomm.utils.BundleContract;
import net.cytenix.alphacomm.utils.ValuesFormatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The Shop tab with a catalogue of several providers (src/test/resources/shop-providers.json).
 */
public class ProvidersTest extends AppTestBase {

    @BeforeClass
    public static void startService() throws Exception {
        // One service for the whole class, started from the catalogue file before any test runs.
        startService(new File("src/test/resources/shop-providers.json"));
    }

    @Test
    public void retriesAFailedLoadAndChoosesFromSeveralProviders() {
        // Without a network the first load fails at once; the retry runs with the network back.
        setNetworkConnected(false);
        launch();
        String noConnection = string(R.string.no_internet_connection);
        assertTrue(shows(noConnection) && shows(string(R.string.try_again)));
        setNetworkConnected(true);
        activity.findViewById(R.id.try_again).performClick();
        // The progress bar is shown right after the click, before the looper has run the reload.
        assertTrue(activity.findViewById(R.id.progress_bar).isShown());
        settle();
        assertFalse(shows(noConnection));
        assertTrue(top() instanceof ProviderChooserFragment);
        assertTrue(shows("Beta"));

        tap("Alpha");
        assertTrue(top() instanceof ProductChooserFragment);
        assertEquals("Alpha", activity.getToolbar().getTitle().toString());
        ViewPager categories = (ViewPager) activity.findViewById(R.id.view_pager);
        // Page titles come from the provider's categories, in catalogue order.
        assertEquals("Alpha Aufladen", categories.getAdapter().getPageTitle(0));
        assertEquals("Alpha Code", categories.getAdapter().getPageTitle(1));
        assertTrue(shows("Alpha 10") && shows(money("10")));
        // 31 is above this provider's maximum of 30, so the field shows the range error with both
        // limits formatted as money, and number entry does not open.
        type(R.id.custom_amount_input, "31");
        click(R.id.custom_amount_submit);
        assertEquals(string(R.string.custom_amount_out_of_range, money("5"), money("30")),
                ((TextView) activity.findViewById(R.id.custom_amount_input)).getError().toString());
        // A decimal comma is accepted. 12,5 euros becomes the name suffix 1250, the amount in
        // cents.
        type(R.id.custom_amount_input, "12,5");
        click(R.id.custom_amount_submit);
        assertTrue(top() instanceof InputMobileNumberFragment);
        assertEquals("alpha-1250", order().getProduct().getName());
        // Back returns to the product chooser for the next choice.
        activity.onBackPressed();
        settle();

        // A product without a title takes the category's; a guest then goes on to payment.
        tap(money("20"));
        assertTrue(top() instanceof InputEmailFragment);
        assertEquals("alpha-code-20", order().getProduct().getName());
        assertEquals("Alpha Code", order().getProduct().getTitle());
        // The chosen product carries service costs into the order.
        assertTrue(order().getServiceCosts() != null);
        // As a guest, the user gives an e-mail before payment.
        type(R.id.email, "guest@example.org");
        click(R.id.next);
        assertTrue(top() instanceof PaymentMethodsFragment);
    }

    /** Taps the row or cell that shows the text. */
    private void tap(String text) {
        click((View) withText(text).getParent());
    }

    private String money(String euros) {
        // Formats through the app's own money formatter, so expected texts match what the screens
        // show.
        return ValuesFormatter.formatMoney(activity, new BigDecimal(euros)).toString();
    }

    private Order order() {
        // The shop screens pass the Order on under BundleContract.ORDER, so the top fragment's
        // arguments show what the last step handed over.
        return (Order) top().getArguments().getSerializable(BundleContract.ORDER);
    }
}
