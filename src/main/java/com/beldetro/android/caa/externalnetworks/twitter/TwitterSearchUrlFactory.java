/*
 * Builds Twitter v1.1 search URLs for a hashtag or a quoted phrase. The term is prefixed and
 * URL-encoded, then a count, entities, the recent result type and, unless the current provider
 * uses Spanish channels, an English-language filter are appended.
 */
package com.beldetro.android.caa.externalnetworks.twitter;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.externalnetworks.twitter.search.TwitterSearchPoller;

import epg.CurrentProviderManager;

import java.util.Locale;

import misc.Utils;

public class TwitterSearchUrlFactory {

    /**
     * Constructs a twitter API url for searching for hashtags
     */
    public static String createSearchUrlForHashtag(String searchTerm) {
        // The hash sign is added before encoding, so for example cats is searched as #cats.
        return create11SearchUrl(Utils.urlEncode("#" + searchTerm));
    }

    /**
     * Constructs a twitter API url for searching for topics / phrases
     */
    public static String createSearchUrlForTopic(String searchTerm) {
        // The term is wrapped in double quotes so that the search treats it as one phrase.
        return create11SearchUrl(Utils.urlEncode("\"" + searchTerm + "\""));
    }

    /**
     * Twitter Search API url using the "rpp" parameter
     */
    @Deprecated
    public static String createSearchUrl(String queryString) {

        // Returns null for a null or empty query.
        String searchUrl = null;
        if (queryString != null && queryString.length() != 0) {
            searchUrl = "https://api.twitter.com/1.1/search/tweets.json?q=";
            searchUrl+=queryString;

            // Math.min(50, 100) evaluates to 50.
            searchUrl += "&rpp=" + Math.min(50, 100);
            searchUrl += "&include_entities=true";
            searchUrl += "&result_type=" + TwitterSearchPoller.ResultType.RECENT.toString().toLowerCase(Locale.getDefault());
            if(!BeldetroApplication.get(CurrentProviderManager.class).isUseSpanishChannels()) {
                searchUrl += "&lang=en";
            }

        }
        return searchUrl;
    }

    /**
     * Twitter Search API (1.1)
     */
    public static synchronized String create11SearchUrl(String queryString) {

        // Returns null for a null or empty query, so callers must allow for that.
        String searchUrl = null;
        if (queryString != null && queryString.length() != 0) {
            searchUrl = "https://api.twitter.com/1.1/search/tweets.json?q=";
            searchUrl+=queryString;

            // Asks for 50 results, as Math.min(50, 100) evaluates to 50.
            searchUrl+="&count="+Math.min(50,100);
            searchUrl+="&include_entities=true";
            searchUrl+="&result_type="+ TwitterSearchPoller.ResultType.RECENT.toString().toLowerCase(Locale.getDefault());
            // The provider setting is read on each call, so a URL built earlier keeps the language
            // filter it was built with.
            if(!BeldetroApplication.get(CurrentProviderManager.class).isUseSpanishChannels())
                searchUrl+="&lang=en";
        }
        return searchUrl;
    }



}
