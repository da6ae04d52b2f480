/*
 * Records where a piece of text sits inside a tweet as a half-open range from startIndex up to,
 * but not including, endIndex. It can write that range to an Android Parcel and read it back, and
 * removeSubstring keeps it correct as characters are cut from the surrounding text. create places
 * the text at its first occurrence, and each later removal shifts or shrinks the range one cut at
 * a time.
 */
package com.beldetro.android.caa.externalnetworks.twitter.keyword;

import android.os.Parcel;

public class TwitterKeyword {
	private String text;
	private int startIndex;
	private int endIndex;

	/**
	 * Returns null when either argument is null or the text does not occur. Only the first
	 * occurrence counts, so a repeated word always maps to its earliest position.
	 */
	public static TwitterKeyword create(String unpackedText, String tweet) {
		TwitterKeyword keyword = null;
		if (unpackedText != null && tweet != null) {
			int textStartIndex = tweet.indexOf(unpackedText);
			if (textStartIndex > -1) {
				keyword = new TwitterKeyword(unpackedText, textStartIndex);
			}
		}
		return keyword;
	}

	protected TwitterKeyword(String text, int startIndex) {
		super();
		this.text = text;
		this.startIndex = startIndex;
		// endIndex is exclusive, so text "#ab" starting at 5 covers 5 up to 8.
		this.endIndex = startIndex + text.length();
	}

	/**
	 * Reads the fields in the order writeToParcel writes them; the two must change together.
	 */
	public TwitterKeyword(Parcel in) {
		super();
		this.text = in.readString();
		this.startIndex = in.readInt();
		this.endIndex = in.readInt();
	}

	public void writeToParcel(Parcel out) {
		out.writeString(text);
		out.writeInt(startIndex);
		out.writeInt(endIndex);
	}

	public String getText() {
		return text;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public int getEndIndex() {
		return endIndex;
	}

	/**
	 * One removal per call, given in current coordinates. For a keyword at 10..15, removing 4
	 * chars at 3 shifts it to 6..11, removing 5 at 12 trims its tail to 10..12, and removing 2 at
	 * 11 leaves 10..13. A removal starting at or after endIndex changes nothing.
	 */
	public void removeSubstring(int substringIndex, int substringLength) {
		int substringEnd = substringIndex + substringLength;
		if (substringIndex < endIndex) {
			if (substringIndex < startIndex && substringEnd <= startIndex) {
				// substring is before keyword
				startIndex -= substringLength;
				endIndex -= substringLength;
			} else if (substringIndex <= startIndex && substringEnd >= endIndex) {
				// substring is entire keyword, or larger than keyword
				startIndex = substringIndex;
				endIndex = substringIndex;
			} else if (substringIndex < startIndex) {
				// substring overlaps start of keyword
				int compensation = startIndex - substringIndex;
				// Only the part of the cut before the keyword moves startIndex: a cut of 4 at 8
				// against a keyword at 10..15 moves start by 2 to 8 and end by 4 to 11.
				startIndex -= substringLength - compensation;
				endIndex -= substringLength;
			} else if (substringIndex + substringLength > endIndex) {
				// substring overlaps end of keyword
				int compensation = endIndex - substringIndex;
				endIndex -= compensation;
			} else {
				// substring is within keyword
				endIndex -= substringLength;
			}
		} // substring is after keyword, so it doesn't have to be updated
	}

}
