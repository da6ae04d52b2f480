/*
 * Recognises http or https URLs on a fixed set of hosts as app deep links. The exact /tv and
 * /tv/guide paths are accepted as they are, while episode, room and brand pages also yield one
 * path segment. isValidDeepLink accepts a URL when any of these checks succeeds.
 */
package com.beldetro.android.caa.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeepLinkMatcher {
	private static final String HOSTS =
			  "https?://(?:"
				+ "beldetro.com|"
				+ "uk.beldetro.com|"
				+ "au.beldetro.com|"
				+ "beamly.com|"
				+ "uk.beamly.com|"
				+ "au.beamly.com)";

	// Matches 'http(s)://HOST/tv'
	private static final String APP_URL_PATTERN = HOSTS + "/tv$";

	public static boolean isAppUrl(String url) {
		return url.matches(APP_URL_PATTERN);
	}
	
	// Matches the guide 'http(s)://HOST/tv/guide'
	private static final String GUIDE_PATTERN = HOSTS + "/tv/guide$";
	
	public static boolean isGuideUrl(String url) {
		return url.matches(GUIDE_PATTERN);
	}

	// Matches a show page 'http(s)://HOST/tv/episode/(dbid)/(whatever)
	private static final String SHOW_PATTERN = HOSTS + "/tv/episode/([0-9]+)(/.*)?";

	private static Pattern sShowPattern = Pattern.compile(SHOW_PATTERN);

	public static String getShow(String url) {
		Matcher matcher = sShowPattern.matcher(url);
		// Group 1 is the digit run, so ".../tv/episode/123/some-title" gives "123", and a
		// non-numeric id gives null.
		return matcher.matches() ? matcher.group(1) : null;
	}

	// Matches a room 'http(s)://HOST/tv/rooms/(slug)'
	private static final String ROOM_PATTERN = HOSTS + "/tv/rooms/([^/]+)$";

	private static Pattern sRoomPattern = Pattern.compile(ROOM_PATTERN);

	public static String getRoom(String url) {
		Matcher matcher = sRoomPattern.matcher(url);
		// A room slug is one segment with no slash, so ".../tv/rooms/abc/" gives null.
		return matcher.matches() ? matcher.group(1) : null;
	}

	// Matches a brand 'http(s)://HOST/tv/shows/(brand)/(idx)'
	private static final String BRAND_PATTERN = HOSTS + "/tv/shows/([^/]+)/([^/]+)";

	private static Pattern sBrandPattern = Pattern.compile(BRAND_PATTERN);
	
	public static String getBrand(String url) {
		Matcher matcher = sBrandPattern.matcher(url);
		// Returns the second segment after /shows/, so ".../tv/shows/foo/7" gives "7".
		return matcher.matches() ? matcher.group(2) : null;
	}
	
	public static boolean isValidDeepLink(String url) {
		return isAppUrl(url) || isGuideUrl(url)
			|| getShow(url) != null || getBrand(url) != null
			|| getRoom(url) != null;
	}
	
	
}
