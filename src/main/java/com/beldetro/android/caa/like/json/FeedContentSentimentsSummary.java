/*
 * Holds the like and share sentiment for a feed item, each a count plus whether the current user
 * has expressed it, mapped from the JSON keys like, share, count and user_expressed. The summary's
 * getters create an empty sentiment on first access when none was parsed or set, so callers can
 * read and update counts without null checks. Both classes are Parcelable: the summary writes its
 * two sentiments in the order like then share, and each sentiment writes its count and then a
 * one-byte flag; the Parcel constructors read them back in that same order.
 */
package com.beldetro.android.caa.like.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FeedContentSentimentsSummary implements Parcelable {

    @SerializedName("like")
    private FeedContentSentiment mLike;
    @SerializedName("share")
    private FeedContentSentiment mShare;

    public FeedContentSentimentsSummary() {
    }

    public FeedContentSentimentsSummary(FeedContentSentiment like, FeedContentSentiment share) {
        mLike = like;
        mShare = share;
    }

    /**
     * Lazily installs a zero-count, not-expressed sentiment and keeps it, so later setCount or
     * setHasUserExpressed calls on the returned object change this summary.
     */
    public FeedContentSentiment getLikeSentiment() {
        if (mLike == null) {
            mLike = new FeedContentSentiment();
        }
        return mLike;
    }

    public FeedContentSentiment getShareSentiment() {
        if (mShare == null) {
            mShare = new FeedContentSentiment();
        }
        return mShare;
    }

    public void setLikeSentiment(FeedContentSentiment likeSentiment) {
        mLike = likeSentiment;
    }

    /**
     * A mutable counter for one sentiment kind; the other two constructors chain to the
     * three-argument one, defaulting to count 0 and both flags false.
     */
    public static class FeedContentSentiment implements Parcelable {

        @SerializedName("count") private int mCount;
        @SerializedName("user_expressed") private boolean mHasUserExpressed;
        private boolean mShouldLikeAfterLaunch;

        public static final Creator<FeedContentSentiment> CREATOR = new Creator<FeedContentSentiment>() {
            @Override
            public FeedContentSentiment createFromParcel(Parcel in) {
                return new FeedContentSentiment(in);
            }

            @Override
            public FeedContentSentiment[] newArray(int size) {
                return new FeedContentSentiment[size];
            }
        };

        public FeedContentSentiment() {
            this(0, false);
        }

        public FeedContentSentiment(int likesCount, boolean hasUserExpressed) {
            this(likesCount, hasUserExpressed, false);
        }

        public FeedContentSentiment(int likesCount, boolean hasUserExpressed, boolean shouldLikeAfterLaunch) {
            mCount = likesCount;
            mHasUserExpressed = hasUserExpressed;
            mShouldLikeAfterLaunch = shouldLikeAfterLaunch;
        }

        protected FeedContentSentiment(Parcel in) {
            mCount = in.readInt();
            // Any non-zero byte reads as true, matching the 1 or 0 that writeToParcel writes.
            mHasUserExpressed = in.readByte() != 0;
        }

        public int getCount() {
            return mCount;
        }

        public boolean hasUserExpressed() {
            return mHasUserExpressed;
        }

        public void setCount(int count) {
            mCount = count;
        }

        public void setHasUserExpressed(boolean hasUserExpressed) {
            mHasUserExpressed = hasUserExpressed;
        }

        public boolean shouldLikeAfterLaunch() {
            return mShouldLikeAfterLaunch;
        }

        public void setLikeAfterLaunch(boolean shouldLikeAfterLaunch) {
            mShouldLikeAfterLaunch = shouldLikeAfterLaunch;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(mCount);
            dest.writeByte((byte) (mHasUserExpressed ? 1 : 0));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable also records each object's class name, which readParcelable uses with
        // the given class loader; a null sentiment is written and read back as null.
        dest.writeParcelable(mLike, flags);
        dest.writeParcelable(mShare, flags);
    }

    FeedContentSentimentsSummary(Parcel in) {
        // Must read in the same order as writeToParcel writes, like before share, or the two
        // values swap.
        mLike = in.readParcelable(FeedContentSentimentsSummary.class.getClassLoader());
        mShare = in.readParcelable(FeedContentSentimentsSummary.class.getClassLoader());
    }

    public static final Creator<FeedContentSentimentsSummary> CREATOR = new Creator<FeedContentSentimentsSummary>() {
        @Override
        public FeedContentSentimentsSummary createFromParcel(Parcel in) {
            return new FeedContentSentimentsSummary(in);
        }

        @Override
        public FeedContentSentimentsSummary[] newArray(int size) {
            return new FeedContentSentimentsSummary[size];
        }
    };

}
