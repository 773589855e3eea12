/*
 * Holds one top-up product that Gson fills from JSON by the annotated names, that is passed
 * between Android components as a Parcelable, and that is compared by value. It is built from
 * explicit values, from catalog data with a service cost and request type, or copied from an
 * OrderProductDto. The amount getters replace a null field with zero and store that zero, so later
 * equals and hashCode calls see the zero. getPrice and getServiceCostPrice send the raw amounts
 * through Utils.amountToPrice. writeToParcel and the Parcel constructor must keep the same field
 * order.
 */
package net.cytenix.alphacomm.network.dto;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;

import net.cytenix.alphacomm.utils.Utils;

public class ProductDto implements Parcelable, Serializable {
    /**
     * requiresMsisdn compares mRequestType with this exact, case-sensitive string; any other
     * value, including null, means no MSISDN is needed.
     */
    public static final String PRODUCT_WITH_MSISDN = "application/request-transaction-msisdn.v1";
    public static final String PRODUCT_WITHOUT_MSISDN = "application/request-transaction.v1";

    public static final Parcelable.Creator<ProductDto> CREATOR = new Creator<ProductDto>() {
        @Override
        public ProductDto createFromParcel(final Parcel source) {
            return new ProductDto(source);
        }

        @Override
        public ProductDto[] newArray(final int size) {
            return new ProductDto[size];
        }
    };

    @SerializedName("name")
    private String mName;

    @SerializedName("amount")
    private BigDecimal mAmount;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("image")
    @Nullable
    private String mImage;

    /**
     * Only the first constructor and the Parcel constructor set mId; the other constructors leave
     * it at 0, and it takes part in equals and hashCode.
     */
    private long mId;

    @Nullable
    private DeliveryResult mResult;

    @SerializedName("serviceAmount")
    private BigDecimal mServiceAmount;

    @SerializedName("requestType")
    private String mRequestType;

    /**
     * Leaves mServiceAmount and mRequestType null; getServiceAmount later turns the null amount
     * into zero, while requiresMsisdn returns false.
     */
    public ProductDto(final long id,
                      final String name,
                      final BigDecimal amount,
                      final String title,
                      @Nullable final String image,
                      @Nullable final DeliveryResultDto result) {
        mId = id;
        mName = name;
        mAmount = amount;
        mTitle = title;
        mImage = image;
        mResult = result;
    }

    /**
     * Leaves mId at 0 and mResult null.
     */
    public ProductDto(final String name,
                      final BigDecimal amount,
                      final String title,
                      @Nullable final String image,
                      final BigDecimal serviceCost,
                      final String requestType) {
        mName = name;
        mAmount = amount;
        mTitle = title;
        mImage = image;
        mServiceAmount = serviceCost;
        mRequestType = requestType;
    }

    /**
     * mRequestType is forced to null, so a product copied from an order never reports
     * requiresMsisdn as true.
     */
    public ProductDto(final OrderProductDto orderProductDto) {
        mName = orderProductDto.getProduct();
        mAmount = orderProductDto.getAmount();
        mTitle = orderProductDto.getTitle();
        mResult = orderProductDto.getResult();
        mImage = orderProductDto.getImage();
        mServiceAmount = orderProductDto.getServiceAmount();
        mRequestType = null;
    }

    public String getName() {
        return mName;
    }

    @NonNull
    public BigDecimal getAmount() {
        // The zero is written back to the field, so the object changes on read: two products that
        // were both built with a null amount stop being equal once only one of them has had
        // getAmount called.
        if (mAmount == null) {
            mAmount = BigDecimal.ZERO;
        }

        return mAmount;
    }

