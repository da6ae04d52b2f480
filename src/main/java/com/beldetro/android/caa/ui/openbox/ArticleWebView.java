package com.beldetro.android.caa.ui.openbox;

import android.content.Context;
import android.util.AttributeSet;

import com.beldetro.android.caa.utils.Logger;

import misc.Utils;

/**
 * A {@link WebView} which is specifically for displaying article TV pages in OpenBox webviews.
 */
public class ArticleWebView extends ZeeWebView {

    private static final String TAG = ArticleWebView.class.getSimpleName();

    /**
     * The derived hosts are computed once at class load; reassigning BASE_ARTICLE_HOST later does
     * not change them.
     */
    public static String BASE_ARTICLE_HOST = "articles.example/";
    public static String LEGACY_UK_ARTICLE_HOST = "news." + BASE_ARTICLE_HOST;
    public static String LEGACY_US_ARTICLE_HOST = "tvbuzz." + BASE_ARTICLE_HOST;
    public static String LEGACY_AU_ARTICLE_HOST = "click." + BASE_ARTICLE_HOST;
    public static String UK_ARTICLE_HOST = "uk." + BASE_ARTICLE_HOST;
    public static String US_ARTICLE_HOST = "us." + BASE_ARTICLE_HOST;
    public static String AU_ARTICLE_HOST = "au." + BASE_ARTICLE_HOST;

    private static final String GAMES_PARAM = "games";
    private static final String VIEW_CHROMELESS = "view=chromeless";

    private String mInitialUrl;

    /**
     * Create a new {@link ArticleWebView} instance.
     * @param context The Application's environment.
     */
    public ArticleWebView(Context context) {
        super(context);
    }

    /**
     * Create a new {@link ArticleWebView} instance.
     * @param context The Application's environment.
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    public ArticleWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Create a new {@link ArticleWebView} instance.
     * @param context The Application's environment.
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    public ArticleWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected ZeeWebViewClient createWebViewClient() {
        return new ArticleWebViewClient(this);
    }

    /**
     *
     * @param url the url in question
     * @return true if the supplied url is an article url, false otherwise.
     */
    public static boolean isArticleUrl(String url) {
        // Parameters are stripped first, so a host or "games" that appears only in the query
        // string does not count.
        url = Utils.removeUrlParams(url);
        // TODO make this a bit more sophisticated for games and other article pages.
        return ( // Does it contain one of the possible article URLs
                url.contains(BASE_ARTICLE_HOST) ||
                url.contains(LEGACY_AU_ARTICLE_HOST) ||
                url.contains(LEGACY_UK_ARTICLE_HOST) ||
                url.contains(LEGACY_US_ARTICLE_HOST)
                )
                // Make sure its not a game
                && !url.contains(GAMES_PARAM);
    }

    /**
     * The legacy test ignores parameters, but replace rewrites every occurrence in the full URL;
     * e.g. news.articles.example/x becomes uk.articles.example/x. Only the first matching legacy
     * host is converted.
     */
    @Override
    public void loadUrl(String url) {
        // Do some crude legacy URL conversion to the new URLs
        if (Utils.removeUrlParams(url).contains(LEGACY_UK_ARTICLE_HOST)) {
            url = url.replace(LEGACY_UK_ARTICLE_HOST, UK_ARTICLE_HOST);
        } else if (Utils.removeUrlParams(url).contains(LEGACY_US_ARTICLE_HOST)) {
            url = url.replace(LEGACY_US_ARTICLE_HOST, US_ARTICLE_HOST);
        } else if (Utils.removeUrlParams(url).contains(LEGACY_AU_ARTICLE_HOST)) {
            url = url.replace(LEGACY_AU_ARTICLE_HOST, AU_ARTICLE_HOST);
        }

        // make sure the page is loaded in chromeless mode
        url = Utils.appendUrlParams(url, VIEW_CHROMELESS);

        Logger.d(TAG, "Loading article URL: " + url);
        // Stored after conversion and chromeless appending; ArticleWebViewClient compares
        // navigations against this value to let the initial load stay in the view.
        mInitialUrl = url;
        super.loadUrl(url);
    }

    /**
     *
     * @return the url last loaded by {@link #loadUrl(String)}, after legacy host conversion
     *      and chromeless parameter appending
     */
    public String getInitialUrl() {
        return mInitialUrl;
    }
}
