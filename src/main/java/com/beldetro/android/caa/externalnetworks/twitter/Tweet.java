/*
 * Turns tweets from several feed and response types into one value that the app can sort, compare
 * and pass between components through a Parcel. Each parse overload drops input that lacks an id,
 * date or author, decodes HTML entities in the text, expands packed links from the entity lists,
 * and then builds mention, hashtag and link keywords located in that expanded text. The private
 * constructor clamps the date to server time and strips unusual Unicode, shifting each keyword's
 * position to match. Parcel writing and the Parcel constructor share one field order, while
 * equality and hashing rest on the id and ordering on the date.
 */
package com.beldetro.android.caa.externalnetworks.twitter;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.ServerTime;
import com.beldetro.android.caa.externalnetworks.twitter.entities.TwEntities;
import com.beldetro.android.caa.externalnetworks.twitter.entities.TwHashtag;
import com.beldetro.android.caa.externalnetworks.twitter.entities.TwUrl;
import com.beldetro.android.caa.externalnetworks.twitter.entities.TwUsermention;
import com.beldetro.android.caa.externalnetworks.twitter.keyword.TwitterKeyword;
import com.beldetro.android.caa.externalnetworks.twitter.keyword.TwitterKeywordMatcher;
import com.beldetro.android.caa.externalnetworks.twitter.keyword.TwitterUrlKeyword;
import com.beldetro.android.caa.externalnetworks.twitter.list.TwListTweet;
import com.beldetro.android.caa.externalnetworks.twitter.posting.TwPostResponse;
import com.beldetro.android.caa.externalnetworks.twitter.search.TwSearchTweet;
import com.beldetro.android.caa.externalnetworks.twitter.usertimeline.TwUserTimelineTweet;
import com.beldetro.android.caa.starwatch.tweets.StarwatchTweet;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.user.connector.user.CurrentUser;
import com.beldetro.android.caa.utils.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;

import misc.Utils;

public class Tweet implements Parcelable, Comparable<Tweet> {

	private static final String TAG = Tweet.class.getSimpleName();

	/**
	 * Android rebuilds parcelled tweets through this static field, so it must keep this exact name
	 * and stay public.
	 */
	public static final Parcelable.Creator<Tweet> CREATOR = new Parcelable.Creator<Tweet>() {
		public Tweet createFromParcel(Parcel in) {
			return new Tweet(in);
		}

		public Tweet[] newArray(int size) {
			return new Tweet[size];
		}
	};

	/**
	 * Set only through setProfane; no parse path fills it, and it is not written to the Parcel, so
	 * an unparcelled copy reads false.
	 */
	private boolean profane;

	private final long id;
	private final Date createdAt;
	private final String screenName;
	private final long userId;
	private final String realName;
	private final String profileImageUrl;
	private String text;
	private final String source;
	private final List<TwitterKeyword> usermentions;
	private final List<TwitterKeyword> hashtags;
	private final List<TwitterUrlKeyword> urls;
	private boolean star;

