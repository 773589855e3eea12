/*
 * Gives Robolectric test classes a shared harness. The static service field holds the running stub
 * between class setup and teardown. launch() stores the controller and activity in fields that
 * every view helper reads, so helpers that touch views need launch() or a subclass to set activity
 * first. The click helpers end by settling, and type and waitFor idle the main looper, so posted
 * UI work and network callbacks take effect before the next assertion.
 */
package net.cytenix.alphacomm;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.Callable;

import net.cytenix.alphacomm.basic.TabRootFragment;
import net.cytenix.alphacomm.utils.Singletons;
import topupstub.TopUpServiceStub;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app's MainActivity against the top-up service stand-in, started once per test class with
 * the catalogue that catalogue() names; the app finds it through the base URL property, read when
 * the application starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static TopUpServiceStub service;
    /**
     * Keeps the network info taken away by setNetworkConnected(false), so that a later true call
     * can restore it. It is static and so lasts across the tests of a class.
     */
    private static NetworkInfo network;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @BeforeClass
    public static void startService() throws Exception {
        // A subclass's own static startService with this signature hides this one, and JUnit then
        // runs only the subclass's, as CheckoutTest does.
        startService(new File("stubs/server/catalogue.json"));
    }

    protected static void startService(File catalogue) throws Exception {
        // Stopping first lets a class restart the service with another catalogue without leaving
        // the earlier one running.
        stopService();
        service = new TopUpServiceStub(catalogue);
        service.start();
        System.setProperty(Singletons.BASE_URL_PROPERTY, service.baseUrl());
    }

    @AfterClass
    public static void stopService() {
        if (service != null) {
            service.stop();
            service = null;
        }
    }

    /**
     * Takes the device's network away or gives it back; without one, requests fail at once.
     */
    protected static void setNetworkConnected(boolean connected) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!connected) {
            // Only taking the network away records it; giving it back reinstates whatever the last
            // false call recorded.
            network = connectivity.getActiveNetworkInfo();
        }
        shadowOf(connectivity).setActiveNetworkInfo(connected ? network : null);
    }

    protected MainActivity launch() {
        // setup() drives create, start, resume and visible, so the activity is on screen before
        // settle waits for its first requests.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        settle();
        return activity;
    }

    /**
     * Runs the main looper until no request has been running for a while.
     */
    protected void settle() {
        View loading = activity.findViewById(R.id.loading_indicator);
        // quiet counts consecutive polls that find the loading indicator gone; four in a row,
        // about 100 ms, count as settled, and any poll that sees it again resets the count to
        // zero. After 400 polls, about 10 s of sleeping, the loop ends without failing even if
        // loading never stops.
        int quiet = 0;
        for (int i = 0; i < 400 && quiet < 4; i++) {
            idle();
            quiet = loading.getVisibility() == View.GONE ? quiet + 1 : 0;
            sleep(25);
        }
        // A last idle runs callbacks posted during the final sleep.
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 400 times, 25 ms apart, so about 10 s, idling the looper before each check so
     * that the condition sees delivered results. An exception thrown by the condition becomes an
     * AssertionError, and running out of polls fails the test.
     */
    protected static void waitFor(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 400; i++) {
                idle();
                if (condition.call()) {
                    return;
                }
                sleep(25);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met");
    }

    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Every click settles afterwards, so the screen it leads to has loaded before the caller
     * asserts on it.
     */
    protected void click(View view) {
        view.performClick();
        settle();
    }

    protected void click(int id) {
        click(activity.findViewById(id));
    }

    protected void clickText(String text) {
        click(withText(text));
    }

    /**
     * Only idles and does not settle: text watchers run during setText, and any request they start
     * must be waited for by the caller, as with waitFor.
     */
    protected void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
        idle();
    }

    /**
     * The shown view whose text is the given one.
     */
    protected View withText(String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no view shows: " + text, view);
        return view;
    }

    protected boolean shows(String text) {
        return find(activity.getWindow().getDecorView(), text) != null;
    }

    /**
     * Searches depth-first in child order and returns the first match, so when several shown views
     * have the same text the earliest in the tree wins. contentEquals compares the characters of
     * any CharSequence, including spanned text.
     */
    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected String string(int id, Object... args) {
        return activity.getString(id, args);
    }

    /**
     * The screen on top of the current tab.
     */
    protected Fragment top() {
        // The cast needs the fragment in R.id.real_tab_content to be a TabRootFragment; the root
        // itself is returned when nothing is stacked on it.
        TabRootFragment tab = (TabRootFragment) activity.getSupportFragmentManager().findFragmentById(R.id.real_tab_content);
        Fragment top = tab.getTopFragment();
        return top != null ? top : tab;
    }

    protected static Dialog dialog() {
        // Robolectric's latest dialog may already be dismissed, and it is null when no dialog has
        // been shown.
        return ShadowDialog.getLatestDialog();
    }

    protected static String dialogMessage() {
        TextView message = (TextView) dialog().findViewById(android.R.id.message);
        return message != null ? message.getText().toString() : null;
    }
}
