/*
 * Scans text with one of two regular expressions, one for @ followed by word characters and one
 * for # followed by word characters. Each match becomes a TwitterKeyword holding the matched text,
 * symbol included, and its start offset.
 */
package com.beldetro.android.caa.externalnetworks.twitter.keyword;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds every hashtag and user mention within a piece of text.
 */
public class TwitterKeywordMatcher {
	private static final Pattern USERNAME_PATTERN = Pattern.compile("(@\\w+)");
	private static final Pattern HASHTAG_PATTERN = Pattern.compile("(#\\w+)");

	public static List<TwitterKeyword> findUsermentions(String text) {
		return findKeywords(text, USERNAME_PATTERN);
	}

	public static List<TwitterKeyword> findHashtags(String text) {
		return findKeywords(text, HASHTAG_PATTERN);
	}

	private static List<TwitterKeyword> findKeywords(String keywordString, Pattern pattern) {
		List<TwitterKeyword> keywords = new ArrayList<TwitterKeyword>();

		if (keywordString != null) {
			Matcher matcher = pattern.matcher(keywordString);

			while (matcher.find()) {
				String keyword = matcher.group(1);
				int keywordStart = matcher.start(1);
				TwitterKeyword link = new TwitterKeyword(keyword, keywordStart);
				keywords.add(link);
			}
		}

		return keywords;
	}
}
