/*
 * Models one feed post that Gson reads from JSON and that is passed between Android components as
 * a Parcelable. The author object can be filled in after parsing through setAuthor, which the
 * response classes do from their author map. The app-wide family-mode preference changes what
 * getContent and the public getUGC return: with family mode on, content that is not family
 * friendly comes back as a localized placeholder, and its attachment comes back as null. The
 * sentiments summary is created on first like access, and a parcel round trip keeps only the first
 * user-generated attachment.
 */
package com.beldetro.android.caa.home.feed.json;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.home.feed.FeedListItem;
import com.beldetro.android.caa.like.json.FeedContentSentimentsSummary;
import com.beldetro.android.caa.tvrooms.models.data.CallToAction;
import com.beldetro.android.caa.tvrooms.models.data.ContextualHeader;
import com.beldetro.android.caa.tvrooms.models.data.EmbeddedEntity;
import com.beldetro.android.caa.tvrooms.models.data.MetaContent;
import com.beldetro.android.caa.tvrooms.models.data.UserActivityEvent;
import com.beldetro.android.caa.tvrooms.models.data.UserGeneratedContent;

import java.util.List;

public class FeedContent implements FeedListItem, Parcelable {

    @SerializedName("author")
    private FeedAuthor mAuthor;

    @SerializedName("author_id")
    private String mAuthorId;

    @SerializedName("content")
    private String mContent;

    @SerializedName("content_id")
    private String mContentId;
    
    @SerializedName("content_type")
    private String mContentType;

    @SerializedName("created")
    private long mCreated;
    
    @SerializedName("family_friendly")
    private boolean mIsFamilyFriendly;

    @SerializedName("twitter_content")
    private String mTwitterContent;

    @SerializedName("twitter_sid")
    private String mTwitterSid;

    @SerializedName("reply_count")
    private int mReplyCount;

    @SerializedName("replies")
    private List<FeedContent> mReplies;

    @SerializedName("updated")
    private long mUpdated;

    @SerializedName("ugc")
    private FeedUGCContainer mUgcContainer;
    
    @SerializedName("embedded_entities")
    private List<EmbeddedEntity> mEmbeddedEntities;
    
    @SerializedName("meta")
    private MetaContent mMeta;

    @SerializedName("deep_links")
    private DeepLinks mDeepLinks;

    @SerializedName("sentiments")
    private FeedContentSentimentsSummary mSentiments;

    @SerializedName("original_entity")
    private OriginalEntity mOriginalEntity;

    public FeedContent() {
    }

    /**
     * Copies every field into the target by reference, so the two objects share the same lists,
     * author, meta, sentiments and attachment container afterwards.
     */
    public void copyIntoNewContent(FeedContent newContent) {
        newContent.mAuthor = mAuthor;
        newContent.mAuthorId = mAuthorId;
        newContent.mContent = mContent;
        newContent.mContentId = mContentId;
        newContent.mContentType = mContentType;
        newContent.mCreated = mCreated;
        newContent.mIsFamilyFriendly = mIsFamilyFriendly;
        newContent.mTwitterContent = mTwitterContent;
        newContent.mTwitterSid = mTwitterSid;
        newContent.mReplyCount = mReplyCount;
        newContent.mUpdated = mUpdated;
        newContent.mMeta = mMeta;
        newContent.mReplies = mReplies;
        newContent.mSentiments = mSentiments;
        newContent.mUgcContainer = mUgcContainer;
        newContent.mEmbeddedEntities = mEmbeddedEntities;
        newContent.mDeepLinks = mDeepLinks;
        newContent.mOriginalEntity = mOriginalEntity;
    }

    /**
     * Identity is the content id alone, so two items with a null id count as equal; hashCode below
     * follows the same rule.
     */
    @Override
    public boolean equals(Object obj) {
        boolean areTheyEqual = false;
        if (obj instanceof FeedContent) {
            FeedContent other = (FeedContent) obj;
            if (mContentId == null) {
                areTheyEqual = other.getContentId() == null;
            } else {
                areTheyEqual = mContentId.equals(other.getContentId());
            }
        }
        return areTheyEqual;
    }

    @Override
    public int hashCode() {
        return mContentId == null ? 0 : mContentId.hashCode();
    }

    public FeedAuthor getAuthor() {
        return mAuthor;
    }

    public String getAuthorId() {
        return mAuthorId;
    }

    public String getAuthorName() {
        return mAuthor != null ? mAuthor.getName() : null;
    }

    public String getAuthorImageUrl() {
        return mAuthor != null ? mAuthor.getImageUrl() : null;
    }

