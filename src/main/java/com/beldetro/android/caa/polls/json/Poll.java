/*
 * Holds one poll as Gson reads it from JSON, with each field bound to its key by @SerializedName,
 * and lets it travel between Android components as a Parcelable. The Parcel constructor and
 * writeToParcel must handle fields in the same order and with the same encodings, because a Parcel
 * carries no field names. The answers list is written through PollAnswer's own parcel code, and
 * updateAnswers and setVoted are the only mutators.
 */
package com.beldetro.android.caa.polls.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Poll implements Parcelable {

    @SerializedName("poll_id")
    private String mPollID;

    @SerializedName("tvc")
    private String mTvc;

    @SerializedName("background_color")
    private String mBackgroundColor;

    @SerializedName("question")
    private String mQuestion;

    @SerializedName("answers")
    private List<PollAnswer> mAnswers;

    @SerializedName("hide_results")
    private boolean mHideResults;

    @SerializedName("stickers")
    private boolean mStickers;

    @SerializedName("closed")
    private boolean mClosed;

    @SerializedName("thanks_text")
    private String mThanksText;

    @SerializedName("logo_image_url")
    private String mLogoImageURL;

    @SerializedName("voted")
    private boolean mVoted;

    public Poll() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding a field means adding it
     * at the same position in both.
     */
    public Poll(Parcel in) {
        mPollID = in.readString();
        mTvc = in.readString();
        mBackgroundColor = in.readString();
        mQuestion = in.readString();
        mAnswers = in.createTypedArrayList(PollAnswer.CREATOR);
        // Booleans travel as one byte each, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        mHideResults = in.readByte() != 0;
        mStickers = in.readByte() != 0;
        mClosed = in.readByte() != 0;
        mThanksText = in.readString();
        mLogoImageURL = in.readString();
        mVoted = in.readByte() != 0;
    }

    /**
     * Zero declares that the parcel holds no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPollID);
        dest.writeString(mTvc);
        dest.writeString(mBackgroundColor);
        dest.writeString(mQuestion);
        dest.writeTypedList(mAnswers);
        dest.writeByte((byte) (mHideResults ? 1 : 0));
        dest.writeByte((byte) (mStickers ? 1 : 0));
        dest.writeByte((byte) (mClosed ? 1 : 0));
        dest.writeString(mThanksText);
        dest.writeString(mLogoImageURL);
        dest.writeByte((byte) (mVoted ? 1 : 0));
    }

    /**
     * Required by the Parcelable contract; Android looks up this static field to recreate Poll
     * objects and arrays.
     */
    public static final Parcelable.Creator<Poll> CREATOR = new Parcelable.Creator<Poll>() {
        public Poll createFromParcel(Parcel in) {
            return new Poll(in);
        }

        public Poll[] newArray(int size) {
            return new Poll[size];
        }
    };

    public String getId() {
        return mPollID;
    }

    public boolean isVoted() {
        return mVoted;
    }

    public String getLogoImageURL() {
        return mLogoImageURL;
    }

    public String getThanksText() {
        return mThanksText;
    }

    public boolean isHideResults() {
        return mHideResults;
    }

    public boolean isClosed() {
        return mClosed;
    }

    public String getQuestion() {
        return mQuestion;
    }

    public List<PollAnswer> getAnswers() {
        return mAnswers;
    }

    public String getBackgroundColor() {
        return mBackgroundColor;
    }

    /**
     * Replaces the list reference instead of merging, so the previous answers are dropped.
     */
    public void updateAnswers(List<PollAnswer> answers) {
        mAnswers = answers;
    }

    public void setVoted(boolean voted) {
        this.mVoted = voted;
    }

}
