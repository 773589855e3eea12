/*
 * Tops up with a voucher code from the shop's enter-code screen. The top-up button is enabled only
 * once both the code and the phone number are complete. A first use succeeds and returns to the
 * product chooser; a second use of the same code is refused and stays on the code screen. answer()
 * checks each result dialog's message and confirms it.
 */
package net.cytenix.alphacomm.manualtopup;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import org.junit.Test;

import net.cytenix.alphacomm.AppTestBase;
import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.shop.provider.TelekomProductChooserFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A voucher code top-up from the shop's "enter code" entry; the stand-in takes each code once.
 */
public class InputCodeTest extends AppTestBase {

    private static final String NUMBER = "+491701234567";
    private static final String CODE = "1234567890123";

    @Test
    public void topsUpWithACodeOnlyOnce() {
        launch();
        clickText(string(R.string.enter_code));
        View topUp = activity.findViewById(R.id.perform_topup_button);
        type(R.id.phone_number, NUMBER);
        // CODE has 13 digits; substring(1) leaves 12, too short to enable the button.
        type(R.id.input_code, CODE.substring(1));
        assertFalse(topUp.isEnabled());
        type(R.id.input_code, CODE);
        // Shortening the number disables the button again, even with the full code.
        type(R.id.phone_number, "+4917");
        assertFalse(topUp.isEnabled());
        type(R.id.phone_number, NUMBER);
        assertTrue(topUp.isEnabled());
        click(topUp);
        answer(R.string.code_input_voucher_topup_success);
        assertTrue(top() instanceof TelekomProductChooserFragment);

        // Same code and number a second time; only the service's answer differs.
        clickText(string(R.string.enter_code));
        type(R.id.input_code, CODE);
        type(R.id.phone_number, NUMBER);
        click(R.id.perform_topup_button);
        answer(R.string.code_input_voucher_topup_invalid_voucher);
        assertTrue(top() instanceof InputCodeFragment);
    }

    /**
     * Checks the message of the shown dialog, confirms it with the positive button, then settles
     * so the next screen is on top.
     */
    private void answer(int message) {
        assertEquals(string(message), dialogMessage());
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }
}