    public void setAuthor(FeedAuthor author) {
        mAuthor = author;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public String getContent() {
        // Returns the raw text unless showHiddenMessage holds, in which case the family-friendly
        // placeholder string is returned instead.
        return showHiddenMessage() ? BeldetroApplication.getInstance().getResources().getString(R.string.feed_content_familyfriendly_message) : mContent;
    }

    private boolean showHiddenMessage() {
        // True only when family mode is on and isSafeToShowContent fails, meaning the item is
        // neither family friendly nor empty.
        return BeldetroApplication.get(AppPreferences.class).isFamilyModeEnabled() && !isSafeToShowContent();
    }

    public List<EmbeddedEntity> getEmbeddedEntities() {
    	return mEmbeddedEntities;
    }
    
    public boolean isSafeToShowContent() {
        // Content passes if family mode is off, if the item is family friendly, or if the raw
        // content is empty, since an empty body has nothing to hide.
        return !BeldetroApplication.get(AppPreferences.class).isFamilyModeEnabled() || isFamilyFriendly() || TextUtils.isEmpty(mContent);
    }
    
	@Override
	public String getContentId() {
		return mContentId;
	}

	public String getContentType() {
		return mContentType;
	}

	public FeedContentType getContentTypeEnum() {
		return FeedContentType.parse(mContentType);
	}

	public long getCreated() {
        return mCreated;
    }

    public boolean isFamilyFriendly() {
        // Uses getUGC(false) so the family-mode filter, which itself calls this method, is not
        // applied here.
        UserGeneratedContent ugc = getUGC(false);
        // An attachment flagged as not family friendly makes the whole item unfriendly; otherwise
        // the item's own flag decides, and with no attachment only that flag counts.
        return ugc == null || ugc.isFamilyFriendly() ? mIsFamilyFriendly : false;
    }

    @Override
    public boolean isFeatured() {
        // Plain feed items are never featured.
        return false;
    }

    public int getReplyCount() {
        return mReplyCount;
    }

    public void setReplyCount(int replyCount) {
        mReplyCount = replyCount;
    }

    /**
     * The count is stored as given, not taken from the list size, so callers must keep the two
     * consistent.
     */
    public void setReplies(List<FeedContent> replies, int replyCount) {
        mReplies = replies;
        mReplyCount = replyCount;
    }

    @Override
	public long getUpdated() {
        return mUpdated;
    }

    public List<FeedContent> getReplies() {
        return mReplies;
    }

    public FeedContentSentimentsSummary.FeedContentSentiment getLikeSentiment() {
        // Creates an empty summary on first access so the setter and later reads share one object;
        // this getter therefore changes state.
        if (mSentiments == null) {
            mSentiments = new FeedContentSentimentsSummary();
        }
        return mSentiments.getLikeSentiment();
    }

    public void setLikeSentiment(FeedContentSentimentsSummary.FeedContentSentiment sentiment) {
        if (mSentiments == null) {
            mSentiments = new FeedContentSentimentsSummary();
        }
        mSentiments.setLikeSentiment(sentiment);
    }

    public int getLikeCount() {
        // Returns 0 when the summary or its like sentiment is missing, without creating a summary.
        return mSentiments != null && mSentiments.getLikeSentiment() != null ? mSentiments.getLikeSentiment().getCount() : 0;
    }

    public int getShareCount() {
        return mSentiments != null && mSentiments.getShareSentiment() != null ? mSentiments.getShareSentiment().getCount() : 0;
    }

    public boolean hasUserLiked() {
        return mSentiments != null && mSentiments.getLikeSentiment() != null && mSentiments.getLikeSentiment().hasUserExpressed();
    }

    public String getTwitterContent() {
        return mTwitterContent;
    }

    public String getTwitterSid() {
        return mTwitterSid;
    }

    public UserGeneratedContent getUGC() {
        // Public form applies the current family-mode setting, so it yields null for an unfriendly
        // item while family mode is on.
        return getUGC(BeldetroApplication.get(AppPreferences.class).isFamilyModeEnabled());
    }

    public boolean isShareable() {
        // Shareable only when the deep links provide a web URL.
        return getWebUrl() != null;
    }
    
    public String getWebUrl() {
        return mDeepLinks != null ? mDeepLinks.getWebUrl() : null;
    }

    public OriginalEntity getOriginalEntity() {
        return mOriginalEntity;
    }

    public String getParentRoomId() {
        // An empty parent room id is returned as null, so callers get either a non-empty id or
        // null.
        return mMeta != null && mMeta.getParentTvRoom() != null && !TextUtils.isEmpty(mMeta.getParentTvRoom().getId()) ? mMeta.getParentTvRoom().getId() : null;
    }

    public boolean isFeedvert() {
        // The type string is parsed on every call; a null or empty type parses to null, so this is
        // false rather than an error.
        return getContentTypeEnum() == FeedContentType.FEEDVERT;
    }

    public boolean isPoll() {
        return getContentTypeEnum() == FeedContentType.POLL;
    }
    
    public ContextualHeader getContextualHeader() {
        return mMeta != null ? mMeta.getContextualHeader() : null;
    }

    public CallToAction getCallToAction() {
        return mMeta != null ? mMeta.getCallToAction() : null;
    }

    public UserActivityEvent getActivityEvent() {
        return mMeta != null ? mMeta.getActivityEvent() : null;
    }

    public boolean hasCrosspostContent() {
        return mMeta != null && mMeta.hasCrosspostContent();
    }
    
    public FeedContent getCrosspostContent() {
        return mMeta != null ? mMeta.getCrosspostContent() : null;
    }
    
    private UserGeneratedContent getUGC(boolean familyFriendly) {
        // Null when there is no container or its attachment list is null or empty.
        if (mUgcContainer == null || mUgcContainer.getAttachments() == null || mUgcContainer.getAttachments().size() == 0) {
            return null;
        } else {
            // When filtering is requested and the item is not family friendly, the attachment is
            // withheld; otherwise the first attachment is returned.
            if (familyFriendly && !isFamilyFriendly()) {
                return null;
            } else {
                return mUgcContainer.getAttachments().get(0);
            }
        }
    }

    public MetaContent getMeta() {
        return mMeta;
    }

    @Override
	public int describeContents() {
        return 0;
    }

    @Override
	public void writeToParcel(Parcel dest, int flags) {
        // The write order must match FeedContent(Parcel) exactly; note that the content type is
        // written after meta, not beside the other strings.
        dest.writeParcelable(mAuthor, flags);
        dest.writeString(mAuthorId);
        dest.writeString(mContent);
        dest.writeString(mContentId);
        dest.writeLong(mCreated);
        // The boolean travels as a byte, 1 or 0, and is read back by comparing with 1.
        dest.writeByte((byte) (mIsFamilyFriendly ? 1 : 0));
        dest.writeString(mTwitterContent);
        dest.writeString(mTwitterSid);
        dest.writeInt(mReplyCount);
        dest.writeList(mReplies);
        dest.writeLong(mUpdated);
        // Only the first attachment is written, fetched without the family-mode filter so the
        // current setting cannot drop it; a parceled copy carries at most one attachment.
        dest.writeParcelable(getUGC(false), flags);
        dest.writeList(mEmbeddedEntities);
        dest.writeParcelable(mMeta, flags);
    	dest.writeString(mContentType);
        dest.writeParcelable(mDeepLinks, flags);
        dest.writeParcelable(mSentiments, flags);
        dest.writeParcelable(mOriginalEntity, flags);
    }

    public static final Parcelable.Creator<FeedContent> CREATOR = new Parcelable.Creator<FeedContent>() {

        @Override
        public FeedContent createFromParcel(Parcel source) {
            return new FeedContent(source);
        }

        @Override
        public FeedContent[] newArray(int size) {
            return new FeedContent[size];
        }
    };

    FeedContent(Parcel in) {
        // This one class loader is used for every nested parcelable and list read below.
        ClassLoader cl = UserGeneratedContent.class.getClassLoader();
        mAuthor = in.readParcelable(cl);
        mAuthorId = in.readString();
        mContent = in.readString();
        mContentId = in.readString();
        mCreated = in.readLong();
        mIsFamilyFriendly = in.readByte() == 1;
        mTwitterContent = in.readString();
        mTwitterSid = in.readString();
        mReplyCount = in.readInt();
        mReplies = in.readArrayList(cl);
        mUpdated = in.readLong();
        UserGeneratedContent ugc = in.readParcelable(cl);
        // The container is rebuilt only when an attachment was written, so otherwise mUgcContainer
        // stays null and getUGC takes its null path.
        if (ugc != null) {
            mUgcContainer = new FeedUGCContainer();
            mUgcContainer.add(ugc);
        }
        mEmbeddedEntities = in.readArrayList(cl);
        mMeta =  in.readParcelable(cl);
        mContentType = in.readString();
        mDeepLinks = in.readParcelable(cl);
        mSentiments = in.readParcelable(cl);
        mOriginalEntity = in.readParcelable(cl);
    }

	@Override
	public String getId() {
		// Same value as getContentId; serves as the list item id.
		return mContentId;
	}

	/**
	 * Only the first embedded entity is checked; the item counts as a sticker when that entity
	 * exists and has type STICKER.
	 */
	public boolean isStickerContent(){
	  return getEmbeddedEntities() != null && getEmbeddedEntities().size() > 0 && 
	  getEmbeddedEntities().get(0) != null && getEmbeddedEntities().get(0).getType() == EmbeddedEntity.EmbeddedEntityType.STICKER;
	}

	public String getCommentStickerURL() {
	  // The sticker URL is carried in the entity's data field.
	  return isStickerContent() ? getEmbeddedEntities().get(0).getData() : null;  
	}

	public double getCommentStickerAspectRatio() {
	  // Returns -1 as the value for an item that is not a sticker.
	  return isStickerContent() ? getEmbeddedEntities().get(0).getAspectRatio() : -1;
	}

}
