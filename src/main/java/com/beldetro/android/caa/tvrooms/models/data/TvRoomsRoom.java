/*
 * Room model that is filled from parsed data, passed between Android components as a Parcelable,
 * shown as a follow target and given an accent color. Raw strings for state and privacy are turned
 * into enums on read, with OPEN and PUBLIC as defaults when absent. The stats block is created on
 * demand, so count getters always return a number. The parcel constructor reads fields in exactly
 * the order writeToParcel writes them, so any new field must go into both at the same position.
 */
package com.beldetro.android.caa.tvrooms.models.data;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.follow.Followable;
import com.beldetro.android.caa.follow.FollowableType;
import com.beldetro.android.caa.home.feed.json.FeedContent;
import com.beldetro.android.caa.showtime.model.SponsorshipConfig;
import com.beldetro.android.caa.ui.HasAccentColor;
import com.beldetro.android.caa.utils.ColorUtils;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import misc.Utils;

import tracking.easytracker.beldetro.GaToken;

public class TvRoomsRoom implements Parcelable, HasAccentColor, Followable {

	public TvRoomsRoom() {
		// do nothing
	}
	
	public TvRoomsRoom(String roomId) {
		this.room_id = roomId;
	}
	
	/**
	 * Android uses this to rebuild rooms from a parcel through the private parcel constructor.
	 */
	public static final Parcelable.Creator<TvRoomsRoom> CREATOR = new Parcelable.Creator<TvRoomsRoom>() {
		public TvRoomsRoom createFromParcel(Parcel in) {
			return new TvRoomsRoom(in);
		}

		public TvRoomsRoom[] newArray(int size) {
			return new TvRoomsRoom[size];
		}
	};

	/**
	 * Read only through getStats, which creates an all-zero block when none is present.
	 */
	public static class TvRoomsRoomStats {
		private int comments;
		private int users_joined;
		private int users_invited;
		private int users_ignored;
		private int users_left;
	}

	/**
	 * Only the content is exposed; the featured flag is carried through parcels but has no getter.
	 */
	public static class TvRoomContentSample {
		private boolean featured;
		private FeedContent content;
	}

	/**
	 * State values are sent and stored in lowercase: toString lowercases the name with the root
	 * locale and parse matches ignoring case, so OPEN round-trips through "open".
	 */
	public enum TvRoomState {
		OPEN, CLOSED, SUSPENDED, LOCKED, LOCKED_ALLOW_REPLIES;

		/**
		 * Returns null for a string that matches no state.
		 */
		public static TvRoomState parse(String input) {
			for (TvRoomState value : TvRoomState.values()) {
				if (value.name().compareToIgnoreCase(input) == 0) {
					return value;
				}
			}
			return null;
		}

		@Override
		public String toString() {
			return super.toString().toLowerCase(Locale.ROOT);
		}
	}

    /**
     * Same lowercase round trip as the state enum; parse returns null for an unknown value.
     */
    public enum TvRoomPrivacyType {
        PUBLIC, INVITE_ONLY;

