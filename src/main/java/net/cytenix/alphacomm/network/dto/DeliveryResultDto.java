/*
 * Carries the outcome of delivering an ordered product: either a top-up code, exposed through
 * getValue, or file content with its MIME type and extension. It is filled by the JSON
 * deserializer, by the setters or by the four-argument constructor, and it moves between Android
 * components as a Parcelable. Equality and hashing cover all four fields, and null fields count as
 * equal to each other.
 */
package net.cytenix.alphacomm.network.dto;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.Serializable;

public class DeliveryResultDto implements Serializable, Parcelable, DeliveryResult {

  public static final Creator<DeliveryResultDto> CREATOR = new Creator<DeliveryResultDto>() {
    public DeliveryResultDto createFromParcel(Parcel source) {
      return new DeliveryResultDto(source);
    }

    public DeliveryResultDto[] newArray(int size) {
      return new DeliveryResultDto[size];
    }
  };

  private String mTopupCode;
  private String mFileContent;
  private String mFileMimetype;
  private String mFileExtension;

  public DeliveryResultDto(@Nullable String topupCode, @Nullable String fileContent, @Nullable
      String fileMimetype, @Nullable String fileExtension) {
    mTopupCode = topupCode;
    mFileContent = fileContent;
    mFileMimetype = fileMimetype;
    mFileExtension = fileExtension;
  }

  /**
   * Returns the top-up code; a bare JSON string ends up here.
   */
  @Override public String getValue() {
    return mTopupCode;
  }

  public void setTopupCode(String topupCode) {
    this.mTopupCode = topupCode;
  }

  @Override public String getFileContent() {
    return mFileContent;
  }

  public void setFileContent(String fileContent) {
    this.mFileContent = fileContent;
  }

  @Override public String getFileMimetype() {
    return mFileMimetype;
  }

  public void setFileMimetype(String fileMimetype) {
    this.mFileMimetype = fileMimetype;
  }

  @Override public String getFileExtension() {
    return mFileExtension;
  }

  public void setFileExtension(String fileExtension) {
    this.mFileExtension = fileExtension;
  }

  /**
   * True only when the code is neither null nor empty, so a blank string counts as no code.
   */
  public boolean hasTopUpCode() {
    return !TextUtils.isEmpty(mTopupCode);
  }

  /**
   * Judged only by the file content being non-empty; the MIME type and extension are not checked.
   */
  public boolean hasImageCode() {
    return !TextUtils.isEmpty(mFileContent);
  }

  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    DeliveryResultDto that = (DeliveryResultDto) o;

    // Each field is compared null-safely: two nulls match, but a null and a value do not.
    if (mTopupCode != null ? !mTopupCode.equals(that.mTopupCode) : that.mTopupCode != null) return false;
    if (mFileContent != null ? !mFileContent.equals(that.mFileContent) :
        that.mFileContent != null)
      return false;
    if (mFileMimetype != null ? !mFileMimetype.equals(that.mFileMimetype) :
        that.mFileMimetype != null)
      return false;
    return !(mFileExtension != null ? !mFileExtension.equals(that.mFileExtension) :
        that.mFileExtension != null);
  }

  @Override public int hashCode() {
    // Combines the same four fields as equals in a 31-multiplier chain, so equal objects get the
    // same hash.
    int result = mTopupCode != null ? mTopupCode.hashCode() : 0;
    result = 31 * result + (mFileContent != null ? mFileContent.hashCode() : 0);
    result = 31 * result + (mFileMimetype != null ? mFileMimetype.hashCode() : 0);
    result = 31 * result + (mFileExtension != null ? mFileExtension.hashCode() : 0);
    return result;
  }

  @Override public String toString() {
    return DeliveryResultDto.class.getSimpleName() + "{" +
        "mTopupCode='" + mTopupCode + '\'' +
        "mFileContent='" + mFileContent + '\'' +
        ", mFileMimetype='" + mFileMimetype + '\'' +
        ", mFileExtension='" + mFileExtension + '\'' +
        '}';
  }

  @Override public int describeContents() {
    return 0;
  }

  /**
   * The write order must match the order the Parcel constructor below reads in.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.mTopupCode);
    dest.writeString(this.mFileContent);
    dest.writeString(this.mFileMimetype);
    dest.writeString(this.mFileExtension);
  }

  /**
   * No-argument constructor that the deserializer uses before it sets only the top-up code.
   */
  public DeliveryResultDto() {
  }

  protected DeliveryResultDto(Parcel in) {
    this.mTopupCode = in.readString();
    this.mFileContent = in.readString();
    this.mFileMimetype = in.readString();
    this.mFileExtension = in.readString();
  }
}
