/*
 * Maps http or https links on a host built from the TVC preference onto app URIs, then asks
 * BeldetroURIRouter for the Intent. The constructor builds the host pattern and registers each
 * path pattern on a ZeeUriMatcher tagged with a UriType ordinal. getIntentForAction matches the
 * link, picks the UriType from the code, and copies the path segments at that type's indexes into
 * the new URI.
 */
package com.beldetro.android.caa.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.beldetro.android.caa.config.AppPreferences;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Turns http(s) web links on (stage-)?<tvc>.(beldetro|beamly).com into "beamly<tvc>://" app URIs and
 * hands them to BeldetroURIRouter to build the Intent.
 */
@Singleton
public class BeldetroWebUriRouter {

    /**
     * Accepts both http and https for every registered link.
     */
    private static final String SCHEMA_REGEX = "https?";
    /**
     * Holds all path patterns; filled once in the constructor and only read afterwards.
     */
    private final ZeeUriMatcher mMatcherTreeRoot;
    /**
     * Built from the TVC present at construction, so later preference changes do not alter which
     * hosts match, while the generated URI reads the TVC again on each call.
     */
    private final String AUTHORITY_REGEX;
    private BeldetroURIRouter mUriRouter;
    private AppPreferences mAppPreferences;

	@Inject
	public BeldetroWebUriRouter(AppPreferences appPreferences, BeldetroURIRouter uriRouter) {
        mAppPreferences = appPreferences;
        mUriRouter = uriRouter;
        mMatcherTreeRoot = new ZeeUriMatcher();
        // Must be set before addMatchUris, which passes it to every pattern; in the other order
        // each pattern would get a null authority.
        AUTHORITY_REGEX = "(stage-)?" + getWebTvc() + ".(beldetro|beamly).com";
        addMatchUris();
    }

    /**
     * Returns null when the link matches no pattern; otherwise returns whatever BeldetroURIRouter
     * gives for the built app URI, with allowOpenWebUrl and defaultIntentType passed through
     * unchanged.
     */
    public Intent getIntentForAction(final Context context, final Uri url, boolean allowOpenWebUrl, BeldetroURIRouter.DefaultIntentType defaultIntentType) {
        Intent intent = null;
        final ZeeUriMatcher.ZeeLinkMatcherResult matchResult = mMatcherTreeRoot.match(url);
        // -1 is treated as no match; any other code is a UriType ordinal, because addMatchUris
        // registers only ordinals.
        if (matchResult.getCode() != -1) {
            String uriString = null;
            final UriType uriType = UriType.values()[matchResult.getCode()];
            switch (uriType) {
                case EPISODE_1:
                    uriString = "beamly" + getWebTvc() + "://tv/episode/" + getMatchSegment(matchResult, uriType);
                    break;
                case EPISODE_2:
                    uriString = "beamly" + getWebTvc() + "://tv/episode/" + getMatchSegment(matchResult, uriType);
                    break;
                case BRAND_1:
                    uriString = "beamly" + getWebTvc() + "://tv/brand/" + getMatchSegment(matchResult, uriType);
                    break;
                case BRAND_2:
                    uriString = "beamly" + getWebTvc() + "://tv/brand/" + getMatchSegment(matchResult, uriType);
                    break;
                case TV_ROOM:{
                	uriString = "beamly" + getWebTvc() + "://tv/rooms/" + getMatchSegment(matchResult, uriType);
                	break;
                }
                case POST:{
                    // Example: for tv/rooms/abc/post/9, counting tv as 0, indexes 2 and 4 hold abc
                    // and 9, so the result is beamly, the TVC, then ://tv/rooms/abc/post/9.
                    uriString = "beamly" + getWebTvc() + "://tv/rooms/" + getMatchSegment(matchResult, uriType) + "/post/" + getMatchSegment2(matchResult, uriType);
                    break;
                }
                case FEED_1:{
                    uriString = "beamly" + getWebTvc() + "://tv/feeds/" + getMatchSegment(matchResult, uriType);;
                    break;
                }
                case FEED_2:{
                    uriString = "beamly" + getWebTvc() + "://tv/feeds/" + getMatchSegment(matchResult, uriType);;
                    break;
                }
                case FEED_ITEM_1:{
                    uriString = "beamly" + getWebTvc() + "://tv/feeds/" + getMatchSegment(matchResult, uriType) + "/item/" + getMatchSegment2(matchResult, uriType);
                    break;
                }
                case FEED_ITEM_2:{
                    uriString = "beamly" + getWebTvc() + "://tv/feeds/" + getMatchSegment(matchResult, uriType) + "/item/" + getMatchSegment2(matchResult, uriType);
                    break;
                }
                case USER:{
                    uriString = "beamly" + getWebTvc() + "://user/id/" + getMatchSegment(matchResult, uriType);
                    break;
                }
                case USER_WALL_POST:{
                    uriString = "beamly" + getWebTvc() + "://user/id/" + getMatchSegment(matchResult, uriType) + "/post/" + getMatchSegment2(matchResult, uriType);
                    break;
                }

            }
            if (uriString != null) {
                intent = mUriRouter.getIntentForAction(context, uriString, allowOpenWebUrl, defaultIntentType);
            }
        }
        return intent;
    }

    /**
     * Reads the segment at the type's first index; every type has one.
     */
    protected String getMatchSegment(ZeeUriMatcher.ZeeLinkMatcherResult matchResult, UriType uriType) {
        return matchResult.getSegments().get(uriType.getMatchIndex());
    }

