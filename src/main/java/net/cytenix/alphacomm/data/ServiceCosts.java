package net.cytenix.alphacomm.data;

import java.io.Serializable;

/**
 * A service fee added to an order; the price is in cents.
 */
public class ServiceCosts implements Serializable {

    private final String mTitle;
    private final int mPrice;

    public ServiceCosts(String title, int price) {
        mTitle = title;
        mPrice = price;
    }

    public int getPrice() {
        return mPrice;
    }
}
