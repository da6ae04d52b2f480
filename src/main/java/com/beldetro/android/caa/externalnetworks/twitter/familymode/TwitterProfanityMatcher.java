/*
 * Turns a list of terms into case-insensitive regex patterns and uses them to drop or flag tweets.
 * FamilyModeManager loads the terms through setProfanities. filterProfanities then checks each
 * tweet with containsProfanity. Depending on the family mode debug preference, it either returns a
 * new list without the matching tweets or marks them profane in place.
 */
package com.beldetro.android.caa.externalnetworks.twitter.familymode;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.externalnetworks.twitter.Tweet;
import com.beldetro.android.caa.externalnetworks.twitter.keyword.TwitterKeyword;
import com.beldetro.android.caa.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitterProfanityMatcher {

    private static final String TAG = TwitterProfanityMatcher.class.getSimpleName();

    /**
     * These patterns start with \b and are matched against the tweet text, so a hit must begin at
     * a word boundary. fullWordPatterns holds the same regex without \b and matches anywhere in
     * names, mentions and hashtags.
     */
    private final List<Pattern> wordStartPatterns = new ArrayList<Pattern>();
    private final List<Pattern> fullWordPatterns = new ArrayList<Pattern>();
    private boolean populated = false;

    public boolean isPopulated() {
        return populated;
    }

    /**
     * Appends to the pattern lists rather than replacing them, and sets populated even for an
     * empty list. A literal * is escaped and each . becomes \w*, so "ab.c" compiles to ab\w*c and
     * matches "abxyzc". Other regex characters are left as written, and a term that fails to
     * compile is logged and skipped.
     */
    void setProfanities(final List<String> profanities) {
        populated = true;
        for(String profanity : profanities) {
            try {
                String regex = profanity.replace("*", "\\*");
                regex = regex.replace(".", "\\w*");
                wordStartPatterns.add(Pattern.compile("\\b" + regex, Pattern.CASE_INSENSITIVE));
                fullWordPatterns.add(Pattern.compile(regex, Pattern.CASE_INSENSITIVE));
            } catch (Exception e) {
                Logger.e(TAG, "Error compiling reg pattern:" + profanity, e);
            }
        }
    }

    public List<Tweet> filterProfanities(List<Tweet> tweets) {
        // With no patterns loaded, the input list is returned untouched.
        if (wordStartPatterns.size() != 0) {
            if (BeldetroApplication.get(AppPreferences.class).isFamilyModeDebug()) {
                tweets = filterAndHilightProfanities(tweets);
            } else {
                tweets = filterAndRemoveProfanities(tweets);
            }
        }
        return tweets;
    }

    private List<Tweet> filterAndRemoveProfanities(List<Tweet> tweets) {
        final List<Tweet> filteredTweets = new ArrayList<Tweet>();
        for (final Tweet tweet : tweets) {
            if ( ! containsProfanity(tweet)) {
                filteredTweets.add(tweet);
            }
        }
        return filteredTweets;
    }

    /**
     * Debug mode keeps every tweet and only sets the profane flag, changing the tweets in the list
     * passed in.
     */
    private List<Tweet> filterAndHilightProfanities(List<Tweet> tweets) {
        for (final Tweet tweet : tweets) {
            if ( containsProfanity(tweet)) {
                tweet.setProfane(true);
            }
        }
        return tweets;
    }

    /**
     * A null tweet counts as clean. For the term "ab", the screen name "xab" matches because no
     * boundary is needed there, but the text "xab" does not, since the text pattern needs "ab" at
     * a word start.
     */
    boolean containsProfanity(Tweet tweet) {

        if (tweet != null) {

            for (Pattern pattern : fullWordPatterns) {

                if (tweet.getScreenName() != null) {
                    Matcher matcher = pattern.matcher(tweet.getScreenName());
                    if (matcher.find()) {
                        return true;
                    }
                }

                if (tweet.getName() != null) {
                    Matcher matcher = pattern.matcher(tweet.getName());
                    if (matcher.find()) {
                        return true;
                    }
                }

                if (tweet.getUsermentions() != null) {
                    for (TwitterKeyword mention : tweet.getUsermentions()) {
                        Matcher matcher = pattern.matcher(mention.getText());
                        if (matcher.find()) {
                            return true;
                        }
                    }
                }

                if (tweet.getHashtags() != null) {
                    for (TwitterKeyword hashtag : tweet.getHashtags()) {
                        Matcher matcher = pattern.matcher(hashtag.getText());
                        if (matcher.find()) {
                            return true;
                        }
                    }
                }

            }

            for (Pattern pattern : wordStartPatterns) {
                Matcher matcher = pattern.matcher(tweet.getText());
                if (matcher.find()) {
                    return true;
                }
            }

        }
        return false;
    }

}
