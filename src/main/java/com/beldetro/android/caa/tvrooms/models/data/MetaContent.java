/*
 * Gathers the optional extra parts of a content item: parent feed and TV room, user activity, a
 * crosspost reference, contextual header, call to action, poll and a following flag. Values arrive
 * from JSON through Gson and are passed between components as a Parcelable, and any part may be
 * null. Getters return the parts as they are, except that the crosspost is unwrapped to its full
 * FeedContent.
 */
package com.beldetro.android.caa.tvrooms.models.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.beldetro.android.caa.home.feed.json.FeedContent;
import com.beldetro.android.caa.polls.json.Poll;

public class MetaContent implements Parcelable {
	
	@SerializedName("parent_feed")
	private ParentFeed parentFeed;
	
	@SerializedName("parent_tv_room")
	private ParentFeed parentTvRoom;
	
	@SerializedName("contextual_header")
	private ContextualHeader mContextualHeader;

	@SerializedName("call_to_action")
	private CallToAction mCallToAction;

	@SerializedName("poll")
	private Poll mPoll;

	private UserActivityEvent activity;
	private CrosspostContentWrapper content_ref;
	private boolean user_following_mentioned_feed;

	public MetaContent() {
	}

	public MetaContent(Parcel in) {
		// ParentFeed's class loader also finds the CREATORs of the other types from this package.
		// Poll comes from another package and uses its own loader.
		ClassLoader classLoader = ParentFeed.class.getClassLoader();
		parentFeed = in.readParcelable(classLoader);
		parentTvRoom = in.readParcelable(classLoader);
		// The flag sits third, between parcelables, matching writeToParcel. Reordering either side
		// corrupts every later field.
		user_following_mentioned_feed = (in.readByte() != 0);
		activity = in.readParcelable(classLoader);
		content_ref = in.readParcelable(classLoader);
		mContextualHeader = in.readParcelable(classLoader);
		mCallToAction = in.readParcelable(classLoader);
		mPoll = in.readParcelable(Poll.class.getClassLoader());
	}

	public ParentFeed getParentEntityFeed() {
		return parentFeed;
	}

	public ParentFeed getParentTvRoom() {
		return parentTvRoom;
	}

	public UserActivityEvent getActivityEvent() {
		return activity;
	}

	/**
	 * True only when both the wrapper and its full content exist. A wrapper holding null content
	 * counts as no crosspost.
	 */
	public boolean hasCrosspostContent() {
		return content_ref != null && content_ref.getFullContent() != null;
	}

	public boolean isUserFollowingMentionedFeed() {
		return user_following_mentioned_feed;
	}

	public FeedContent getCrosspostContent() {
		return content_ref == null ? null : content_ref.getFullContent();
	}

	public ContextualHeader getContextualHeader() {
		return mContextualHeader;
	}

	public CallToAction getCallToAction() {
		return mCallToAction;
	}

	public Poll getPoll() {
		return mPoll;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Null parts are written as null markers and come back as null when read.
		dest.writeParcelable(parentFeed, flags);
		dest.writeParcelable(parentTvRoom, flags);
		dest.writeByte((byte) (user_following_mentioned_feed ? 1 : 0));
		dest.writeParcelable(activity, flags);
		dest.writeParcelable(content_ref, flags);
		dest.writeParcelable(mContextualHeader, flags);
		dest.writeParcelable(mCallToAction, flags);
		dest.writeParcelable(mPoll, flags);
	}

	public static final Parcelable.Creator<MetaContent> CREATOR
		= new Parcelable.Creator<MetaContent>() {

		public MetaContent createFromParcel(Parcel in) {
			return new MetaContent(in);
		}

		public MetaContent[] newArray(int size) {
			return new MetaContent[size];
		}
	};
}
