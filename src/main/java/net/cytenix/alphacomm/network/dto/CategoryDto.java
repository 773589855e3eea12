/*
 * Holds one product category read from JSON under the SerializedName keys, and carries it between
 * Android components as a Parcelable. Display titles come from getTitle, which prefers the title
 * field over the older friendly name and can fill in a price placeholder. A category offers a
 * custom amount exactly when it has a products range.
 */
package net.cytenix.alphacomm.network.dto;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CategoryDto implements Parcelable, Serializable {

  /**
   * Placeholder that getTitle(String) replaces with the formatted price.
   */
  private static final String PRICE = ":price";

  public static final Creator<CategoryDto> CREATOR = new Creator<CategoryDto>() {
    @Override public CategoryDto createFromParcel(Parcel source) {
      return new CategoryDto(source);
    }

    @Override public CategoryDto[] newArray(int size) {
      return new CategoryDto[size];
    }
  };

  @SerializedName("name") private String mName;
  @SerializedName("image") private String mImage;

  @SerializedName("products-range") @Nullable private ProductRangeDto mProductsRange;

  @Deprecated
  @SerializedName("friendly-name") @Nullable private String mFriendlyName;
  @SerializedName("title") @Nullable private String mTitle;

  @SerializedName("products") private ProductDto[] mProducts;

  public CategoryDto(String name, String image, @Nullable ProductRangeDto productsRange, @Nullable String friendlyName,
      @Nullable String title, ProductDto[] products) {
    mName = name;
    mImage = image;
    mProductsRange = productsRange;
    mFriendlyName = friendlyName;
    mTitle = title;
    mProducts = products;
  }

  /**
   * Reads fields in the same order writeToParcel writes them; the two must change together or
   * values land in the wrong fields.
   */
  protected CategoryDto(Parcel source) {
    mName = source.readString();
    mImage = source.readString();
    mProductsRange = (ProductRangeDto) source.readSerializable();
    mFriendlyName = source.readString();
    mTitle = source.readString();
    mProducts = source.createTypedArray(ProductDto.CREATOR);
  }

  public String getName() {
    return mName;
  }

  public String getImage() {
    return mImage;
  }

  public boolean withCustomAmount() {
    return mProductsRange != null;
  }

  @Nullable public ProductRangeDto getProductsRange() {
    return mProductsRange;
  }

  public String getTitle() {
    return getTitle(null);
  }

  /**
   * With no price, returns the title, or else the friendly name unchanged, or else an empty
   * string. With a price, every ':price' in the title is replaced, so 'Top up :price' with '€10'
   * gives 'Top up €10'. A friendly name 'Credit :price' is first cut to start at the placeholder,
   * so it gives just '€10'. A friendly name without the placeholder comes back whole.
   */
  public String getTitle(@Nullable String formattedPrice) {
    if (TextUtils.isEmpty(formattedPrice)) {
      if (!TextUtils.isEmpty(mTitle)) {
        return mTitle;
      } else if (!TextUtils.isEmpty(mFriendlyName)) {
        return mFriendlyName;
      } else {
        return "";
      }
    } else {
      if (!TextUtils.isEmpty(mTitle)) {
        return mTitle.replace(PRICE, formattedPrice);
      } else if (!TextUtils.isEmpty(mFriendlyName)) {
        return mFriendlyName.substring(Math.max(mFriendlyName.indexOf(PRICE), 0)).replace(PRICE, formattedPrice);
      } else {
        return "";
      }
    }
  }

  public ProductDto[] getProducts() {
    return mProducts;
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(mName);
    dest.writeString(mImage);
    dest.writeSerializable(mProductsRange);
    dest.writeString(mFriendlyName);
    dest.writeString(mTitle);
    dest.writeTypedArray(mProducts, flags);
  }
}