	/**
	 * Search results supply hashtags and links as entities, but mentions are found by scanning the
	 * text, so they come from TwitterKeywordMatcher rather than the entity list. Returns null when
	 * the id is 0, the date or getFromUsername is missing, or any step throws; the exception is
	 * logged, not rethrown.
	 */
	public static Tweet parse(TwSearchTweet tweet) {
		if (tweet == null || tweet.getId() == 0 || tweet.getCreatedAt() == null || tweet.getFromUsername() == null) {
			return null;
		}

		Tweet pojo = null;
		try {
			String text = Html.fromHtml(tweet.getText()).toString();
			if (tweet.getEntities() != null) {
				// Links are unpacked before any keyword is created because each keyword is located
				// in the text passed to create, so positions refer to the expanded text.
				text = TwitterUrlKeyword.unpackUrls(text, tweet.getEntities().getUrls());
				text = TwitterUrlKeyword.unpackUrls(text, tweet.getEntities().getMedia());
			}
			List<TwitterKeyword> usermentions = TwitterKeywordMatcher.findUsermentions(text);
			List<TwitterKeyword> hashtags = new ArrayList<TwitterKeyword>();
			List<TwitterUrlKeyword> urls = new ArrayList<TwitterUrlKeyword>();
			if (tweet.getEntities() != null) {
				for (TwHashtag hashtag : tweet.getEntities().getHashtags()) {
					// create may return null, and such hashtags are skipped rather than stored.
					TwitterKeyword kw = TwitterKeyword.create("#" + hashtag.getText(), text);
					if (kw != null)
						hashtags.add(kw);
				}
				for (TwUrl url : tweet.getEntities().getUrls()) {
					TwitterUrlKeyword kw = TwitterUrlKeyword.create(url, text);
					if (kw != null)
						urls.add(kw);
				}
				if (tweet.getEntities().getMedia() != null) {
					for (TwUrl url : tweet.getEntities().getMedia()) {
						TwitterUrlKeyword kw = TwitterUrlKeyword.create(url, text);
						if (kw != null)
							urls.add(kw);
					}
				}
			}

			// Adds at most one extra link: the first one in the text that the entity URL list does
			// not already name.
			TwUrl url = findAndGetUnknownUrls(tweet.getEntities(), text);
			if (url != null) {
				TwitterUrlKeyword kw = TwitterUrlKeyword.create(url, text);
				if (kw != null)
					urls.add(kw);
			}

			// getFromUser fills the screen name and getFromUsername the real name.
			pojo = new Tweet(tweet.getId(), tweet.getCreatedAt(), tweet.getFromUser(), tweet.getFromUserId(), tweet.getFromUsername(), tweet.getProfileImageUrl(), text, tweet.getSource(), usermentions, hashtags, urls, false);
		} catch (Exception e) {
			Logger.e(TAG, "Error passing tweet", e);
			return null;
		}
		return pojo;
	}

	/**
	 * Timeline tweets take mentions, hashtags and links from the entities, plus at most one link
	 * found only in the text. The source is stored as null for this input.
	 */
	public static Tweet parse(TwUserTimelineTweet tweet) {
		if (tweet == null || tweet.getId() == 0 || tweet.getCreatedAt() == null || tweet.getUser() == null) {
			return null;
		}

		Tweet pojo = null;

		try {
			String text = Html.fromHtml(tweet.getText()).toString();
			if (tweet.getEntities() != null) {
				text = TwitterUrlKeyword.unpackUrls(text, tweet.getEntities().getUrls());
				text = TwitterUrlKeyword.unpackUrls(text, tweet.getEntities().getMedia());
			}
			List<TwitterKeyword> usermentions = new ArrayList<TwitterKeyword>();
			List<TwitterKeyword> hashtags = new ArrayList<TwitterKeyword>();
			List<TwitterUrlKeyword> urls = new ArrayList<TwitterUrlKeyword>();
			if (tweet.getEntities() != null) {
				for (TwUsermention hashtag : tweet.getEntities().getUserMentions()) {
					TwitterKeyword kw = TwitterKeyword.create("@" + hashtag.getScreenName(), text);
					if (kw != null)
						usermentions.add(kw);
				}
				for (TwHashtag hashtag : tweet.getEntities().getHashtags()) {
					TwitterKeyword kw = TwitterKeyword.create("#" + hashtag.getText(), text);
					if (kw != null)
						hashtags.add(kw);
				}
				for (TwUrl url : tweet.getEntities().getUrls()) {
					TwitterUrlKeyword kw = TwitterUrlKeyword.create(url, text);
					if (kw != null)
						urls.add(kw);
				}
				if (tweet.getEntities().getMedia() != null) {
					for (TwUrl url : tweet.getEntities().getMedia()) {
						TwitterUrlKeyword kw = TwitterUrlKeyword.create(url, text);
						if (kw != null)
							urls.add(kw);
					}
				}
			}

			TwUrl url = findAndGetUnknownUrls(tweet.getEntities(), text);
			if (url != null) {
				TwitterUrlKeyword kw = TwitterUrlKeyword.create(url, text);
				if (kw != null)
					urls.add(kw);
			}

			pojo = new Tweet(tweet.getId(), tweet.getCreatedAt(), tweet.getUser().getScreenName(), tweet.getUser().getId(), tweet.getUser().getRealName(), tweet.getUser().getProfileImageUrl(), text, null, usermentions, hashtags, urls, false);

		} catch (Exception e) {
			Logger.e(TAG, "Error passing tweet", e);
			return null;
		}

		return pojo;
	}

