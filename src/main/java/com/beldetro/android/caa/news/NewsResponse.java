/*
 * Wraps the list of news items parsed from the news service.
 */
package com.beldetro.android.caa.news;

import java.util.List;

public class NewsResponse {
    private List<NewsItem> news;

    public List<NewsItem> getNews() {
        return news;
    }
}
