package net.cytenix.alphacomm.basic;

import android.support.annotation.NonNull;

import net.cytenix.alphacomm.data.Order;

/**
 * Navigation across tabs, offered by the activity.
 */
public interface IAppNavigation {

    void navigateToAutoTopUp();

    boolean navigateToPaymentMethods(@NonNull Order order);
}