	/**
	 * Mentions and hashtags both come from scanning the text, links come only from the entities
	 * with no extra text scan, and this is the only parse path that sets the star flag to true.
	 */
	public static Tweet parse(StarwatchTweet tweet) {
		if (tweet == null || tweet.getId() == 0 || tweet.getCreatedAt() == null || tweet.getUser() == null) {
			return null;
		}

		Tweet pojo = null;

		try {
			String text = Html.fromHtml(tweet.getText()).toString();
			if (tweet.getEntities() != null) {
				text = TwitterUrlKeyword.unpackUrls(text, tweet.getEntities().getUrls());
				text = TwitterUrlKeyword.unpackUrls(text, tweet.getEntities().getMedia());
			}
			List<TwitterKeyword> usermentions = TwitterKeywordMatcher.findUsermentions(text);
			List<TwitterKeyword> hashtags = TwitterKeywordMatcher.findHashtags(text);
			List<TwitterUrlKeyword> urls = new ArrayList<TwitterUrlKeyword>();
			if (tweet.getEntities() != null) {
				for (TwUrl url : tweet.getEntities().getUrls()) {
					TwitterUrlKeyword kw = TwitterUrlKeyword.create(url, text);
					if (kw != null)
						urls.add(kw);
				}
				if (tweet.getEntities().getMedia() != null) {
					for (TwUrl url : tweet.getEntities().getMedia()) {
						TwitterUrlKeyword kw = TwitterUrlKeyword.create(url, text);
						if (kw != null)
							urls.add(kw);
					}
				}
			}

			pojo = new Tweet(tweet.getId(), tweet.getCreatedAt(), tweet.getUser().getScreenName(), tweet.getUser().getId(), tweet.getUser().getRealName(), tweet.getUser().getProfileImageUrl(), text, null, usermentions, hashtags,
					urls, true);

		} catch (Exception e) {
			Logger.e(TAG, "Error passing tweet", e);
			return null;
		}

		return pojo;
	}

	/**
	 * Same steps as the timeline overload, except that the tweet's source is kept.
	 */
	public static Tweet parse(TwListTweet tweet) {
		if (tweet == null || tweet.getId() == 0 || tweet.getCreatedAt() == null || tweet.getUser() == null) {
			return null;
		}

		Tweet pojo = null;
		try {
			String text = Html.fromHtml(tweet.getText()).toString();
			if (tweet.getEntities() != null) {
				text = TwitterUrlKeyword.unpackUrls(text, tweet.getEntities().getUrls());
				text = TwitterUrlKeyword.unpackUrls(text, tweet.getEntities().getMedia());
			}

			List<TwitterKeyword> usermentions = new ArrayList<TwitterKeyword>();
			List<TwitterKeyword> hashtags = new ArrayList<TwitterKeyword>();
			List<TwitterUrlKeyword> urls = new ArrayList<TwitterUrlKeyword>();
			if (tweet.getEntities() != null) {
				for (TwUsermention hashtag : tweet.getEntities().getUserMentions()) {
					TwitterKeyword kw = TwitterKeyword.create("@" + hashtag.getScreenName(), text);
					if (kw != null)
						usermentions.add(kw);
				}
				for (TwHashtag hashtag : tweet.getEntities().getHashtags()) {
					TwitterKeyword kw = TwitterKeyword.create("#" + hashtag.getText(), text);
					if (kw != null)
						hashtags.add(kw);
				}
				for (TwUrl url : tweet.getEntities().getUrls()) {
					TwitterUrlKeyword kw = TwitterUrlKeyword.create(url, text);
					if (kw != null)
						urls.add(kw);
				}
				if (tweet.getEntities().getMedia() != null) {
					for (TwUrl url : tweet.getEntities().getMedia()) {
						TwitterUrlKeyword kw = TwitterUrlKeyword.create(url, text);
						if (kw != null)
							urls.add(kw);
					}
				}
			}

			TwUrl url = findAndGetUnknownUrls(tweet.getEntities(), text);
			if (url != null) {
				TwitterUrlKeyword kw = TwitterUrlKeyword.create(url, text);
				if (kw != null)
					urls.add(kw);
			}

			pojo = new Tweet(tweet.getId(), tweet.getCreatedAt(), tweet.getUser().getScreenName(), tweet.getUser().getId(), tweet.getUser().getRealName(), tweet.getUser().getProfileImageUrl(), text, tweet.getSource(), usermentions,
					hashtags, urls, false);

		} catch (Exception e) {
			Logger.e(TAG, "Error passing tweet", e);
			return null;
		}
		return pojo;
	}

