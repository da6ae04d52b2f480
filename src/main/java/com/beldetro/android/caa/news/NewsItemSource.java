/*
 * Names the publisher of a news item and its link, read-only.
 */
package com.beldetro.android.caa.news;

public class NewsItemSource {
    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    private String name;
    private String url;
}
