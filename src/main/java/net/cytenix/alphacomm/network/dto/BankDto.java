/*
 * Holds an iDEAL bank's id and display name and can travel in a Parcel, for example inside a
 * Bundle. toString returns the name, so views that render items through toString show the bank's
 * name.
 */
package net.cytenix.alphacomm.network.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An iDEAL bank: its id is what the payment takes, its name what the user sees.
 */
public class BankDto implements Parcelable {

    public static final Creator<BankDto> CREATOR = new Creator<BankDto>() {
        @Override
        public BankDto createFromParcel(Parcel source) {
            return new BankDto(source);
        }

        @Override
        public BankDto[] newArray(int size) {
            return new BankDto[size];
        }
    };

    private String mId;
    private String mName;

    /**
     * Reads the id and then the name, the same order writeToParcel writes them; changing one order
     * without the other swaps the two fields.
     */
    protected BankDto(Parcel in) {
        mId = in.readString();
        mName = in.readString();
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    @Override
    public String toString() {
        return mName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mName);
    }
}