	/**
	 * Like the list overload but without the extra scan for links missing from the entities, so
	 * urls holds only entity links and media.
	 */
	public static Tweet parse(TwPostResponse tweet) {
		if (tweet == null || tweet.getId() == 0 || tweet.getCreatedAt() == null || tweet.getUser() == null) {
			return null;
		}

		Tweet pojo = null;
		try {
			String text = Html.fromHtml(tweet.getText()).toString();
			if (tweet.getEntities() != null) {
				text = TwitterUrlKeyword.unpackUrls(text, tweet.getEntities().getUrls());
				text = TwitterUrlKeyword.unpackUrls(text, tweet.getEntities().getMedia());
			}

			List<TwitterKeyword> usermentions = new ArrayList<TwitterKeyword>();
			List<TwitterKeyword> hashtags = new ArrayList<TwitterKeyword>();
			List<TwitterUrlKeyword> urls = new ArrayList<TwitterUrlKeyword>();
			if (tweet.getEntities() != null) {
				for (TwUsermention hashtag : tweet.getEntities().getUserMentions()) {
					TwitterKeyword kw = TwitterKeyword.create("@" + hashtag.getScreenName(), text);
					if (kw != null)
						usermentions.add(kw);
				}
				for (TwHashtag hashtag : tweet.getEntities().getHashtags()) {
					TwitterKeyword kw = TwitterKeyword.create("#" + hashtag.getText(), text);
					if (kw != null)
						hashtags.add(kw);
				}
				for (TwUrl url : tweet.getEntities().getUrls()) {
					TwitterUrlKeyword kw = TwitterUrlKeyword.create(url, text);
					if (kw != null)
						urls.add(kw);
				}
				if (tweet.getEntities().getMedia() != null) {
					for (TwUrl url : tweet.getEntities().getMedia()) {
						TwitterUrlKeyword kw = TwitterUrlKeyword.create(url, text);
						if (kw != null)
							urls.add(kw);
					}
				}
			}

			pojo = new Tweet(tweet.getId(), tweet.getCreatedAt(), tweet.getUser().getScreenName(), tweet.getUser().getId(), tweet.getUser().getRealName(), tweet.getUser().getProfileImageUrl(), text, tweet.getSource(), usermentions,
					hashtags, urls, false);

		} catch (Exception e) {
			Logger.e(TAG, "Error passing tweet", e);
			return null;
		}
		return pojo;
	}

	/**
	 * Builds a tweet locally for the signed-in user from an id string and text, dated now by
	 * server time. Returns null when there is no current user or that user has no Twitter network
	 * data. The user id is set to 0 and all keyword lists start empty. A non-numeric id makes
	 * Long.parseLong throw NumberFormatException.
	 */
	public static Tweet create(String id, String text) {
		CurrentUser user = BeldetroApplication.get(CurrentUserManager.class).getCurrentUser();
		if (user != null) {
			String realName = user.getName();
			if (user.getSocialNetworks() != null && user.getSocialNetworks().getTwitter() != null) {
				String screenName = user.getSocialNetworks().getTwitter().getScreenName();
				String twitterUrl = user.getSocialNetworks().getTwitter().getProfilePic();

				return new Tweet(Long.parseLong(id), ServerTime.getInstance().getNowDate(), screenName, 0, realName, twitterUrl, text, null, new ArrayList<TwitterKeyword>(), new ArrayList<TwitterKeyword>(),
						new ArrayList<TwitterUrlKeyword>(), false);
			}
		}
		return null;
	}

