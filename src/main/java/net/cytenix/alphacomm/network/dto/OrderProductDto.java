/*
 * Describes one line of an order: its product, title, status, delivery mode and result, price,
 * service amount and image. The type string sets the role of the line through the TYPE constants,
 * and OrderDto uses isProduct to pick the core item. The money getters replace a null amount with
 * zero and store it, and the price getters pass those amounts through Utils.amountToPrice. The
 * nested Delivery enum supplies the text that isDirectOrder searches for.
 */
package net.cytenix.alphacomm.network.dto;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.Serializable;
import java.math.BigDecimal;

import net.cytenix.alphacomm.utils.Utils;

public class OrderProductDto implements Serializable {

  /**
   * The type values are matched against mType with equals, so matching is exact and
   * case-sensitive.
   */
  public static final transient String TYPE_PRODUCT = "product";
  public static final transient String TYPE_PAYMENT = "payment";
  public static final transient String TYPE_SERVICE = "service";
  public static final transient String TYPE_DISCOUNT = "discount";

  private OrderStatus mStatus;
  private String mProduct;
  private String mTitle;
  private String mDelivery;
  /**
   * Declared as the DeliveryResult interface, which DeliveryResultDeserializer builds as a
   * DeliveryResultDto from either a JSON object or a bare string.
   */
  private DeliveryResult mResult;
  private BigDecimal mPrice;
  private BigDecimal mServiceAmount;
  private String mType;
  @Nullable private String mImage;

  public OrderStatus getStatus() {
    return mStatus;
  }

  public String getProduct() {
    return mProduct;
  }

  public String getDelivery() {
    return mDelivery;
  }

  public DeliveryResult getResult() {
    return mResult;
  }

  public @Nullable String getImage() {
    return mImage;
  }

  public void setImage(@Nullable String image) {
    mImage = image;
  }

  /**
   * Returns the raw price field under the name amount; getPrice derives the displayed value from
   * it.
   */
  public @NonNull BigDecimal getAmount() {
    if (mPrice == null) {
      mPrice = BigDecimal.ZERO;
    }
    return mPrice;
  }

  public @NonNull BigDecimal getPrice() {
    return Utils.amountToPrice(getAmount());
  }

  /**
   * Uses the same null-to-zero rule as getAmount, applied to the service fee amount.
   */
  public @NonNull BigDecimal getServiceAmount() {
    if (mServiceAmount == null) {
      mServiceAmount = BigDecimal.ZERO;
    }
    return mServiceAmount;
  }

  public @NonNull BigDecimal getServiceCostPrice() {
    return Utils.amountToPrice(getServiceAmount());
  }

  public void setTitle(String title) {
    mTitle = title;
  }

  /**
   * Falls back to the product name when no title was set; both of them may be null.
   */
  public String getTitle() {
    return mTitle == null ? mProduct : mTitle;
  }

  public boolean isProduct() {
    return TYPE_PRODUCT.equals(mType);
  }

  public boolean isPayment() {
    return TYPE_PAYMENT.equals(mType);
  }

  public boolean isService() {
    return TYPE_SERVICE.equals(mType);
  }

  public boolean isDiscount() {
    return TYPE_DISCOUNT.equals(mType);
  }

  /**
   * True when the delivery text contains 'direct' anywhere, so 'direct' gives true and 'pin' gives
   * false. Null or empty text gives false without calling contains.
   */
  public boolean isDirectOrder() {
    return !TextUtils.isEmpty(mDelivery) && mDelivery.contains(Delivery.DIRECT.getValue());
  }

  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    OrderProductDto that = (OrderProductDto) o;

    if (mStatus != that.mStatus) return false;
    if (mProduct != null ? !mProduct.equals(that.mProduct) : that.mProduct != null) return false;
    if (mTitle != null ? !mTitle.equals(that.mTitle) : that.mTitle != null) return false;
    if (mDelivery != null ? !mDelivery.equals(that.mDelivery) : that.mDelivery != null) return false;
    if (mResult != that.mResult) return false;
    if (mPrice != null ? !mPrice.equals(that.mPrice) : that.mPrice != null) return false;
    if (mServiceAmount != null ? !mServiceAmount.equals(that.mServiceAmount) : that.mServiceAmount != null)
      return false;
    return !(mImage != null ? !mImage.equals(that.mImage) : that.mImage != null);
  }

  @Override public int hashCode() {
    int result = mStatus != null ? mStatus.hashCode() : 0;
    result = 31 * result + (mProduct != null ? mProduct.hashCode() : 0);
    result = 31 * result + (mTitle != null ? mTitle.hashCode() : 0);
    result = 31 * result + (mDelivery != null ? mDelivery.hashCode() : 0);
    result = 31 * result + (mResult != null ? mResult.hashCode() : 0);
    result = 31 * result + (mPrice != null ? mPrice.hashCode() : 0);
    result = 31 * result + (mServiceAmount != null ? mServiceAmount.hashCode() : 0);
    result = 31 * result + (mImage != null ? mImage.hashCode() : 0);
    return result;
  }

  @Override public String toString() {
    return OrderProductDto.class.getSimpleName() + "{" +
        "mStatus=" + mStatus +
        ", mProduct='" + mProduct + '\'' +
        ", mTitle='" + mTitle + '\'' +
        ", mDelivery='" + mDelivery + '\'' +
        ", mResult=" + mResult +
        ", mPrice=" + mPrice +
        ", mServiceAmount=" + mServiceAmount +
        ", mImage='" + mImage + '\'' +
        '}';
  }

  /**
   * Delivery modes; isDirectOrder reads DIRECT, and PIN is not read in this class.
   */
  public enum Delivery {
    DIRECT("direct"), PIN("pin");

    private final String value;

    Delivery(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }
  }
}
