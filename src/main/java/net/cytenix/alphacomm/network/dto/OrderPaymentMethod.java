package net.cytenix.alphacomm.network.dto;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * The payment method of an order as the server reports it. The price is the raw amount in cents,
 * as PaymentMethodDto keeps its cost.
 */
public class OrderPaymentMethod implements Serializable {

    private String mName;
    private BigDecimal mPrice;

    public String getName() {
        return mName;
    }

    public BigDecimal getPrice() {
        return mPrice;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        OrderPaymentMethod that = (OrderPaymentMethod) o;
        return (mName != null ? mName.equals(that.mName) : that.mName == null)
                && (mPrice != null ? mPrice.equals(that.mPrice) : that.mPrice == null);
    }

    @Override
    public int hashCode() {
        int result = mName != null ? mName.hashCode() : 0;
        return 31 * result + (mPrice != null ? mPrice.hashCode() : 0);
    }

    @Override
    public String toString() {
        return OrderPaymentMethod.class.getSimpleName() + "{mName='" + mName + "', mPrice=" + mPrice + '}';
    }
}
