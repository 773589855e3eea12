/*
 * Drives the launched main activity through its three tabs and its toolbar menu. After each tab
 * switch or click that changes the screen, it calls settle() before asserting on the top fragment,
 * the toolbar title and any dialog that was raised. The first test covers tab roots, going home
 * from a pushed screen and the exit prompt. The second opens each visible info page in the web
 * view and checks which menu items stay hidden.
 */
package net.cytenix.alphacomm;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.TabHost;

import org.junit.Test;

import net.cytenix.alphacomm.basic.WebViewFragment;
import net.cytenix.alphacomm.history.HistoryFragment;
import net.cytenix.alphacomm.manualtopup.InputCodeFragment;
import net.cytenix.alphacomm.settings.SettingsFragment;
import net.cytenix.alphacomm.shop.provider.TelekomProductChooserFragment;
import net.cytenix.alphacomm.utils.Constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startsWithTabsThatKeepTheirScreens() {
        launch();
        // The same toolbar instance is reused below, so its title is expected to change with the
        // tab rather than the toolbar being replaced.
        Toolbar toolbar = activity.getToolbar();
        assertEquals("Aufladen - Vodafone", toolbar.getTitle().toString());
        TabHost tabHost = (TabHost) activity.findViewById(android.R.id.tabhost);
        // Each tab id must have a registered spec; passing the tag as the message names the
        // missing tab if one fails.
        for (String tag : new String[]{MainActivity.SHOP_TAB_ID, MainActivity.HISTORY_TAB_ID, MainActivity.SETTINGS_TAB_ID}) {
            assertNotNull(tag, shadowOf(tabHost).getSpecByTag(tag));
        }
        // At start the shop tab shows the product chooser as its root.
        assertTrue(top() instanceof TelekomProductChooserFragment);

        // Switching by index: these assertions tie index 1 to the history fragment and index 2 to
        // settings.
        tabHost.setCurrentTab(1);
        settle();
        assertTrue(top() instanceof HistoryFragment);
        assertEquals(string(R.string.history), toolbar.getTitle().toString());
        tabHost.setCurrentTab(2);
        settle();
        assertTrue(top() instanceof SettingsFragment);

        // A pushed screen on the shop tab: tapping the tab again asks to go home, OK goes home.
        tabHost.setCurrentTab(0);
        settle();
        clickText(string(R.string.enter_code));
        assertTrue(top() instanceof InputCodeFragment);
        // Selecting the tab that is already current while a pushed screen is on top raises the
        // go-home dialog instead of switching.
        tabHost.setCurrentTab(0);
        AlertDialog goHome = (AlertDialog) dialog();
        assertTrue(goHome.isShowing());
        assertEquals(string(R.string.go_to_home_message), dialogMessage());
        // The positive button pops the shop tab back to its root fragment.
        goHome.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(top() instanceof TelekomProductChooserFragment);

        // Back on a tab's root asks whether to exit.
        activity.onBackPressed();
        AlertDialog exit = (AlertDialog) dialog();
        assertTrue(exit.isShowing());
        assertEquals(string(R.string.are_you_sure_want_to_exit), dialogMessage());
        // No button of the exit dialog is pressed, so the activity must still be running.
        assertFalse(activity.isFinishing());

        // The version item's title carries the app's version string.
        assertTrue(toolbar.getMenu().findItem(R.id.action_version).getTitle().toString().contains("3.1.0"));
    }

    @Test
    public void menuOpensInfoPages() {
        launch();
        Menu menu = activity.getToolbar().getMenu();
        // items and urls are parallel arrays: index i pairs a menu id with the path that, appended
        // to the base shown in the assertion, the web view should load.
        int[] items = {R.id.action_about_alphacomm, R.id.action_customer_service, R.id.action_promotions};
        String[] urls = {Constants.ABOUT_ALPHACOMM_URL, Constants.CUSTOMER_SERVICE_URL, Constants.PROMOTIONS_URL};
        for (int i = 0; i < items.length; i++) {
            String title = menu.findItem(items[i]).getTitle().toString();
            // Triggers the menu item as if tapped; each pass pushes a fresh web view screen on
            // top.
            menu.performIdentifierAction(items[i], 0);
            settle();
            assertTrue(top() instanceof WebViewFragment);
            // The toolbar title takes the tapped item's own title.
            assertEquals(title, activity.getToolbar().getTitle().toString());
            WebView webView = (WebView) activity.findViewById(R.id.web_view);
            assertEquals("https://app.shop.example/" + urls[i], shadowOf(webView).getLastLoadedUrl());
        }
        // These four items exist in the menu but must stay hidden.
        for (int hidden : new int[]{R.id.action_terms_of_use, R.id.action_about_the_app, R.id.action_privacy, R.id.action_imprint}) {
            assertFalse(menu.findItem(hidden).isVisible());
        }
    }
}
