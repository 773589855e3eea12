/*
 * Banner data that can be passed in a Parcel. Its two fields are written and read in the same
 * order: title, then image.
 */
package net.cytenix.alphacomm.network.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A shop banner: its title, and an image when it has one.
 */
public class BannerInfoDto implements Parcelable {

    public static final Creator<BannerInfoDto> CREATOR = new Creator<BannerInfoDto>() {
        @Override
        public BannerInfoDto createFromParcel(Parcel source) {
            return new BannerInfoDto(source);
        }

        @Override
        public BannerInfoDto[] newArray(int size) {
            return new BannerInfoDto[size];
        }
    };

    private String mTitle;
    /**
     * May be null; Parcel's writeString and readString carry a null through unchanged.
     */
    private String mImage;

    /**
     * Called only through CREATOR, and its read order must stay in step with writeToParcel.
     */
    protected BannerInfoDto(Parcel in) {
        mTitle = in.readString();
        mImage = in.readString();
    }

    public String getTitle() {
        return mTitle;
    }

    public String getImage() {
        return mImage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTitle);
        dest.writeString(mImage);
    }
}
