/*
 * Models a piece of user-generated content that Gson fills from the JSON fields named in the
 * SerializedName annotations, with image, video, link and feedvert data nested under a
 * presentation. The presentation's class string is turned into an enum on first request and
 * cached. The type checks, the analytics type and the preferred image URI are all derived from
 * that enum. The whole tree is flattened into an Android Parcel, with a 0/1 presence byte before
 * each optional object. writeToParcel and the private Parcel constructor must keep the same field
 * order, or every later read shifts.
 */
package com.beldetro.android.caa.tvrooms.models.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.beldetro.android.caa.ui.openbox.ArticleWebView;
import com.beldetro.android.caa.utils.ColorUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class UserGeneratedContent implements Parcelable {

    private final static String LOG_TAG = UserGeneratedContent.class.getSimpleName();

    /**
     * Known presentation classes, each tied to the exact string used in the JSON.
     */
    public static enum UGCPresentationClass {
        FEEDVERT("feedvert"),
        IMAGE("image"),
        IMAGE_ANIMATED_GIF("image:animated_gif"),
        POLL("poll"),
        VIDEO("video"),
        VIDEO_VIACOM("video:viacom"),
        VIDEO_VIMEO("video:vimeo"),
        VIDEO_YOUTUBE("video:youtube"),
        BELDETRO("beldetro");

        final String serializedName;

        UGCPresentationClass(final String serializedName) {
            this.serializedName = serializedName;
        }

        /**
         * Tries an exact match first, then retries with the text before the first colon, so a
         * sub-class that is not listed falls back to its root. For example, "video:other" has no
         * exact match and its colon is at index 5, so the retry with "video" returns VIDEO. Null,
         * or a string with no match and no colon, yields null.
         */
        public static UGCPresentationClass parse(final String jsonRepresentation) {

            if (null != jsonRepresentation) {
                for (final UGCPresentationClass presentationClass : UGCPresentationClass.values()) {
                    if (jsonRepresentation.equals(presentationClass.serializedName)) {
                        return presentationClass;
                    }
                }

                // Fall back to the part before the colon.
                final int colonPosition = jsonRepresentation.indexOf(':');
                // Each retry is shorter than its input and has no colon, so the recursion ends
                // after one step; "a:b:c" retries once with "a".
                if (-1 < colonPosition) {
                    final String rootClass = jsonRepresentation.substring(0, colonPosition);
                    return UGCPresentationClass.parse(rootClass);
                }
            }

            return null;
        }
    }

    /**
     * Image size variants; the JSON string of each is what appears in an image's size list and
     * what gets spliced into its URI.
     */
    public static enum UGCImageSize {
        SMALL("small"),
        MEDIUM("medium"),
        LARGE("large"),
        PREVIEW("preview"),
        PREVIEW_SMALL("preview-small"),
        PREVIEW_MEDIUM("preview-medium"),
        PREVIEW_LARGE("preview-large"),
        THUMB("thumb");

        final String jsonRepresentation;

        UGCImageSize(final String jsonRepresentation) {
            this.jsonRepresentation = jsonRepresentation;
        }
    }

    /**
     * An image URI together with the size names listed for it in the JSON.
     */
    public static class UGCImage {
        @SerializedName("uri")
        private String mUri;

        private List<String> sizes;

        public UGCImage(final String uri, final List<String> sizes) {
            mUri = uri;
            this.sizes = sizes;
        }

        public String getUri() {
            return mUri;
        }

        /**
         * Inserts ":" and the size name just before any query string, but only when that size is
         * listed. With MEDIUM listed, "p.jpg?w=1" becomes "p.jpg:medium?w=1"; without a query
         * string the suffix is simply appended. An unlisted size returns the URI unchanged.
         */
        public String getUriForSize(final UGCImageSize size) {

            if (hasSize(size)) {
                final int querystringStart = mUri.indexOf('?');

                if (querystringStart > -1) {
                    return mUri.substring(0, querystringStart) + ":" + size.jsonRepresentation
                            + mUri.substring(querystringStart);
                }

                return mUri + ":" + size.jsonRepresentation;
            }

            return mUri;
        }

        /**
         * A missing size list counts as no sizes, so callers fall back to the base URI.
         */
        public boolean hasSize(final UGCImageSize size) {

            if (null == sizes) {
                return false;
            }

            return sizes.contains(size.jsonRepresentation);
        }
    }

    public static class UGCVideo {
        @SerializedName("web_player_uri")
        private String mWebPlayerUri;

        @SerializedName("duration_seconds")
        private int mDuration;

        public UGCVideo(final String webPlayerUri, final int duration) {
            mWebPlayerUri = webPlayerUri;
            mDuration = duration;
        }

        public String getWebPlayerUri() {
            return mWebPlayerUri;
        }

        public int getDuration() {
            return mDuration;
        }

        /**
         * Formats the value as minutes:seconds, padding the seconds to two digits: 125 gives
         * "2:05" and 3600 gives "60:00", since hours are never split out. A duration of zero or
         * less gives null.
         */
        public String getDurationAsString() {
            if (mDuration > 0) {
                final StringBuilder durationBuilder = new StringBuilder();
                durationBuilder.append(mDuration / 60).append(':');

                int seconds = mDuration % 60;
                if (seconds < 10) {
                    durationBuilder.append('0');
                }

                durationBuilder.append(seconds);
                return durationBuilder.toString();
            }

            return null;
        }
    }

    public static class UGCBeldetroLink {
        @SerializedName("uri")
        private String mUri;

        @SerializedName("image_template")
        private String mImageTemplate;

        public UGCBeldetroLink(final String uri, final String imageTemplate) {
            mUri = uri;
            mImageTemplate = imageTemplate;
        }

        public String getUri() {
            return mUri;
        }

        public String getImageTemplate() {
            return mImageTemplate;
        }
    }

    public static class UGCFeedvert {
        public static class UGCSocialBubble {
            @SerializedName("count")
            private int mCount;

            @SerializedName("unit")
            private String mUnit;

            @SerializedName("color")
            private String mColor;

            public UGCSocialBubble(final int count, final String unit, final String color) {
                mCount = count;
                mUnit = unit;
                mColor = color;
            }

            public int getCount() {
                return mCount;
            }

            public String getUnit() {
                return mUnit;
            }

            /**
             * Converts the stored color string through ColorUtils on every read; the raw string is
             * what gets parceled.
             */
            public int getColor() {
                return ColorUtils.safelyParseColor(mColor);
            }
        }

        @SerializedName("start_time")
        private long mStartTime;

        @SerializedName("end_time")
        private long mEndTime;

        @SerializedName("social_bubble")
        private UGCSocialBubble mSocialBubble;

        public UGCFeedvert(final long startTime, final long endTime, final UGCSocialBubble socialBubble) {
            mStartTime = startTime;
            mEndTime = endTime;
            mSocialBubble = socialBubble;
        }

        public long getStartTime() {
            return mStartTime;
        }

        public long getEndTime() {
            return mEndTime;
        }

        /**
         * Only checks that both times are positive; it does not compare the start against the end.
         */
        public boolean hasValidTimestamps() {
            return mStartTime > 0 && mEndTime > 0;
        }

        public UGCSocialBubble getSocialBubble() {
            return mSocialBubble;
        }
    }

    /**
     * Holds the raw class string and whichever of video, link and feedvert the JSON supplied; the
     * enclosing class reads these fields directly.
     */
    public static class UGCPresentation {
        @SerializedName("class")
        private String mPresentationClass;

        @SerializedName("video")
        private UGCVideo mVideo;

        @SerializedName("beldetro")
        private UGCBeldetroLink mBeldetroLink;

        @SerializedName("feedvert")
        private UGCFeedvert mFeedvert;

        public UGCFeedvert getFeedvert() {
            return mFeedvert;
        }
    }

    @SerializedName("uri")
    private String mUri;

    @SerializedName("internal_uri")
    private String mInternalUri;

    @SerializedName("site_name")
    private String mSiteName;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("subtitle")
    private String mSubtitle;

    @SerializedName("summary")
    private String mSummary;

    @SerializedName("image")
    private UGCImage mImage;

    @SerializedName("presentation")
    private UGCPresentation mPresentation;

    @SerializedName("family_friendly")
    private boolean mIsFamilyFriendly;

    @SerializedName("trusted_host")
    private boolean mIsTrustedHost;

    /**
     * Cache for getPresentationClass; it is not parceled and is rebuilt on first access after
     * unparceling.
     */
    private UGCPresentationClass mParsedPresentationClass;

    public UserGeneratedContent() {
    }

    public String getUri() {
        return mUri;
    }

    public String getInternalUri() {
        return mInternalUri;
    }

    /**
     * Returns the host part of the URI, or prints the stack trace and returns null when the URI is
     * not a well-formed URL.
     */
    public String getUriHost() {
        try {
            final URL url = new URL(mUri);
            return url.getHost();
        }
        catch (final MalformedURLException mue) {
            mue.printStackTrace();
        }

        return null;
    }

    public String getSiteName() {
        return mSiteName;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSubtitle() {
        return mSubtitle;
    }

    public String getSummary() {
        return mSummary;
    }

    public UGCImage getImage() {
        return mImage;
    }

    public boolean hasPresentation() {
        return null != mPresentation;
    }

    public UGCPresentation getPresentation() {
        return mPresentation;
    }

    public boolean isBeamlyArticle() {
        return ArticleWebView.isArticleUrl(mUri);
    }

    /**
     * Any exception while resolving the class is printed and reported as false. A missing or
     * unrecognized class also compares unequal, so it gives false too; the same holds for the two
     * checks below.
     */
    public boolean isPoll() {
        try {
            return getPresentationClass() == UGCPresentationClass.POLL;
        }
        catch (final Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isImage() {
        try {
            return getPresentationClass() == UGCPresentationClass.IMAGE;
        }
        catch (final Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isAnimatedGifImage() {
        try {
            return getPresentationClass() == UGCPresentationClass.IMAGE_ANIMATED_GIF;
        }
        catch (final Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns null when there is no presentation. An unrecognized class string parses to null,
     * which leaves the cache empty, so that case is parsed again on every call.
     */
    public UGCPresentationClass getPresentationClass() {
        if (null == mPresentation) {
            return null;
        }

        // Lazily parse.
        if (null == mParsedPresentationClass) {
            mParsedPresentationClass = UGCPresentationClass.parse(mPresentation.mPresentationClass);
        }

        return mParsedPresentationClass;
    }

    /**
     * Video and link are null when there is no presentation or when the JSON carried none.
     */
    public UGCVideo getVideo() {
        return null == mPresentation ? null : mPresentation.mVideo;
    }

    public UGCBeldetroLink getBeldetroLink() {
        return null == mPresentation ? null : mPresentation.mBeldetroLink;
    }

    public boolean isFamilyFriendly() {
        return mIsFamilyFriendly;
    }

    public boolean isTrustedHost() {
        return mIsTrustedHost;
    }

    /**
     * POLL maps to "poll", both image classes to "image" and all video classes to "video".
     * FEEDVERT, BELDETRO, an unknown class or no presentation all stay "url".
     */
    public String getGaType() {
        // Assume a URL;
        String gaType = "url";

        // Goes through the cached enum, so any class string that parse maps to a root class
        // counts; for example, "video:other" gives "video".
        final UGCPresentationClass ugcpc = getPresentationClass();

        if (null != ugcpc) {
            switch (ugcpc) {
                case POLL:
                    gaType = "poll";
                    break;

                case IMAGE:
                case IMAGE_ANIMATED_GIF:
                    gaType = "image";
                    break;

                case VIDEO:
                case VIDEO_VIACOM:
                case VIDEO_VIMEO:
                case VIDEO_YOUTUBE:
                    gaType = "video";
                    break;

                default:
                    // Leave it as default.
                    break;
            }
        }

        return gaType;
    }

    public String getImageUrl() {
        return null != mImage ? mImage.getUri() : null;
    }

    /**
     * For a BELDETRO presentation, a non-null link image template wins and the requested size is
     * ignored. Otherwise the sized image URI is used, or null when there is no image.
     */
    public String getPreferredImageUriForSize(final UGCImageSize size) {

        String imageUri = null;

        if (getPresentationClass() == UGCPresentationClass.BELDETRO) {

            // getPresentationClass only returns BELDETRO when a presentation exists, so
            // mPresentation is non-null here.
            final UGCBeldetroLink beldetroLink = mPresentation.mBeldetroLink;

            if (null != beldetroLink) {
                imageUri = beldetroLink.getImageTemplate();

                if (null != imageUri) {
                    return imageUri;
                }
            }
        }

        // Reached for every other class, and for a BELDETRO presentation whose link or image
        // template is null.
        if (null != mImage) {
            imageUri = mImage.getUriForSize(size);
        }
        else {
            imageUri = null;
        }

        return imageUri;
    }

    @Override
    public String toString() {
        final StringBuilder ugcBuilder = new StringBuilder();

        ugcBuilder.append("URI: ").append(mUri);
        ugcBuilder.append(", internal URI: ").append(mInternalUri);
        ugcBuilder.append(", site name: ").append(mSiteName);
        ugcBuilder.append(", title: ").append(mTitle);
        ugcBuilder.append(", subtitle: ").append(mSubtitle);
        ugcBuilder.append(", family friendly: ").append(mIsFamilyFriendly);
        ugcBuilder.append(", trusted: ").append(mIsTrustedHost);

        if (null == mImage) {
            ugcBuilder.append(", image: null");
        }
        else {
            ugcBuilder.append(", image: ").append(mImage.getUri());
        }

        if (null == mPresentation) {
            ugcBuilder.append(", presentation: null");
        }
        else {
            // Shows the parsed enum, so an unrecognized class string prints as null even though a
            // presentation exists.
            ugcBuilder.append(", presentation: ").append(getPresentationClass());
        }

        return ugcBuilder.toString();
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes six strings, then the image block, then the presentation block, then two boolean
     * bytes. The presentation block holds the class string and the flagged video, link and
     * feedvert blocks, and the feedvert carries its own flagged social bubble. The cached enum is
     * left out.
     */
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(mUri);
        dest.writeString(mInternalUri);
        dest.writeString(mSiteName);
        dest.writeString(mTitle);
        dest.writeString(mSubtitle);
        dest.writeString(mSummary);

        if (null == mImage) {
            dest.writeByte((byte) 0);
        }
        else {
            dest.writeByte((byte) 1);
            dest.writeString(mImage.getUri());
            // Sizes follow the URI as a string list; the reader fills a fresh list from it.
            dest.writeStringList(mImage.sizes);
        }

        if (null == mPresentation) {
            dest.writeByte((byte) 0);
        }
        else {
            dest.writeByte((byte) 1);
            dest.writeString(mPresentation.mPresentationClass);

            // Video.
            if (null == mPresentation.mVideo) {
                dest.writeByte((byte) 0);
            }
            else {
                dest.writeByte((byte) 1);
                dest.writeString(mPresentation.mVideo.getWebPlayerUri());
                dest.writeInt(mPresentation.mVideo.getDuration());
            }

            // Beldetro link.
            if (null == mPresentation.mBeldetroLink) {
                dest.writeByte((byte) 0);
            }
            else {
                dest.writeByte((byte) 1);
                dest.writeString(mPresentation.mBeldetroLink.getUri());
                dest.writeString(mPresentation.mBeldetroLink.getImageTemplate());
            }

            // Feedvert.
            if (null == mPresentation.mFeedvert) {
                dest.writeByte((byte) 0);
            }
            else {
                dest.writeByte((byte) 1);
                dest.writeLong(mPresentation.mFeedvert.getStartTime());
                dest.writeLong(mPresentation.mFeedvert.getEndTime());

                final UGCFeedvert.UGCSocialBubble socialBubble = mPresentation.mFeedvert.getSocialBubble();

                if (null == socialBubble) {
                    dest.writeByte((byte) 0);
                }
                else {
                    dest.writeByte((byte) 1);
                    dest.writeInt(socialBubble.mCount);
                    dest.writeString(socialBubble.mUnit);
                    dest.writeString(socialBubble.mColor);
                }
            }
        }

        // Booleans go out as single bytes, 1 or 0; the reader treats only 1 as true.
        dest.writeByte((byte) (mIsFamilyFriendly ? 1 : 0));
        dest.writeByte((byte) (mIsTrustedHost ? 1 : 0));
    }

    /**
     * Mirrors writeToParcel step by step. Every presence byte is read before its block, and each
     * block is read in full even when part of it is then discarded.
     */
    private UserGeneratedContent(final Parcel in) {
        mUri = in.readString();
        mInternalUri = in.readString();
        mSiteName = in.readString();
        mTitle = in.readString();
        mSubtitle = in.readString();
        mSummary = in.readString();

        boolean hasImage = in.readByte() == 1;

        if (hasImage) {
            final String uri = in.readString();

            final List<String> sizes = new ArrayList<String>();
            // readStringList adds into the list passed in, so a new list is created first.
            in.readStringList(sizes);
            mImage = new UGCImage(uri, sizes);
        }

        boolean hasPresentation = in.readByte() == 1;

        if (hasPresentation) {
            mPresentation = new UserGeneratedContent.UGCPresentation();
            mPresentation.mPresentationClass = in.readString();

            // Video.
            boolean hasVideo = in.readByte() == 1;

            if (hasVideo) {
                final String webPlayerUri = in.readString();
                // The duration is always written, so it is always read to keep the parcel in step.
                final int duration = in.readInt();

                // A video whose web player URI is null is dropped, leaving mVideo null after its
                // duration has already been consumed.
                if (null != webPlayerUri) {
                    mPresentation.mVideo = new UGCVideo(webPlayerUri, duration);
                }
            }

            // Beldetro link.
            boolean hasBeldetroLink = in.readByte() == 1;

            if (hasBeldetroLink) {
                final String beldetroUri = in.readString();
                final String imageTemplate = in.readString();

                mPresentation.mBeldetroLink = new UGCBeldetroLink(beldetroUri, imageTemplate);
            }

            // Feedvert.
            boolean hasFeedvert = in.readByte() == 1;

            if (hasFeedvert) {
                final long startTime = in.readLong();
                final long endTime = in.readLong();
                // Stays null when the bubble's presence byte is 0, which gives a feedvert without
                // a social bubble.
                UGCFeedvert.UGCSocialBubble socialBubble = null;

                boolean hasSocialBubble = in.readByte() == 1;

                if (hasSocialBubble) {
                    final int count = in.readInt();
                    final String unit = in.readString();
                    final String color = in.readString();

                    socialBubble = new UGCFeedvert.UGCSocialBubble(count, unit, color);
                }

                mPresentation.mFeedvert = new UGCFeedvert(startTime, endTime, socialBubble);
            }
        }

        mIsFamilyFriendly = in.readByte() == 1;
        mIsTrustedHost = in.readByte() == 1;
    }

    /**
     * Android rebuilds instances through CREATOR, which sends them to the private Parcel
     * constructor.
     */
    public static final Parcelable.Creator<UserGeneratedContent> CREATOR = new Parcelable.Creator<UserGeneratedContent>() {

        @Override
        public UserGeneratedContent createFromParcel(final Parcel in) {
            return new UserGeneratedContent(in);
        }

        @Override
        public UserGeneratedContent[] newArray(final int size) {
            return new UserGeneratedContent[size];
        }
    };

}
