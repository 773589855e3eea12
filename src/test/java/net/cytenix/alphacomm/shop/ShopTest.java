/*
 * Runs the shop tab against a catalogue with one provider, which opens that provider's product
 * chooser at once. The first test covers the banner carousel switching across a pause, the
 * custom-amount bounds, and choosing a listed product. The second steps the main looper by hand so
 * the banners' answer arrives while another tab is showing. It then checks that the chooser still
 * shows the banners on return.
 */
package net.cytenix.alphacomm.shop;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

import net.cytenix.alphacomm.AppTestBase;
import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.shop.input.InputMobileNumberFragment;
import net.cytenix.alphacomm.shop.provider.TelekomProductChooserFragment;
import net.cytenix.alphacomm.utils.BundleContract;
import net.cytenix.alphacomm.utils.Constants;
import net.cytenix.alphacomm.utils.ValuesFormatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Shop tab with the stand-in's catalogue: one provider, so the custom product chooser.
 */
public class ShopTest extends AppTestBase {

    @Test
    public void choosesAProductOrAnAmountOfTheOnlyProvider() {
        launch();
        assertTrue(top() instanceof TelekomProductChooserFragment);
        assertEquals("Aufladen - Vodafone", ((TextView) activity.findViewById(R.id.initial_page_header)).getText().toString());
        assertTrue(shows("Save with auto top-up") && shows(string(R.string.enter_code)));
        ViewPager banners = (ViewPager) activity.findViewById(R.id.view_pager_banner);
        // There are three banners, starting on the middle one. Each switch moves one on and wraps
        // from the last back to 0.
        assertEquals(3, banners.getAdapter().getCount());
        assertEquals(1, banners.getCurrentItem());
        nextBanner();
        assertEquals(2, banners.getCurrentItem());
        // Paused (e.g. a dialog over the app) and resumed, the banners go on switching.
        controller.pause().resume();
        nextBanner();
        assertEquals(0, banners.getCurrentItem());

        // 200 is above this provider's maximum of 100. The error names the 5 and 100 limits as
        // money, and the chooser stays on top.
        type(R.id.custom_amount_input, "200");
        click(R.id.custom_amount_submit);
        assertEquals(string(R.string.custom_amount_out_of_range, money(5), money(100)),
                ((TextView) activity.findViewById(R.id.custom_amount_input)).getError().toString());
        assertTrue(top() instanceof TelekomProductChooserFragment);
        type(R.id.custom_amount_input, "20");
        click(R.id.custom_amount_submit);
        // 20 euros becomes the custom product named with 2000, the amount in cents.
        assertOrder("vodafone-custom-2000");

        // Back on the chooser, its products are shown again.
        activity.onBackPressed();
        settle();
        assertTrue(shows(money(15)) && shows(money(50)));
        // A listed product opens number entry with that product's own name.
        clickText(money(25));
        assertOrder("vodafone-25");
    }

    @Test
    public void bannersThatComeWhileAnotherTabIsShownShowOnReturn() {
        // Without a network the shop fails to load; "try again" then asks for the products.
        setNetworkConnected(false);
        launch();
        setNetworkConnected(true);
        activity.findViewById(R.id.try_again).performClick();
        // One step at a time until the chooser's view is made (it asks for the banners), then
        // another tab is opened before the banners' answer is taken.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs one main-looper task at a time and pauses briefly when the looper is idle so
        // background work can post. It stops once the chooser has a view, which is when it has
        // asked for banners but not yet taken the answer, or after 2000 turns.
        for (int i = 0; i < 2000 && !(top() instanceof TelekomProductChooserFragment && top().getView() != null); i++) {
            if (looper.isIdle()) {
                sleep(5);
            } else {
                looper.runOneTask();
            }
        }
        Fragment chooser = top();
        // No adapter yet, because the banners' answer has not been handled.
        assertNull(((ViewPager) chooser.getView().findViewById(R.id.view_pager_banner)).getAdapter());
        TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(1);
        // Running the tab switch's transaction at once detaches the chooser: it stays added, but
        // its view is gone before the banners' answer is delivered.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(chooser.isAdded() && chooser.getView() == null);
        // The banners' answer is taken here while the chooser has no view.
        settle();
        tabs.setCurrentTab(0);
        settle();
        // Back on tab 0, the recreated view gets the banners that came in meanwhile.
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.view_pager_banner)).getAdapter().getCount());
    }

    private static void nextBanner() {
        // Moves the main looper's clock on by the switch interval, so the next scheduled switch
        // runs.
        ShadowLooper.idleMainLooper(Constants.BANNER_AUTO_SWITCH_TIME, TimeUnit.MILLISECONDS);
    }

    private String money(int euros) {
        // Formats through the app's formatter so the expected texts match those on screen.
        return ValuesFormatter.formatMoney(activity, new BigDecimal(euros)).toString();
    }

    private void assertOrder(String product) {
        // Choosing an amount or a product opens number entry, whose arguments hold the order.
        assertTrue(top() instanceof InputMobileNumberFragment);
        Order order = (Order) top().getArguments().getSerializable(BundleContract.ORDER);
        assertEquals(product, order.getProduct().getName());
    }
}