    @NonNull
    public BigDecimal getPrice() {
        return Utils.amountToPrice(getAmount());
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(final String title) {
        mTitle = title;
    }

    @Nullable
    public String getImage(final ProviderDto provider) {
        // A null or empty image is replaced by the provider's image and stored, so later calls to
        // getImage() with no argument also return it; provider must be non-null in that case.
        if (TextUtils.isEmpty(mImage)) {
            mImage = provider.getImage();
        }

        return mImage;
    }

    @Nullable
    public String getImage() {
        return mImage;
    }

    public void setResult(@Nullable final DeliveryResultDto result) {
        mResult = result;
    }

    @Nullable
    public DeliveryResult getResult() {
        return mResult;
    }

    public BigDecimal getServiceAmount() {
        if (mServiceAmount == null) {
            mServiceAmount = BigDecimal.ZERO;
        }

        return mServiceAmount;
    }

    @NonNull
    public BigDecimal getServiceCostPrice() {
        return Utils.amountToPrice(getServiceAmount());
    }

    public void setServiceAmount(final BigDecimal serviceAmount) {
        this.mServiceAmount = serviceAmount;
    }

    public String getRequestType() {
        return mRequestType;
    }

    public void setRequestType(final String requestType) {
        mRequestType = requestType;
    }

    public boolean requiresMsisdn() {
        return PRODUCT_WITH_MSISDN.equals(mRequestType);
    }

    @Override
    public boolean equals(final Object o) {
        boolean result;

        if (this == o) {
            result = true;
        } else if (o == null || getClass() != o.getClass()) {
            result = false;
        } else {
            ProductDto that = (ProductDto) o;

            // BigDecimal.equals also compares scale, so amounts 1.0 and 1.00 make products
            // unequal; mResult is compared by reference, and equal references give equal hashCode
            // results.
            result = mId == that.mId
                     && (mName == null ? that.mName == null : (mName.equals(that.mName)))
                     && (mAmount == null ? that.mAmount == null : (mAmount.equals(that.mAmount)))
                     && (mTitle == null ? that.mTitle == null : (mTitle.equals(that.mTitle)))
                     && (mImage == null ? that.mImage == null : (mImage.equals(that.mImage)))
                     && (mResult == that.mResult)
                     && (mServiceAmount == null ? that.mServiceAmount == null
                            : (mServiceAmount.equals(that.mServiceAmount)))
                     && (mRequestType == null ? that.mRequestType == null
                            : (mRequestType.equals(that.mRequestType)));
        }

        return result;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR of its upper and lower halves, then chains each
        // field with the usual multiplier 31.
        int result = (int) (mId ^ (mId >>> 32));
        result = (31 * result + (mName != null ? mName.hashCode() : 0));
        result = (31 * result + (mAmount != null ? mAmount.hashCode() : 0));
        result = (31 * result + (mTitle != null ? mTitle.hashCode() : 0));
        result = (31 * result + (mImage != null ? mImage.hashCode() : 0));
        result = (31 * result + (mServiceAmount != null ? mServiceAmount.hashCode() : 0));
        result = (31 * result + (mRequestType != null ? mRequestType.hashCode() : 0));
        result = (31 * result + (mResult != null ? mResult.hashCode() : 0));
        return result;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + '{' +
               "mId=" + mId +
               ", mName='" + mName + '\'' +
               ", mAmount=" + mAmount +
               ", mTitle='" + mTitle + '\'' +
               ", mImage='" + mImage + '\'' +
               ", mResult=" + mResult +
               ", mServiceAmount='" + mServiceAmount + '\'' +
               ", mRequestType='" + mRequestType + '\'' +
               '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeLong(this.mId);
        dest.writeString(this.mName);
        // BigDecimal is written as a Serializable, and the Parcel constructor casts it back after
        // readSerializable.
        dest.writeSerializable(this.mAmount);
        dest.writeString(this.mTitle);
        dest.writeString(this.mImage);
        dest.writeParcelable(this.mResult, flags);
        dest.writeSerializable(this.mServiceAmount);
        dest.writeString(this.mRequestType);
    }

    /**
     * Must read the fields in exactly the order writeToParcel writes them; swapping any two reads
     * shifts every later value.
     */
    protected ProductDto(final Parcel in) {
        this.mId = in.readLong();
        this.mName = in.readString();
        this.mAmount = (BigDecimal) in.readSerializable();
        this.mTitle = in.readString();
        this.mImage = in.readString();
        // DeliveryResultDto's class loader is needed so the Parcel can instantiate the nested
        // parcelable.
        this.mResult =
                in.readParcelable(DeliveryResultDto.class.getClassLoader());
        this.mServiceAmount = (BigDecimal) in.readSerializable();
        this.mRequestType = in.readString();
    }
}
