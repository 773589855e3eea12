/*
 * Drives the settings tab of a launched app through one account's life. The user registers from
 * the login form, logs out, fails one login and passes another, loses the session on the service
 * while on another tab, and deletes the account after a password check. All steps share one app
 * and one test service, so each step starts from the state the previous one left. assertLoggedIn
 * checks the auth session and the visible form together after every step.
 */
package net.cytenix.alphacomm.settings;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import net.cytenix.alphacomm.AppTestBase;
import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.login.RegistrationFragment;
import net.cytenix.alphacomm.utils.Singletons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class AccountTest extends AppTestBase {

    private static final String EMAIL = "konto@example.org";

    @Test
    public void registersLogsOutLogsInExpiresAndDeletes() {
        launch();
        TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
        // Tab index 2 holds the settings screen with the login form.
        tabs.setCurrentTab(2);
        settle();
        assertLoggedIn(false);

        // The link takes the typed e-mail to the registration, which registers and logs in.
        type(R.id.email, EMAIL);
        click(R.id.register);
        // The registration form's email field comes filled from the login form.
        assertTrue(top() instanceof RegistrationFragment);
        View form = top().getView();
        assertEquals(EMAIL, ((TextView) form.findViewById(R.id.email)).getText().toString());
        ((TextView) form.findViewById(R.id.password)).setText("geheim1");
        // Registration creates the user on the service and logs in, then returns to the settings
        // screen, whose title the toolbar shows again.
        click(form.findViewById(R.id.register));
        assertTrue(service.isRegistered(EMAIL));
        assertEquals(string(R.string.registration_success), ShadowToast.getTextOfLatestToast());
        assertEquals(string(R.string.settings), activity.getToolbar().getTitle().toString());
        assertLoggedIn(true);

        click(R.id.logout);
        assertLoggedIn(false);
        // The email from registration stays in the form, so only the password is typed. A wrong
        // password sets an error on the field and leaves the user logged out.
        login("falsch1");
        assertEquals(string(R.string.invalid_password), ((EditText) activity.findViewById(R.id.password)).getError().toString());
        assertLoggedIn(false);
        ((CheckBox) activity.findViewById(R.id.stay_logged_in)).setChecked(true);
        login("geheim1");
        assertLoggedIn(true);
        assertNotNull(Singletons.getAuthManager().getToken());

        // A request with the dropped session logs out and tells so.
        service.expireAllSessions();
        // Opening tab 1 sends a request with the expired session, which ends in the
        // session-expired toast and the login prompt.
        tabs.setCurrentTab(1);
        settle();
        assertEquals(string(R.string.err_600_session_expired), ShadowToast.getTextOfLatestToast());
        assertTrue(withText(string(R.string.login_prompt)).isShown());
        tabs.setCurrentTab(2);
        settle();
        assertLoggedIn(false);
        login("geheim1");

        // Deleting asks for the password: a wrong one stays on the field, the right one logs out.
        click(R.id.delete_account);
        AlertDialog dialog = (AlertDialog) dialog();
        EditText password = (EditText) dialog.findViewById(R.id.password);
        password.setText("falsch1");
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // The password check answers asynchronously, so the test waits for the field error.
        waitFor(() -> password.getError() != null);
        assertEquals(string(R.string.invalid_password), password.getError().toString());
        assertTrue(dialog.isShowing() && service.hasUser(EMAIL));
        password.setText("geheim1");
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(() -> !dialog.isShowing());
        assertFalse(dialog.isShowing() || service.hasUser(EMAIL));
        assertEquals(string(R.string.account_deleted), ShadowToast.getTextOfLatestToast());
        assertLoggedIn(false);
    }

    /**
     * Types only the password, relying on the email field already holding the account's address.
     */
    private void login(String password) {
        type(R.id.password, password);
        click(R.id.login);
    }

    /**
     * Logged-in state must agree in three places: the auth manager has a session, the login button
     * is hidden, and the email and user name are shown.
     */
    private void assertLoggedIn(boolean loggedIn) {
        assertEquals(loggedIn, Singletons.getAuthManager().getSession() != null);
        assertEquals(!loggedIn, activity.findViewById(R.id.login).isShown());
        assertEquals(loggedIn, shows(EMAIL) && activity.findViewById(R.id.user_name).isShown());
    }
}
