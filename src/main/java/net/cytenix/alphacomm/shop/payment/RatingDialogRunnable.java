/*
 * Deferred task posted by PaymentSuccessFragment. If the fragment is still visible and the "rated"
 * preference is false, it clears the fragment's showRatingDialog flag and shows RateAppDialog. If
 * the fragment is not visible, nothing changes, so the flag stays true.
 */
package net.cytenix.alphacomm.shop.payment;

import net.cytenix.alphacomm.dialog.RateAppDialog;
import net.cytenix.alphacomm.utils.SharedPreferenceHelper;

class RatingDialogRunnable implements Runnable {
    final PaymentSuccessFragment fragment;

    RatingDialogRunnable(PaymentSuccessFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.isVisible()) {
            if (!new SharedPreferenceHelper(fragment.getContext()).getBoolean("rated")) {
                fragment.showRatingDialog = false;
                RateAppDialog rateAppDialog = new RateAppDialog(fragment.getActivity());
                rateAppDialog.show();
            }

        }
    }
}
