/*
 * Picks the feed-related entries out of loaded A/B test data, stores them as JSON in shared
 * preferences, and merges stored and current entries on request. When test data arrives the full
 * map is kept and its feed subset persisted. getFeedTests returns stored entries overlaid by the
 * current session's, so a stored key is replaced when the current data has the same key.
 */
package tracking.swrve;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beldetro.android.caa.utils.SharedPreferencesWrapper;
import com.beldetro.android.caa.utils.collections.Maps;

import java.lang.reflect.Type;
import java.util.Map;

public class FeedTestsManager {

    private static final String FEED_TESTS_PREFIX            = "server:feed";
    private static final String FEED_TESTS_PREFIX_REPLACEMENT = "ab";
    private static final String FEED_TESTS_KEY               = "uid";
    private static final String FEED_TESTS_VALUE             = "value";

    private final Gson mGson = new Gson();
    private final Type mTypeToken = new TypeToken<Map<String, String>>() {}.getType();
    private final SharedPreferencesWrapper mSharedPreferencesWrapper;
    /**
     * Null until test data first arrives; getFeedTests then returns only stored entries.
     */
    private Map<String, Map<String, String>> mAllTests;

    FeedTestsManager(SharedPreferencesWrapper sharedPreferencesWrapper) {
        mSharedPreferencesWrapper = sharedPreferencesWrapper;
    }

    void onSwrveTestsLoaded(Map<String, Map<String, String>> allTests) {
        mAllTests = allTests;

        Map<String, String> feedTests = filterOutFeedTests(allTests);
        saveFeedTestsToSharedPreferences(feedTests);
    }

    Map<String, Object> getFeedTests() {
        Map<String, Object> tests = Maps.newHashMap();

        //get feed flags previously stored
        tests.putAll(loadFeedTestsFromSharedPreferences());

        //get feed flags for the current session
        tests.putAll(filterOutFeedTests(mAllTests));

        return tests;
    }

    /**
     * Example: a test keyed server:feed_x whose details hold uid server:feed.new and value 1
     * yields ab.new mapped to 1. Keys without the prefix and entries with an empty or missing uid
     * are skipped, and the result key comes from the uid, not the test key.
     */
    Map<String, String> filterOutFeedTests(Map<String, Map<String, String>> allTests) {
        Map<String, String> feedTests = Maps.newHashMap();

        if(allTests != null) {
            for(String test : allTests.keySet()) {
                if(test.startsWith(FEED_TESTS_PREFIX)) {
                    Map<String, String> testDetails = allTests.get(test);
                    String uid = testDetails.get(FEED_TESTS_KEY);

                    if(!TextUtils.isEmpty(uid)) {
                        feedTests.put(uid.replace(FEED_TESTS_PREFIX, FEED_TESTS_PREFIX_REPLACEMENT), testDetails.get(FEED_TESTS_VALUE));
                    }
                }
            }
        }

        return feedTests;
    }

    private void saveFeedTestsToSharedPreferences(Map<String, String> feedTests) {
        // Overwrites the stored set on each load, so feed tests absent from the latest data drop
        // out of storage.
        String json = mGson.toJson(feedTests, mTypeToken);
        mSharedPreferencesWrapper.saveString(SharedPreferencesWrapper.SharedPreferencesKey.FEED_AB_TESTS, json);
    }

    private Map<String, String> loadFeedTestsFromSharedPreferences() {
        Map<String, String> feedTests = Maps.newHashMap();
        // With nothing stored, the null default reaches Gson, which returns null, leaving the map
        // empty.
        Map<String, String> storedFeedTests = mGson.fromJson(mSharedPreferencesWrapper.getString(SharedPreferencesWrapper.SharedPreferencesKey.FEED_AB_TESTS, null), mTypeToken);

        if(storedFeedTests != null) {
            feedTests.putAll(storedFeedTests);
        }

        return feedTests;
    }
}
