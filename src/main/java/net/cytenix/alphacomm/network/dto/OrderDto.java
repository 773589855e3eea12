/*
 * Holds one order as received: its id, date, gift flag, MSISDN, payment method, amount, status and
 * line items. The line items are split by type, and both lookups scan the array in order. The
 * first item of type product is the core product, and every item not of that type is returned as
 * non-core. The getters for status and amount store a default in the field when it is null, so
 * later calls to equals, hashCode and toString see that default.
 */
package net.cytenix.alphacomm.network.dto;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.cytenix.alphacomm.utils.Utils;

public class OrderDto implements Serializable {

  private long mOrderId;
  private Date mDate;
  private boolean mIsGift;
  private String mMsisdn;
  private OrderPaymentMethod mPaymentMethod;
  private BigDecimal mAmount;
  private OrderProductDto[] mProducts;
  private OrderStatus mStatus;

  public boolean isGift() {
    return mIsGift;
  }

  public String getMsisdn() {
    return mMsisdn;
  }

  public Date getDate() {
    return mDate;
  }

  /**
   * Returns UNKNOWN instead of null and keeps it, so callers can switch on the result.
   */
  public @NonNull OrderStatus getStatus() {
    if (mStatus == null) {
      mStatus = OrderStatus.UNKNOWN;
    }
    return mStatus;
  }

  @Nullable public OrderProductDto[] getProducts() {
    return mProducts;
  }

  public long getOrderId() {
    return mOrderId;
  }

  public OrderPaymentMethod getPaymentMethod() {
    return mPaymentMethod;
  }

  public @NonNull BigDecimal getAmount() {
    if (mAmount == null) {
      mAmount = BigDecimal.ZERO;
    }
    return mAmount;
  }

  /**
   * Built on getAmount, so a missing amount reaches Utils.amountToPrice as zero.
   */
  public @NonNull BigDecimal getPrice() {
    return Utils.amountToPrice(getAmount());
  }

  /**
   * For items [payment, product, service] the core index is 1 and that product is returned; with
   * no product item, or no items at all, the result is null.
   */
  @Nullable public OrderProductDto getCoreProduct() {
    int coreIndex = getCoreIndex();

    return coreIndex >= 0 ? mProducts[coreIndex] : null;
  }

  /**
   * Returns an empty list, never null, when there are no items; for [payment, product, service] it
   * gives [payment, service].
   */
  @Nullable public List<OrderProductDto> getNonCoreProducts() {
    List<OrderProductDto> nonCoreProducts = new ArrayList<>();
    if (mProducts == null) {
      return nonCoreProducts;
    }
    for (OrderProductDto orderProductDto : mProducts) {
      if (!orderProductDto.isProduct()) {
        nonCoreProducts.add(orderProductDto);
      }
    }

    return nonCoreProducts;
  }

  /**
   * Index of the first item whose type is product, or -1 when the array is null or holds no such
   * item.
   */
  private int getCoreIndex() {
    if (mProducts == null) {
      return -1;
    }
    for (int i = 0; i < mProducts.length; i++) {
      if (mProducts[i].isProduct()) {
        return i;
      }
    }
    return -1;
  }

  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    OrderDto orderDto = (OrderDto) o;

    if (mOrderId != orderDto.mOrderId) return false;
    if (mIsGift != orderDto.mIsGift) return false;
    // Items are compared element by element and in order, using OrderProductDto.equals.
    if (!Arrays.equals(this.mProducts, orderDto.mProducts)) return false;
    if (mStatus != orderDto.mStatus) return false;
    if (mDate != null ? !mDate.equals(orderDto.mDate) : orderDto.mDate != null) return false;
    if (mMsisdn != null ? !mMsisdn.equals(orderDto.mMsisdn) : orderDto.mMsisdn != null) return false;
    if (mPaymentMethod != null ? !mPaymentMethod.equals(orderDto.mPaymentMethod) : orderDto.mPaymentMethod != null)
      return false;
    return !(this.mAmount != null ? !mAmount.equals(orderDto.mAmount) : orderDto.mAmount != null);
  }

  @Override public int hashCode() {
    // Folds the 64-bit id into an int by XOR of its upper and lower halves.
    int result = (int) (mOrderId ^ (mOrderId >>> 32));
    result = 31 * result + (mProducts != null ? Arrays.hashCode(mProducts) : 0);
    result = 31 * result + (mStatus != null ? mStatus.hashCode() : 0);
    result = 31 * result + (mDate != null ? mDate.hashCode() : 0);
    result = 31 * result + (mMsisdn != null ? mMsisdn.hashCode() : 0);
    result = 31 * result + (mPaymentMethod != null ? mPaymentMethod.hashCode() : 0);
    result = 31 * result + (mIsGift ? 1 : 0);
    result = 31 * result + (mAmount != null ? mAmount.hashCode() : 0);
    return result;
  }

  @Override public String toString() {
    return OrderDto.class.getSimpleName() + "{" +
        "mOrderId=" + mOrderId +
        ", mProducts=" + Arrays.toString(mProducts) +
        ", mStatus=" + mStatus +
        ", mDate=" + mDate +
        ", mMsisdn='" + mMsisdn + '\'' +
        ", mPaymentMethod=" + mPaymentMethod +
        ", mIsGift=" + mIsGift +
        ", mAmount=" + mAmount +
        '}';
  }
}
