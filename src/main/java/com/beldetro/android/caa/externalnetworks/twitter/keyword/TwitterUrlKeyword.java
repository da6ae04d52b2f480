/*
 * Handles links inside a tweet. unpackUrls swaps each short link in the message for its display
 * form, and create then finds that display form in the resulting text. The keyword it builds uses
 * the display form as its text and keeps the expanded link in url. The Parcel layout is the base
 * fields followed by url.
 */
package com.beldetro.android.caa.externalnetworks.twitter.keyword;

import android.os.Parcel;

import com.beldetro.android.caa.externalnetworks.twitter.entities.TwUrl;

import java.util.List;

public class TwitterUrlKeyword extends TwitterKeyword {
	private final String url;

	/**
	 * String.replace swaps every occurrence of each link; a null message or list returns the
	 * message unchanged.
	 */
	public static String unpackUrls(String tweetMessage, List<TwUrl> tUrlList) {
		String unpackedUrlTweet = tweetMessage;
		if (tweetMessage != null && tUrlList != null) {
			for (TwUrl url : tUrlList) {
				unpackedUrlTweet = unpackedUrlTweet.replace(url.getUrl(), url.getDisplayUrl());
			}
		}

		return unpackedUrlTweet;
	}

	public static TwitterUrlKeyword create(TwUrl tUrl, String unpackedText) {
		TwitterUrlKeyword keyword = null;
		if (tUrl != null && unpackedText != null) {
			// The search only succeeds on text already passed through unpackUrls, since the
			// display form appears only there.
			int textStartIndex = unpackedText.indexOf(tUrl.getDisplayUrl());
			if (textStartIndex > -1) {
				keyword = new TwitterUrlKeyword(tUrl.getDisplayUrl(), tUrl.getExpandedUrl(), textStartIndex);
			}
		}
		return keyword;
	}

	private TwitterUrlKeyword(String text, String url, int startIndex) {
		super(text, startIndex);
		this.url = url;
	}

	/**
	 * The superclass reads its fields first, so url has to be read last, matching writeToParcel.
	 */
	public TwitterUrlKeyword(Parcel in) {
		super(in);
		this.url = in.readString();
	}

	@Override
	public void writeToParcel(Parcel out) {
		super.writeToParcel(out);
		out.writeString(url);
	}

	public String getUrl() {
		return url;
	}
}