	private Tweet(long id, Date createdAt, String screenName, long userId, String realName, String profileImageUrl,
			String text, String source, List<TwitterKeyword> usermentions, List<TwitterKeyword> hashtags,
			List<TwitterUrlKeyword> urls, boolean star) {

		this.id = id;
		// never keep a creation date that lies in the future
		Date nowDate = ServerTime.getInstance().getNowDate();
		// A date equal to now also takes the else branch, which yields the same value. createdAt
		// must be non-null here; the parse methods reject a null date and create passes the
		// current time.
		if (createdAt.before(nowDate)) {
			this.createdAt = createdAt;
		} else {
			this.createdAt = nowDate;
		}
		this.screenName = screenName;
		this.userId = userId;
		this.realName = realName;
		this.profileImageUrl = profileImageUrl;
		// The keyword lists must be assigned before the Unicode cleanup below, since that method
		// reads all of them to shift their positions.
		this.usermentions = usermentions;
		this.hashtags = hashtags;
		this.urls = urls;
		this.source = source;
		this.star = star;
		this.text = Html.fromHtml(text).toString();
		this.text = removeUnprintableUnicodeCharacters(text);
	}

	/**
	 * Deletes each match of Utils.UNICODE_OUTLIERS and tells every keyword about the deletion.
	 * mc.start() is an index in the original text, while keywords already reflect earlier
	 * deletions, so offset holds the total length removed so far. Example: matches of length 2 at
	 * index 5 and length 1 at index 10 are reported as removeSubstring(5, 2), then offset becomes
	 * 2 and the second is reported as removeSubstring(8, 1).
	 */
	private String removeUnprintableUnicodeCharacters(String text) {
		Matcher mc = Utils.UNICODE_OUTLIERS.matcher(text);
		int offset = 0;
		// StringBuffer, not StringBuilder, because that is the type Matcher.appendReplacement
		// accepts on older Java versions.
		StringBuffer sb = new StringBuffer();
		while (mc.find()) {
			for (TwitterKeyword kw : hashtags) {
				kw.removeSubstring(mc.start() - offset, mc.group().length());
			}
			for (TwitterKeyword kw : usermentions) {
				kw.removeSubstring(mc.start() - offset, mc.group().length());
			}
			for (TwitterKeyword kw : urls) {
				kw.removeSubstring(mc.start() - offset, mc.group().length());
			}

			offset += mc.group().length();
			// An empty replacement deletes the match; the text between matches is copied over by
			// this call and the rest by appendTail.
			mc.appendReplacement(sb, "");
		}
		mc.appendTail(sb);
		return sb.toString();
	}

