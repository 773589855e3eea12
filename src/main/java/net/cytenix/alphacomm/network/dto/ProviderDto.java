/*
 * Holds a provider's name, image, categories and title, filled by Gson from JSON and passed
 * between components as a Parcelable. ProductDto.getImage(provider) falls back to this image when
 * the product has none. Parcel writing and reading go field by field in the order name, image,
 * categories, title, and both sides must keep that order.
 */
package net.cytenix.alphacomm.network.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;

public class ProviderDto implements Serializable, Parcelable {
    public static final Creator<ProviderDto> CREATOR = new Creator<ProviderDto>() {
        @Override
        public ProviderDto createFromParcel(final Parcel source) {
            return new ProviderDto(source);
        }

        @Override
        public ProviderDto[] newArray(final int size) {
            return new ProviderDto[size];
        }
    };

    @SerializedName("name")
    private String mName;

    @SerializedName("image")
    private String mImage;

    @SerializedName("categories")
    private CategoryDto[] mCategories;

    @SerializedName("title")
    private String mTitle;

    public ProviderDto(final String name,
                       final String image,
                       final CategoryDto[] categories,
                       final String title) {
        mName = name;
        mImage = image;
        mCategories = categories;
        mTitle = title;
    }

    protected ProviderDto(final Parcel in) {
        mName = in.readString();
        mImage = in.readString();
        // createTypedArray with CategoryDto.CREATOR mirrors writeTypedArray; a null array written
        // there comes back as null here.
        mCategories = in.createTypedArray(CategoryDto.CREATOR);
        mTitle = in.readString();
    }

    public String getName() {
        return mName;
    }

    public String getImage() {
        return mImage;
    }

    /**
     * Returns the stored array itself, not a copy, so changes a caller makes to it also change
     * this provider.
     */
    public CategoryDto[] getCategories() {
        return mCategories;
    }

    public String getTitle() {
        return mTitle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(mName);
        dest.writeString(mImage);
        dest.writeTypedArray(mCategories, flags);
        dest.writeString(mTitle);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + '{' +
               "mName='" + mName + '\'' +
               ", mImage='" + mImage + '\'' +
               ", mCategories=" + Arrays.toString(mCategories) +
               ", mTitle=" + mTitle +
               '}';
    }
}
