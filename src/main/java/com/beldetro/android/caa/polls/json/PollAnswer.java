/*
 * Holds one poll answer with its vote counts, filled by Gson from the JSON keys named in
 * @SerializedName and carried between components as a Parcelable. The Parcel constructor must
 * mirror writeToParcel field by field. Text fields go as strings, the relative votes as a double,
 * the absolute count as an int and the voted flag as one byte.
 */
package com.beldetro.android.caa.polls.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PollAnswer implements Parcelable {

    @SerializedName("answer_id")
    private String mAnswerId;

    @SerializedName("text")
    private String mText;

    @SerializedName("color")
    private String mColor;

    /**
     * relative_votes is kept as a double and absolute_votes as an int, so JSON values must fit
     * those types or Gson fails to parse the answer.
     */
    @SerializedName("relative_votes")
    private double mRelativeVotes;

    @SerializedName("absolute_votes")
    private int mAbsoluteVotes;

    @SerializedName("voted")
    private boolean mVoted;

    @SerializedName("modified")
    private String mModifiedDate;

    public PollAnswer() {
    }

    /**
     * Any change to the read order here must be matched in writeToParcel, or later fields will
     * read the wrong bytes.
     */
    public PollAnswer(Parcel in) {
        mAnswerId = in.readString();
        mText = in.readString();
        mColor = in.readString();
        mRelativeVotes = in.readDouble();
        mAbsoluteVotes = in.readInt();
        mVoted = in.readByte() != 0;
        mModifiedDate = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAnswerId);
        dest.writeString(mText);
        dest.writeString(mColor);
        dest.writeDouble(mRelativeVotes);
        dest.writeInt(mAbsoluteVotes);
        dest.writeByte((byte) (mVoted ? 1 : 0));
        dest.writeString(mModifiedDate);
    }

    /**
     * Used by Poll's createTypedArrayList to rebuild each answer from the parcel.
     */
    public static final Parcelable.Creator<PollAnswer> CREATOR = new Parcelable.Creator<PollAnswer>() {
        public PollAnswer createFromParcel(Parcel in) {
            return new PollAnswer(in);
        }

        public PollAnswer[] newArray(int size) {
            return new PollAnswer[size];
        }
    };

    public String getId() {
        return mAnswerId;
    }

    public String getText() {
        return mText;
    }

    public String getColor() {
        return mColor;
    }

    public double getRelativeVotes() {
        return mRelativeVotes;
    }

    public int getAbsoluteVotes() {
        return mAbsoluteVotes;
    }

    public boolean isVoted() {
        return mVoted;
    }

    public String getModifiedDate() {
        return mModifiedDate;
    }

}
