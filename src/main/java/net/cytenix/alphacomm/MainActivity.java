/*
 * Hosts the app's shop, history and settings tabs in a fragment tab host and routes navigation
 * between and inside them. onCreate wires the tab and toolbar listeners, reads the launch deep
 * link, and only then adds the tabs, so the shop tab knows whether to load products. A payment
 * checkout link restores its order and session and opens the payment screen, waiting for the tab
 * host to attach if needed. Each fragment attached to the activity is recorded by class, so
 * navigation requests can reach the shop or settings fragment; a flag carries an auto top-up
 * request until settings attaches. Menu items open web pages as no-history fragments.
 */
package net.cytenix.alphacomm;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.basic.IAppNavigation;
import net.cytenix.alphacomm.basic.TabRootFragment;
import net.cytenix.alphacomm.basic.ToolbarActivity;
import net.cytenix.alphacomm.basic.WebViewFragment;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.dialog.Dialogs;
import net.cytenix.alphacomm.history.HistoryFragment;
import net.cytenix.alphacomm.settings.SettingsFragment;
import net.cytenix.alphacomm.shop.ShopFragment;
import net.cytenix.alphacomm.shop.payment.PaymentFragment;
import net.cytenix.alphacomm.utils.BundleContract;
import net.cytenix.alphacomm.utils.CLogger;
import net.cytenix.alphacomm.utils.Constants;
import net.cytenix.alphacomm.utils.Singletons;
import net.cytenix.alphacomm.utils.UiUtils;
import net.cytenix.alphacomm.view.ReClickableFragmentTabHost;

public class MainActivity extends ToolbarActivity implements IAppNavigation {

    /**
     * Tags passed to newTabSpec in addTabSpec; the tab host tells tabs apart by these strings.
     */
    public static final String SHOP_TAB_ID = "product_tab_id";
    public static final String HISTORY_TAB_ID = "history_tab_id";
    public static final String SETTINGS_TAB_ID = "settings_tab_id";
    public static final String AUTO_TOPUP_TAB_ID = "autopopup_tab_id";

    /**
     * Source-retained marker with no members, so it is dropped at compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TabTag {
    }

    /**
     * These indexes follow the order onCreate adds tabs: shop is 0, history is 1 and settings is
     * 2. Reordering the addTabSpec calls means updating these values.
     */
    private static final int SHOP_INDEX = 0;
    private static final int SETTINGS_INDEX = 2;
    private ReClickableFragmentTabHost mFragmentTabHost;
    /**
     * Maps each fragment class to its most recently attached instance, filled in onAttachFragment.
     * There is one entry per class, so a new instance of the same class replaces the older one.
     */
    private Map<Class<? extends Fragment>, Fragment> mFragments = new HashMap<>();
    /**
     * Set when auto top-up is requested before the settings fragment has attached.
     * onAttachFragment acts on it and clears it.
     */
    private boolean mNavigateToAutoTopUp;

    @Override
    protected int getLayoutId() {
        return R.layout.a_main;
    }