        public static TvRoomPrivacyType parse(String input) {
            for (TvRoomPrivacyType t : TvRoomPrivacyType.values()) {
                if (t.name().compareToIgnoreCase(input) == 0) {
                    return t;
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return super.toString().toLowerCase(Locale.ROOT);
        }
    }

	private String room_id;
	private String room_state;
	private boolean official;
	private boolean promoted;
	private boolean hot;

	// can be null
	private String name; 
	private String description;
	private List<String> users_with_admin;
	private String privacy;

	private String external_uri;
	private Nodes nodes;
	private String comment;
	private String color;
	private String image_template;
	private String background_image_template;
	private TvRoomsRoomStats stats;

	private String invite_uri;
	private SponsorshipConfig sponsorship;
    private TvRoomContentSample content_sample;

	private TvRoomsRoom(Parcel in) {
		ClassLoader loader = TvRoomsRoom.class.getClassLoader();
		room_id = in.readString();
		room_state = in.readString();
		// Booleans travel as single bytes, where only 1 reads as true.
		official = (in.readByte() == 1 ? true : false);
		promoted = (in.readByte() == 1 ? true : false);
		hot = (in.readByte() == 1 ? true : false);
		name = in.readString();
		description = in.readString();
		users_with_admin = in.createStringArrayList();
		privacy = in.readString();
		external_uri = in.readString();
		// Nested parcelables are loaded with this class's loader.
		nodes = in.readParcelable(loader);
		comment = in.readString();
		color = in.readString();
		image_template = in.readString();
		background_image_template = in.readString();
		// Five ints always follow, zeros when the writer had no stats, so stats is never null
		// after unparcelling.
		stats = new TvRoomsRoomStats();
		stats.comments = in.readInt();
		stats.users_joined = in.readInt();
		stats.users_invited = in.readInt();
		stats.users_ignored = in.readInt();
		stats.users_left = in.readInt();
		invite_uri = in.readString();
		sponsorship = in.readParcelable(loader);

		// Flag byte written by writeToParcel: 1 means the featured byte and the content follow, 0
		// means there is no sample.
		if (in.readByte() == 1) {
			content_sample = new TvRoomContentSample();
			content_sample.featured = in.readByte() == 1;
			content_sample.content = in.readParcelable(loader);
		}
	}

	public String getRoomId() {
		return room_id;
	}

	public String getInviteuri() {
		return invite_uri;
	}

	public boolean isHot() {
		return hot;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
		
	}

	public boolean isOfficial() {
		return official;
	}

	/**
	 * An absent privacy reads as PUBLIC; a non-matching string reads as null, which isPrivate
	 * treats as not private.
	 */
	public TvRoomPrivacyType getPrivacy() {
		return privacy == null ? TvRoomPrivacyType.PUBLIC : TvRoomPrivacyType.parse(privacy);
	}

	public boolean isPrivate() {
		return getPrivacy() == TvRoomPrivacyType.INVITE_ONLY;
	}
	
	public boolean isPromoted() {
		return promoted;
	}

	public String getImageTemplate() {
		return image_template;
	}

	/**
	 * An empty or missing state is replaced by "open" in the field itself before parsing, so later
	 * parcels carry it too.
	 */
	public TvRoomState getState() {
		if (TextUtils.isEmpty(room_state)) {
			room_state = TvRoomState.OPEN.toString();
		}
		return TvRoomState.parse(room_state);
	}

	/**
	 * Lazily creates an all-zero stats block so the count getters never hit null.
	 */
	private TvRoomsRoomStats getStats() {
		if (stats == null) {
			stats = new TvRoomsRoomStats();
		}
		return stats;
	}

	public int getCommentsCount() {
		return getStats().comments;
	}

	public int getUsersIgnored() {
		return getStats().users_ignored;
	}

	public int getUsersInvited() {
		return getStats().users_invited;
	}

	public int getUsersJoined() {
		return getStats().users_joined;
	}
	
	/**
	 * Uses the joined count; getCommentsCountText applies the same formatting to the comment
	 * count.
	 */
	public CharSequence getMembersText(Context context, boolean mustBeBold) {
		return getCountText(context, R.plurals.tvrooms_member_s, getUsersJoined(), mustBeBold);
	}

	public CharSequence getCommentsCountText(Context context, boolean mustBeBold) {
		return getCountText(context, R.plurals.tvrooms_comment_s, getCommentsCount(), mustBeBold);
	}
	
	
	/**
	 * Formats the count with Utils.formatK but picks the plural form by the raw count.
	 */
	private CharSequence getCountText(Context context, int resId, int count, boolean mustBeBold) {
		final String formattedComments = Utils.formatK(count);
		
		CharSequence stringToReturn;
		// The bold form fills the plural string with an empty argument and prepends the formatted
		// count, so it matches the plain form only when the string starts with its placeholder.
		if(mustBeBold) {
			// With setSpan, font size will depend on the text size where it is used (surrounding text).
			final String stringWithoutComments = context.getResources().getQuantityString(resId, count, "");
            SpannableStringBuilder spannedString = new SpannableStringBuilder(formattedComments + stringWithoutComments);
    		StyleSpan boldSystemUISpan = new StyleSpan(Typeface.BOLD);
    		// Bolds just the count characters, from index 0 up to the length of the formatted
    		// count.
    		spannedString.setSpan(boldSystemUISpan, 0, formattedComments.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    		stringToReturn = spannedString;
        } else {
			// Plain form: the formatted count is passed as the format argument.
			stringToReturn = context.getResources().getQuantityString(resId, count, formattedComments);
        }
		
		return stringToReturn;
	}

	public int getUsersLeft() {
		return getStats().users_left;
	}

	/**
	 * Never null: an absent admin list becomes an immutable empty list, while a present one is
	 * returned as stored.
	 */
	public List<String> getAdmins() {
		return users_with_admin == null ? Collections.<String>emptyList() : users_with_admin;
	}

	public Nodes getNodes() {
		return nodes;
	}

	public String getComment() {
		return comment;
	}

	@Override
	public int getAccentColor() {
		// Parses the color string, passing Color.WHITE as the fallback value.
		return ColorUtils.safelyParseColor(color, Color.WHITE);
	}
	
	@Override
	public boolean hasAccentColor() {
		// Checks only that a color string is present, not that it parses.
		return !TextUtils.isEmpty(color);
	}

    public FeedContent getContentSample() {
        return content_sample==null ? null : content_sample.content;
    }

	public String getExternalUrl() {
		return external_uri;
	}

	public String getSponsorBannerUrl() {
		return sponsorship == null ? null : sponsorship.getBannerAdUrl();
	}

	@Override
	public String toString() {
		return "TvRoomsCreateResponse --> room_id: " + room_id + ", room_state: " + room_state + ", official: " + official + ", name: " + name + ", privacy: " + privacy;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the parcel constructor read for read; nodes and sponsorship
		// are written with flags 0, and the sample content with the caller's flags.
		dest.writeString(this.room_id);
		dest.writeString(this.room_state);
		dest.writeByte((byte) (this.official ? 1 : 0));
		dest.writeByte((byte) (promoted ? 1 : 0));
		dest.writeByte((byte) (hot ? 1 : 0));
		dest.writeString(this.name);
		dest.writeString(this.description);
		dest.writeStringList(this.users_with_admin);
		dest.writeString(this.privacy);
		dest.writeString(this.external_uri);
		dest.writeParcelable(this.nodes, 0);
		dest.writeString(this.comment);
		dest.writeString(this.color);
		dest.writeString(this.image_template);
		dest.writeString(this.background_image_template);
		// Null stats are written as five zeros so the reader always finds five ints.
		if (stats == null) {
			dest.writeInt(0);
			dest.writeInt(0);
			dest.writeInt(0);
			dest.writeInt(0);
			dest.writeInt(0);
		} else {
			dest.writeInt(stats.comments);
			dest.writeInt(stats.users_joined);
			dest.writeInt(stats.users_invited);
			dest.writeInt(stats.users_ignored);
			dest.writeInt(stats.users_left);
		}
		dest.writeString(invite_uri);
		dest.writeParcelable(sponsorship, 0);
		// The flag byte tells the reader whether the featured byte and content follow.
		if (content_sample == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeByte((byte) (content_sample.featured ? 1 : 0));
			dest.writeParcelable(content_sample.content, flags);
		}
	}

	/**
	 * The follow id is the room id, and the follow image is the image template.
	 */
	@Override
	public String getId() {
		return this.room_id;
	}

	@Override
	public String getImageUrl() {
		return this.image_template;
	}
	
	/**
	 * Rooms never report being followed and setIsFollowing ignores its value; the tracking token
	 * is always UNKNOWN and the followable type always TV_ROOM.
	 */
	@Override
	public boolean isFollowing() {
		return false;
	}
	
	@Override
	public void setIsFollowing(boolean isFollowing) {
	}
	
	@Override
	public GaToken getGaToken() {
		return GaToken.UNKNOWN;
	}
	
	@Override
	public FollowableType getFollowableType() {
		return FollowableType.TV_ROOM;
	}
}
