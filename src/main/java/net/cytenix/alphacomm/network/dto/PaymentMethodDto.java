/*
 * Describes a payment method the user can pick, with an enabled flag, a cost stored in cents, a
 * name and a logo URL. It is built from an OrderPaymentMethod or from a Parcel, and getCost turns
 * the stored cents into whole units.
 */
package net.cytenix.alphacomm.network.dto;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;

public class PaymentMethodDto implements Parcelable, Serializable {

  /**
   * Divisor that turns the stored cost in cents into whole units.
   */
  private static final BigDecimal CENTS_IN = new BigDecimal("100");

  public static final Creator<PaymentMethodDto> CREATOR = new Creator<PaymentMethodDto>() {

    @Override
    public PaymentMethodDto createFromParcel(Parcel in) {
      return new PaymentMethodDto(in);
    }

    @Override
    public PaymentMethodDto[] newArray(int size) {
      return new PaymentMethodDto[size];
    }
  };

  /**
   * Starts out enabled; the Parcel constructor, the deprecated constructor and setEnabled can
   * change it.
   */
  private boolean mEnabled = true;
  private BigDecimal mCost;
  private String mName;
  private String mLogoUrl;

  protected PaymentMethodDto(Parcel in) {
    mEnabled = in.readInt() != 0;
    mCost = (BigDecimal) in.readSerializable();
    mName = in.readString();
    mLogoUrl = in.readString();
  }

  /**
   * Copies only the price and the name, so the logo URL stays null.
   */
  public PaymentMethodDto(OrderPaymentMethod orderPaymentMethod) {
    mEnabled = true;
    mCost = orderPaymentMethod.getPrice();
    mName = orderPaymentMethod.getName();
  }

  @Deprecated
  public PaymentMethodDto(boolean enabled, BigDecimal cost, String name) {
    mEnabled = enabled;
    mCost = cost;
    mName = name;
  }

  public boolean isEnabled() {
    return mEnabled;
  }

  public void setEnabled(boolean enabled) {
    mEnabled = enabled;
  }

  public @NonNull BigDecimal getCost() {
    if (mCost == null) {
      mCost = BigDecimal.ZERO;
    }
    // Divides with 7 significant digits and half-even rounding, so 250 gives 2.5 and 12345678
    // gives 123456.8. A null cost is first stored as zero.
    return mCost.divide(CENTS_IN, MathContext.DECIMAL32);
  }

  public String getName() {
    return TextUtils.isEmpty(mName) ? "" : mName;
  }

  public void setName(String name) {
    mName = name;
  }

  public String getLogoUrl() {
    return mLogoUrl;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The boolean goes into the Parcel as 1 or 0, and the Parcel constructor reads the fields back
    // in this same order.
    dest.writeInt(mEnabled ? 1 : 0);
    dest.writeSerializable(mCost);
    dest.writeString(mName);
    dest.writeString(mLogoUrl);
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "{mEnabled=" + mEnabled +
            ", mCost=" + mCost +
            ", mName='" + mName + '\'' +
            ", mLogoUrl='" + mLogoUrl + '\'' +
            '}';
  }
}
