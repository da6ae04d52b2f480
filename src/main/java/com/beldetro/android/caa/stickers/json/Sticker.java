package com.beldetro.android.caa.stickers.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One sticker of a {@link StickerSet}. Read from the stickers service, saved with the recently
 * used stickers in the preferences and passed to the preview dialog in a parcel.
 */
public class Sticker implements Parcelable {

    public static final Parcelable.Creator<Sticker> CREATOR = new Parcelable.Creator<Sticker>() {
        @Override
        public Sticker createFromParcel(Parcel in) {
            return new Sticker(in);
        }

        @Override
        public Sticker[] newArray(int size) {
            return new Sticker[size];
        }
    };

    @SerializedName("sticker_id")
    private String mId;
    @SerializedName("name")
    private String mName;
    @SerializedName("image_template")
    private String mImageUrl;
    @SerializedName("aspect_ratio")
    private double mAspectRatio;

    Sticker(Parcel in) {
        readFromParcel(in);
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public double getAspectRatio() {
        return mAspectRatio;
    }

    /**
     * Two stickers are the same sticker when their ids are, so one read from the preferences
     * matches the one of its set.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Sticker)) return false;
        return mId != null && mId.equals(((Sticker) o).mId);
    }

    @Override
    public int hashCode() {
        return mId != null ? mId.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mName);
        dest.writeString(mImageUrl);
        dest.writeDouble(mAspectRatio);
    }

    private void readFromParcel(Parcel in) {
        mId = in.readString();
        mName = in.readString();
        mImageUrl = in.readString();
        mAspectRatio = in.readDouble();
    }
}
