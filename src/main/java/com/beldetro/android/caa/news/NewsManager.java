/*
 * Loads news items for a topic or a programme episode and reports the outcome to registered
 * listeners. A public fetch builds the service URL; the private fetch reuses the cached response,
 * waits for a request already in flight, or starts a new one; doFetch queues a tagged GET whose
 * callbacks update the state and dispatch. The state is the current URL, the last response and an
 * in-flight flag, and stop, reset and dispose each clear more of it than the one before.
 */
package com.beldetro.android.caa.news;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.ui.topic.Topic;
import com.beldetro.android.caa.utils.comms.GsonZeeRequest;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import epg.EpgProgramme;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import misc.Listeners;
import misc.Utils;

public class NewsManager {

    public static final String TAG = NewsManager.class.getSimpleName();

    private static final AtomicInteger sInstanceCounter = new AtomicInteger();
    /**
     * incrementAndGet starts at 1, so the first manager's tag is NewsManager#1, the second
     * NewsManager#2, and so on.
     */
    private final String mRequestTag = TAG + "#" + sInstanceCounter.incrementAndGet();

    @Inject ServiceUrls mServiceUrls;
    @Inject VolleyRequestQueue mVolleyRequestQueue;

    private Listeners<NewsListener> listeners = new Listeners<NewsListener>();

    private String newsUrl;
    private NewsResponse lastResult;
    private boolean fetching;

    public interface NewsListener {
        public void onGotNews(List<NewsItem> news);
        public void onNoNews();
        public void onGetNewsNoInternetConnectionError();
        public void onGetNewsError();
    }

    public NewsManager() {
        BeldetroApplication.inject(this);
    }

    public boolean hasLoaded(){
        return this.lastResult != null;
    }

    public void addListener(NewsListener listener) {
        listeners.add(listener, Listeners.REFTYPE_WEAK);
        // Replays the cached outcome to this new listener alone, so a screen that registers late
        // still gets it.
        if (lastResult != null && lastResult.getNews() != null) {
            if (lastResult.getNews().size() > 0) {
                listener.onGotNews(lastResult.getNews());
            } else {
                listener.onNoNews();
            }
        }
    }

    public void removeListener(NewsListener listener) {
        listeners.remove(listener);
    }

    public void fetch(Topic topic) {
        if (topic != null && topic.getName() != null) {
            // The topic name is URL-encoded before it goes into the query URL; a null topic or
            // name starts nothing.
            fetch(mServiceUrls.getNewsByQueryUrl(Utils.urlEncode(topic.getName())));
        }
    }
    
    public void fetch(EpgProgramme programme) {
        if (programme != null && programme.getEpisodeId() > 0) {
            fetch(mServiceUrls.getNewsByEpisodeIdUrl(programme.getEpisodeId()));
        }
    }

    private void fetch(String newsUrl) {
        // Example: two fetch calls for the same topic in a row; the second finds the same URL, no
        // result and fetching true, so it sends nothing, and the one response notifies both
        // callers.
        if (this.newsUrl != null && this.newsUrl.equals(newsUrl)) {
            if (lastResult != null) {
                dispatchGetNewsSuccess(lastResult);
            } else if (!fetching){
                doFetch();
            }
        } else {
            // A new URL first cancels this manager's pending requests, so a late response for the
            // old URL cannot overwrite the result for the new one.
            reset();
            this.newsUrl = newsUrl;
            doFetch();
        }
    }
    
    public void refresh() {
        // Keeps the URL but drops the cached response and any pending request before refetching;
        // with no URL set, nothing is sent.
        stop();
        doFetch();
    }
    
    public void stop() {
        // Each NewsManager has its own request tag, so only this instance's requests are cancelled.
        mVolleyRequestQueue.cancelAll(mRequestTag);
        
        fetching = false;
        lastResult = null;
    }
    
    public void reset() {
        stop();
        newsUrl = null;
    }
    
    public void dispose() {
        reset();
        listeners.clear();
    }
    
    private void doFetch() {
        if (newsUrl != null) {
            fetching = true;
            mVolleyRequestQueue.add(new GsonZeeRequest<NewsResponse>(mRequestTag, Request.Priority.HIGH ,
                    Request.Method.GET, newsUrl, NewsResponse.class,
                    new Response.Listener<NewsResponse>() {
                        @Override
                        public void onResponse(NewsResponse response) {
                            // Cached before dispatching, so a listener that checks hasLoaded or
                            // adds another listener during the callback already sees the result.
                            lastResult = response;
                            fetching = false;
                            dispatchGetNewsSuccess(response);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            fetching = false;
                            // NoConnectionError gets the no-internet callback; every other
                            // VolleyError gets the generic error callback, and the cached result
                            // is left as it was.
                            if ((error instanceof NoConnectionError)) {
                                dispatchGetDownloadsNoInternetConnectionError();
                            } else {
                                dispatchGetDownloadsError();
                            }
                        }
                    }
                    )
            );
        }
    }

    private void dispatchGetNewsSuccess(final NewsResponse result) {
        // A null or empty list is reported as onNoNews rather than onGotNews.
        if (result != null && result.getNews() != null && result.getNews().size() > 0) {
            listeners.dispatch(new Listeners.Event<NewsListener>() {
                @Override protected void dispatch(NewsListener listener) {
                    listener.onGotNews(result.getNews());
                }
            });
        } else {
            listeners.dispatch(new Listeners.Event<NewsListener>() {
                @Override protected void dispatch(NewsListener listener) {
                    listener.onNoNews();
                }
            });
        }
    }

    private void dispatchGetDownloadsNoInternetConnectionError() {
        listeners.dispatch(new Listeners.Event<NewsListener>() {
            @Override protected void dispatch(NewsListener listener) {
                listener.onGetNewsNoInternetConnectionError();
            }
        });
    }

    private void dispatchGetDownloadsError() {
        listeners.dispatch(new Listeners.Event<NewsListener>() {
            @Override protected void dispatch(NewsListener listener) {
                listener.onGetNewsError();
            }
        });
    }
}
