/*
 * Cast and crew block of an entity: Gson fills the reported count and the credit list from JSON,
 * and the Parcelable methods carry both across an Android Parcel.
 */
package com.beldetro.android.caa.entity.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import epg.EpgCredit;

import java.util.ArrayList;

public class BrandCredits implements Parcelable {

    /**
     * Count as sent by the server; nothing here derives it from the list size.
     */
    @SerializedName("count")
    private int mCount;

    @SerializedName("items")
    private ArrayList<EpgCredit> mCredits;

    private BrandCredits(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<BrandCredits> CREATOR = new Parcelable.Creator<BrandCredits>() {
        public BrandCredits createFromParcel(Parcel in) {
            return new BrandCredits(in);
        }

        public BrandCredits[] newArray(int size) {
            return new BrandCredits[size];
        }
    };

    public int getCount() {
        return mCount;
    }


    public ArrayList<EpgCredit> getCredits() {
        return mCredits;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mCount);
        dest.writeList(mCredits);
    }

    /**
     * Reads fields in the same order writeToParcel writes them; the EpgCredit class loader lets
     * the list items be unmarshalled.
     */
    private void readFromParcel(Parcel in) {
        mCount = in.readInt();
        mCredits = in.readArrayList(EpgCredit.class.getClassLoader());
    }
}