	// builds a URL entity for the first link in the text unless the entities already list it
	private static TwUrl findAndGetUnknownUrls(TwEntities entity, String text) {
		TwUrl unknownUrl = null;
		if (text.contains("http://") || text.contains("https://")) {
			int start = text.indexOf("http");
			int end = text.indexOf(" ", start);
			if (end == -1) {
				end = text.length();
			}
			String url = text.substring(start, end);
			if (url != null) {
				boolean flag = false;
				if (entity != null) {
					for (TwUrl sURl : entity.getUrls()) {
						// Matching ignores case, and one match with any listed entity URL means no
						// new entity is built.
						if (sURl.getUrl().compareToIgnoreCase(url) == 0) {
							flag = true;
							break;
						}
					}
				}
				if (!flag) {
					// The synthetic entity uses the raw text for its display, expanded and short
					// forms alike.
					unknownUrl = new TwUrl();
					unknownUrl.setDisplay_url(url);
					unknownUrl.setExpanded_url(url);
					unknownUrl.setUrl(url);
					List<Integer> indices = new Vector<Integer>();
					indices.add(start);
					indices.add(end);
					unknownUrl.setIndices(indices);
				}
			}
		}
		return unknownUrl;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; changing one side without the
	 * other corrupts every later field.
	 */
	private Tweet(Parcel in) {
		id = in.readLong();
		createdAt = new Date(in.readLong());
		screenName = in.readString();
		userId = in.readLong();
		realName = in.readString();
		profileImageUrl = in.readString();
		text = in.readString();
		source = in.readString();

		// Each list is stored as a count followed by that many entries, so a list written as null
		// comes back as an empty list.
		int size = in.readInt();
		usermentions = new ArrayList<TwitterKeyword>(size);
		for (int i = 0; i < size; ++i) {
			usermentions.add(new TwitterKeyword(in));
		}

		size = in.readInt();
		hashtags = new ArrayList<TwitterKeyword>(size);
		for (int i = 0; i < size; ++i) {
			hashtags.add(new TwitterKeyword(in));
		}

		size = in.readInt();
		urls = new ArrayList<TwitterUrlKeyword>(size);
		for (int i = 0; i < size; ++i) {
			urls.add(new TwitterUrlKeyword(in));
		}

		// star travels as one byte, 1 for true and 0 for false.
		star = (in.readByte() == 1);
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(id);
		out.writeLong(createdAt.getTime());
		out.writeString(screenName);
		out.writeLong(userId);
		out.writeString(realName);
		out.writeString(profileImageUrl);
		out.writeString(text);
		out.writeString(source);
		// A null list is written as count 0 so the reader's loop still lines up with the following
		// fields.
		if (usermentions != null) {
			out.writeInt(usermentions.size());
			for (TwitterKeyword kw : usermentions) {
				kw.writeToParcel(out);
			}
		} else {
			out.writeInt(0);
		}
		if (hashtags != null) {
			out.writeInt(hashtags.size());
			for (TwitterKeyword kw : hashtags) {
				kw.writeToParcel(out);
			}
		} else {
			out.writeInt(0);
		}
		if (urls != null) {
			out.writeInt(urls.size());
			for (TwitterUrlKeyword kw : urls) {
				kw.writeToParcel(out);
			}
		} else {
			out.writeInt(0);
		}
		if (star) {
			out.writeByte((byte) 1);
		} else {
			out.writeByte((byte) 0);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public long getId() {
		return id;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public String getText() {
		return text;
	}

	public String getScreenName() {
		return screenName;
	}

	public String getName() {
		return realName;
	}

	public long getUserId() {
		return userId;
	}

	public String getProfileImageUrl() {
		return profileImageUrl;
	}

	public List<TwitterKeyword> getUsermentions() {
		return usermentions;
	}

	public List<TwitterKeyword> getHashtags() {
		return hashtags;
	}

	public List<TwitterUrlKeyword> getUrls() {
		return urls;
	}

	public void setProfane(boolean profane) {
		this.profane = profane;
	}

	public boolean isProfane() {
		return profane;
	}

	public boolean isStar() {
		return star;
	}

	/**
	 * Tweets are equal when their ids match, whatever their text or date; a non-Tweet argument
	 * falls back to Object identity.
	 */
	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof Tweet) {
			Tweet tweet = (Tweet) o;
			return tweet.getId() == id;
		}
		return super.equals(o);
	}

	@Override
	public int hashCode() {
		// Keeps only the low 32 bits of the id; tweets with equal ids still hash equally, which is
		// what equals needs.
		return (int) id;
	}

	@Override
	public int compareTo(Tweet another) {
		// Negating the date comparison sorts newest tweets first. Two tweets with the same date
		// compare as 0 even when their ids differ, so this order does not match equals.
		return createdAt.compareTo(another.createdAt) * -1;
	}

	public String getSource() {
		return source;
	}

	/**
	 * Only a text beginning exactly with "RT @" counts, as checked on the stored cleaned text.
	 */
	public boolean isRetweet() {
		return text.startsWith("RT @");
	}
}