    /**
     * Only the four two-index types call this; single-index types hold -1 here, which is not a
     * valid list position.
     */
    protected String getMatchSegment2(ZeeUriMatcher.ZeeLinkMatcherResult matchResult, UriType uriType) {
        return matchResult.getSegments().get(uriType.getMatchIndex2());
    }

    /**
     * Several patterns share a type so that longer links resolve to the same id: all three
     * tv/episode depths use index 2, so segments after the id are ignored.
     */
    private void addMatchUris() {
        mMatcherTreeRoot.addURI(SCHEMA_REGEX,
                AUTHORITY_REGEX,
                "tv/episode/*",
                UriType.EPISODE_1.ordinal());
        mMatcherTreeRoot.addURI(SCHEMA_REGEX,
                AUTHORITY_REGEX,
                "tv/episode/*/*",
                UriType.EPISODE_1.ordinal());
        mMatcherTreeRoot.addURI(SCHEMA_REGEX,
                AUTHORITY_REGEX,
                "tv/episode/*/*/*",
                UriType.EPISODE_1.ordinal());
        // tv, shows, two wildcards, episodes, wildcard: the episode id sits at index 5.
        mMatcherTreeRoot.addURI(SCHEMA_REGEX,
                AUTHORITY_REGEX,
                "tv/shows/*/*/episodes/*",
                UriType.EPISODE_2.ordinal());
        // Both shows depths take index 3, the second wildcard, as the brand id.
        mMatcherTreeRoot.addURI(SCHEMA_REGEX,
                AUTHORITY_REGEX,
                "tv/shows/*/*",
                UriType.BRAND_1.ordinal());
        mMatcherTreeRoot.addURI(SCHEMA_REGEX,
                AUTHORITY_REGEX,
                "tv/shows/*/*/*",
                UriType.BRAND_1.ordinal());
        // The hyphenated path maps to BRAND_2, and index 2 takes its second wildcard.
        mMatcherTreeRoot.addURI(SCHEMA_REGEX,
                AUTHORITY_REGEX,
                "tv-shows/*/*",
                UriType.BRAND_2.ordinal());
        mMatcherTreeRoot.addURI(SCHEMA_REGEX,
                AUTHORITY_REGEX,
                "tv/brand/*",
                UriType.BRAND_2.ordinal());
        mMatcherTreeRoot.addURI(SCHEMA_REGEX,
                AUTHORITY_REGEX,
                "tv/brand/*/*",
                UriType.BRAND_2.ordinal());
        mMatcherTreeRoot.addURI(SCHEMA_REGEX,
                AUTHORITY_REGEX,
                "tv/rooms/*",
                UriType.TV_ROOM.ordinal());
        mMatcherTreeRoot.addURI(SCHEMA_REGEX,
                AUTHORITY_REGEX,
                "tv/rooms/*/post/*",
                UriType.POST.ordinal());
        // With two wildcards this is FEED_1 and takes index 3; the single-wildcard form below is
        // FEED_2 and takes index 2.
        mMatcherTreeRoot.addURI(SCHEMA_REGEX,
                AUTHORITY_REGEX,
                "tv/feeds/*/*",
                UriType.FEED_1.ordinal());
        mMatcherTreeRoot.addURI(SCHEMA_REGEX,
                AUTHORITY_REGEX,
                "tv/feeds/*",
                UriType.FEED_2.ordinal());
        // Indexes 3 and 6 are the second wildcard before news and the last wildcard after it.
        mMatcherTreeRoot.addURI(SCHEMA_REGEX,
                AUTHORITY_REGEX,
                "tv/feeds/*/*/news/*/*",
                UriType.FEED_ITEM_1.ordinal());
        // Indexes 2 and 5 are the feed wildcard and the last wildcard after news.
        mMatcherTreeRoot.addURI(SCHEMA_REGEX,
                AUTHORITY_REGEX,
                "tv/feeds/*/news/*/*",
                UriType.FEED_ITEM_2.ordinal());

        // User links have no tv prefix, so the id is at index 1.
        mMatcherTreeRoot.addURI(SCHEMA_REGEX,
                AUTHORITY_REGEX,
                "users/*",
                UriType.USER.ordinal());

        mMatcherTreeRoot.addURI(SCHEMA_REGEX,
                AUTHORITY_REGEX,
                "users/*/*",
                UriType.USER.ordinal());

        // Indexes 1 and 3 give the user id and the post id.
        mMatcherTreeRoot.addURI(SCHEMA_REGEX,
                AUTHORITY_REGEX,
                "users/*/post/*",
                UriType.USER_WALL_POST.ordinal());
    }

    /**
     * Read on every call rather than cached, unlike the authority pattern.
     */
    private String getWebTvc(){
        return mAppPreferences.getTVC();
    }

    // Each type holds the indexes of the path segments that are copied into the app URI
    enum UriType {
        EPISODE_1(2),
        EPISODE_2(5),
        BRAND_1(3),
        BRAND_2(2),
        TV_ROOM(2),
        /**
         * Two-index types fill both the first id and the id after post or item in the built URI.
         */
        POST(2,4),
        FEED_1(3),
        FEED_2(2),
        FEED_ITEM_1(3,6),
        FEED_ITEM_2(2,5),
        USER(1),
        USER_WALL_POST(1,3);

        private int mIndex;
        private int mSecondMatchIndex;

        UriType(int matchIndex) {
            this(matchIndex, -1);
        }

        UriType(int matchIndex, int matchIndex2){
            mIndex = matchIndex;
            mSecondMatchIndex = matchIndex2;
        }

        public int getMatchIndex() {
            return mIndex;
        }

        public int getMatchIndex2(){
            return mSecondMatchIndex;
        }

    }

}
