/*
 * Holds one news entry from a news response, with read-only access to its text, timing, link,
 * source and image URL.
 */
package com.beldetro.android.caa.news;

import com.beldetro.android.caa.utils.collections.Maps;

import java.util.Map;

import misc.Utils;

public class NewsItem {

    private String content;
    private String when;
    private String title;
    private String url;
    private NewsItemSource source;
    private String img;

    public String getContent() {
        return content;
    }

    public String getWhen() {
        return when;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public NewsItemSource getSource() {
        return source;
    }

    public String getImageUrl() {
        return img;
    }

    /**
     * Builds a fresh map on each call with four keys: typ fixed to news, ttl from the slugified
     * title, url, and num from the caller's item count.
     */
    public Map<String, Object> getGaMap(int itemCount) {
        Map<String, Object> gaParams = Maps.newHashMap();

        gaParams.put("typ", "news");
        gaParams.put("ttl", Utils.slugifyText(title));
        gaParams.put("url", url);
        gaParams.put("num", itemCount);

        return gaParams;
    }
}
