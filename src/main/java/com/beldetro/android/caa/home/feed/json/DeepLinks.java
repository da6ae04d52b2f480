package com.beldetro.android.caa.home.feed.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Links read from the JSON keys internal_url and web_url. Either may be null.
 */
public class DeepLinks implements Parcelable {

  @SerializedName("internal_url")
  private String mInternalUrl;

  @SerializedName("web_url")
  private String mWebUrl;

  public DeepLinks() {

  }

  /**
   * Get the internal URL
   *
   * @return the link as a {@link String}
   */
  public String getInternalUrl() {
    return mInternalUrl;
  }

  /**
   * Get the web URL (link)
   *
   * @return the link as a {@link String}
   */
  public String getWebUrl() {
    return mWebUrl;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The write order must match the read order in the Parcel constructor.
    dest.writeString(mInternalUrl);
    dest.writeString(mWebUrl);
  }

  public static final Creator<DeepLinks> CREATOR = new Creator<DeepLinks>() {

    @Override
    public DeepLinks createFromParcel(Parcel in) {
      return new DeepLinks(in);
    }

    @Override
    public DeepLinks[] newArray(int size) {
      return new DeepLinks[size];
    }
  };

  DeepLinks(Parcel in) {
    // Reads the fields in the same order that writeToParcel writes them.
    mInternalUrl = in.readString();
    mWebUrl = in.readString();
  }

}