    @Override
    protected int getFragmentContainer() {
        return R.id.real_tab_content;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFragmentTabHost = (ReClickableFragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must run before any addTab call, which is why the tabs are added at the end of
        // onCreate.
        mFragmentTabHost.setup(this, getSupportFragmentManager(), getFragmentContainer());
        mFragmentTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // On each tab change the keyboard is hidden. If the top fragment of the tab root
                // from getCurrentTabFragment is marked no-history, it is popped, so such screens,
                // including the menu's web pages, do not stay stacked.
                UiUtils.hideKeyboard(MainActivity.this);
                TabRootFragment fragment = getCurrentTabFragment();
                if (fragment != null) {
                    Fragment topFragment = fragment.getTopFragment();
                    if (topFragment != null && topFragment instanceof BaseFragment && ((BaseFragment) topFragment).isNoHistory()) {
                        fragment.popBackStackIfPossible();
                    }
                }
            }
        });
        mFragmentTabHost.setOnReClickListener(new ReClickableFragmentTabHost.OnReClickListener() {
            @Override
            public void onReClick(int tabIndex) {
                // Only the shop tab reacts to a second click, by offering to go home; other
                // indexes fall through and do nothing.
                switch (tabIndex) {
                    case SHOP_INDEX:
                        showGoHomeDialog();
                        break;
                }
            }
        });

        if (getToolbar() != null) {
            getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toolbar navigation acts only on the shop tab, matching showScreen, which
                    // shows the back arrow only there.
                    switch (mFragmentTabHost.getCurrentTab()) {
                        case SHOP_INDEX:
                            showGoHomeDialog();
                            break;
                    }
                }
            });
        }

        // OnAttachStateChangeListener needs API level 12. Attach listeners run after the view's
        // own onAttachedToWindow, so the tab host's touch-mode listener is removed after it has
        // registered itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            mFragmentTabHost.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewDetachedFromWindow(View v) {
                }

                @Override
                public void onViewAttachedToWindow(View v) {
                    mFragmentTabHost.getViewTreeObserver().removeOnTouchModeChangeListener(mFragmentTabHost);
                }
            });
        }

        // The link is handled before the tabs exist. For example, a checkout link that opens a
        // payment returns true, so SHOULD_LOAD_PRODUCTS is false and the shop tab skips loading
        // products.
        boolean isDeepLinkLaunch = handleDeepLink(getIntent());
        Bundle bundle = new Bundle();
        bundle.putBoolean(BundleContract.SHOULD_LOAD_PRODUCTS, !isDeepLinkLaunch);
        addTabSpec(SHOP_TAB_ID, R.string.shop, R.drawable.ic_shop, ShopFragment.class, bundle);
        addTabSpec(HISTORY_TAB_ID, R.string.history, R.drawable.ic_history, HistoryFragment.class);
        addTabSpec(SETTINGS_TAB_ID, R.string.settings, R.drawable.ic_setting, SettingsFragment.class);

        // setDividerDrawable(int) is only called on API level 11 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mFragmentTabHost.getTabWidget().setDividerDrawable(android.R.color.transparent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The result is ignored here because the tabs already exist and their arguments are not
        // rebuilt.
        handleDeepLink(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Tabs accept clicks only between onResume and onPause, when the widget is enabled.
        mFragmentTabHost.getTabWidget().setEnabled(true);
    }

    @Override
    protected void onPause() {
        super.onPause();

        mFragmentTabHost.getTabWidget().setEnabled(false);
    }

    /**
     * Returns true only when a checkout link yields an order whose delivery screen has not been
     * shown. No data returns false after the verbose log. A checkout link with a null order
     * returns false without further logging. An already-shown order and a non-checkout link are
     * logged and tracked as errors.
     */
    private boolean handleDeepLink(@NonNull Intent intent) {
        boolean result = false;
        final String deepLink = intent.getDataString();
        // Logs and analytics get the link without the session token that it carries.
        final String loggedLink = Order.removeTokenFromDeeplink(deepLink);
        CLogger.v(tag, "App launched with DeepLink: " + loggedLink);
        if (!TextUtils.isEmpty(deepLink) && deepLink.startsWith(Constants.PAYMENT_DEEPLINK_CHECKOUT)) {
            trackEvent("app_started_from_deeplink", loggedLink);
            // Clear deeplink data after opening.
            intent.setData(null);
            // Parsing uses the local deepLink copy, which still holds the link after the intent's
            // data is cleared.
            final Order order = Order.restoreFromDeeplink(this, this, deepLink);
            // An order whose delivery screen was already shown is not opened again; the else
            // branch records its id instead.
            if (order != null && !order.isDeliveryScreenShown()) {
                String token = Order.getTokenFromDeeplink(deepLink);
                // The session is restored from the link's token before the payment screen is
                // created.
                Singletons.getAuthManager().restoreSessionFromDeepLink(token);
                // Tabhost may not be attached yet, so wait for it before restoring PaymentFragment
                if (!mFragmentTabHost.isAttached()) {
                    mFragmentTabHost.setOnAttachListener(new ReClickableFragmentTabHost.OnAttachListener() {
                        @Override
                        public void onAttach() {
                            restorePayment(deepLink, order);
                            // The listener is removed after its first call, so a later re-attach
                            // does not open the payment again.
                            mFragmentTabHost.setOnAttachListener(null);
                        }
                    });
                } else {
                    restorePayment(deepLink, order);
                }
                // True even when the payment screen is deferred until the tab host attaches.
                result = true;
            } else if (order != null) {
                CLogger.w(tag, "Trying to display delivery multiple times. Order id is:" + order.getId());
                trackEvent("in_app_error_order_delivery_was_shown", "orderId=" + order.getId() + ", deepLink:" + loggedLink);
            }
        } else if (!TextUtils.isEmpty(deepLink)) {
            // A non-empty link that does not start with the checkout prefix.
            CLogger.e(tag, "Incorrect deeplink: " + loggedLink);
            trackEvent("in_app_error_unknown_deeplink", loggedLink);
        }

        return result;
    }

    private void restorePayment(String deepLink, Order order) {
        CLogger.i(tag, "restorePayment, deepLink:" + Order.removeTokenFromDeeplink(deepLink) + ", order:" + order);
        PaymentFragment fragment = PaymentFragment.newInstance(deepLink, order);
        showFragment(fragment);
    }

    /**
     * The toolbar's arrow asks to go home, which its listener does on the Shop tab only.
     */
    @Override
    public void showScreen(@Nullable String title, boolean withAppLogo, boolean withBack,
                           @Nullable String analyticsScreenName) {
        // For example, a back request on the settings tab (index 2) is passed on as false, so no
        // arrow is shown there.
        super.showScreen(title, withAppLogo, withBack && mFragmentTabHost.getCurrentTab() == SHOP_INDEX,
                analyticsScreenName);
    }

    /**
     * Does nothing unless the current tab root has a top fragment that is a BaseFragment.
     */
    private void showGoHomeDialog() {
        TabRootFragment fragment = getCurrentTabFragment();
        if (fragment != null) {
            Fragment topFragment = fragment.getTopFragment();
            if (topFragment != null && topFragment instanceof BaseFragment) {
                boolean isTopNoHistory = ((BaseFragment) topFragment).isNoHistory();
                // Checks whether a no-history top sits above other back stack entries.
                boolean hasNonNoHistoryFragments = isTopNoHistory && fragment.getChildFragmentManager().getBackStackEntryCount() > 1;
                // Asks for confirmation unless the top is a no-history fragment alone on the
                // stack. For example, a no-history web page with a back stack count of 1 is
                // cleared at once, while a count of 2 shows the dialog.
                if (hasNonNoHistoryFragments || !isTopNoHistory) {
                    Dialogs.showOkCancelDialog(
                            this,
                            R.string.go_to_home,
                            R.string.go_to_home_message,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    clearBackStack();
                                }
                            }
                    );
                } else if (isTopNoHistory) {
                    clearBackStack();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Four of the inflated items are hidden, and the version item shows the version name in
        // its title.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        MenuItem item = menu.findItem(R.id.action_terms_of_use);
        if (item != null) {
            item.setVisible(false);
        }
        item = menu.findItem(R.id.action_about_the_app);
        if (item != null) {
            item.setVisible(false);
        }
        item = menu.findItem(R.id.action_privacy);
        if (item != null) {
            item.setVisible(false);
        }
        item = menu.findItem(R.id.action_imprint);
        if (item != null) {
            item.setVisible(false);
        }
        item = menu.findItem(R.id.action_version);
        // The app_version string gets an empty first argument and the build's version name as the
        // second.
        item.setTitle(getString(R.string.app_version,
                "",
                BuildConfig.VERSION_NAME));
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Each link item sets its own title, relative URL and analytics event. The version item only
     * closes the menu, and any unlisted id throws.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String url = null;
        String title = null;
        String analyticsEvent = null;
        switch (item.getItemId()) {
            case R.id.action_about_alphacomm: {
                title = item.getTitle().toString();
                url = Constants.ABOUT_ALPHACOMM_URL;
                analyticsEvent = "more_about_alphacomm";
                break;
            }
            case R.id.action_terms_of_use: {
                title = item.getTitle().toString();
                url = Constants.TERMS_OF_USE_URL;
                analyticsEvent = "more_terms";
                break;
            }
            case R.id.action_about_the_app: {
                title = item.getTitle().toString();
                url = Constants.ABOUT_THE_APP_URL;
                analyticsEvent = "more_about_app";
                break;
            }
            case R.id.action_privacy: {
                title = item.getTitle().toString();
                url = Constants.PRIVACY_URL;
                analyticsEvent = "more_privacy";
                break;
            }
            case R.id.action_imprint: {
                title = item.getTitle().toString();
                url = Constants.IMPRINT_URL;
                analyticsEvent = "more_contacts";
                break;
            }
            case R.id.action_customer_service: {
                title = item.getTitle().toString();
                url = Constants.CUSTOMER_SERVICE_URL;
                analyticsEvent = "more_customer_care";
                break;
            }
            case R.id.action_promotions: {
                title = item.getTitle().toString();
                url = Constants.PROMOTIONS_URL;
                analyticsEvent = "promotions";
                break;
            }
            case R.id.action_version: {
                break;
            }
            default:
                throw new IllegalStateException("Non existing menu option");
        }
        if (!TextUtils.isEmpty(analyticsEvent)) {
            trackEvent(analyticsEvent);
        }
        if (url != null) {
            // The relative URL is appended to a fixed base and opened as no-history, so a tab
            // change pops it.
            BaseFragment fragment =
                    (new WebViewFragment.Builder("https://app.shop.example/" + url))
                            .title(title).noHistory().build();
            showFragment(fragment);
        }
        // Returns false even for handled items, which lets normal menu processing continue.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // End sessions without a token or of a guest user, unless the activity is only made again
        // for a configuration change such as a rotation.
        if (!isChangingConfigurations() && (TextUtils.isEmpty(Singletons.getAuthManager().getToken()) ||
                Singletons.getAuthManager().isLoggedInAsGuest())) {
            Singletons.getAuthManager().logout();
        }
    }

    private void addTabSpec(String tabTag,
                            @StringRes int titleId,
                            @DrawableRes int iconId,
                            Class<? extends Fragment> fragmentClass) {
        // Adds a tab whose fragment gets no arguments.
        addTabSpec(tabTag, titleId, iconId, fragmentClass, null);
    }

    private void addTabSpec(String tabTag,
                            @StringRes int titleId,
                            @DrawableRes int iconId,
                            @NonNull Class<? extends Fragment> fragmentClass,
                            @Nullable Bundle args) {
        // The tab widget is passed only for layout parameters and not attached; addTab attaches
        // the view through the indicator.
        View view = LayoutInflater.from(this).inflate(R.layout.v_tab, mFragmentTabHost.getTabWidget(), false);
        TextView textView = (TextView) view.findViewById(R.id.tab_text);
        textView.setText(titleId);
        ImageView imageView = (ImageView) view.findViewById(R.id.tab_image);
        imageView.setImageResource(iconId);
        TabHost.TabSpec tabSpec = mFragmentTabHost.newTabSpec(tabTag).setIndicator(view);
        mFragmentTabHost.addTab(tabSpec, fragmentClass, args);
    }

    @Override
    public void navigateToAutoTopUp() {
        // If settings is not attached yet, the flag is set before the tab switch, so
        // onAttachFragment sees it when the switch attaches the settings fragment.
        if (mFragments.containsKey(SettingsFragment.class)) {
            ((SettingsFragment) mFragments.get(SettingsFragment.class)).navigateToAutoTopUp();
        } else {
            mNavigateToAutoTopUp = true;
        }
        mFragmentTabHost.setCurrentTab(SETTINGS_INDEX);
    }

    @Override
    public boolean navigateToPaymentMethods(@NonNull Order order) {
        boolean result = false;
        if (mFragments.containsKey(ShopFragment.class)) {
            mFragmentTabHost.setCurrentTab(SHOP_INDEX);
            // Complete the pending tab switch before navigating inside the shop tab.
            getSupportFragmentManager().executePendingTransactions();
            ((ShopFragment) mFragments.get(ShopFragment.class)).navigateToPaymentMethods(order);
            result = true;
        } else {
            CLogger.e(tag, "How it is possible, that ShopFragment not in backStack");
        }
        return result;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

        // Records every fragment this activity's fragment manager attaches, keyed by its runtime
        // class.
        mFragments.put(fragment.getClass(), fragment);
        // The flag is cleared after use, so only the first settings attach after a request opens
        // auto top-up.
        if (fragment instanceof SettingsFragment && mNavigateToAutoTopUp) {
            ((SettingsFragment) fragment).navigateToAutoTopUp();
            mNavigateToAutoTopUp = false;
        }
    }
}
