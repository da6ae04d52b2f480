/*
 * Fetches shows similar to a given brand or episode on a background thread and hands the list to a
 * callback on the UI thread. The constructor injects the preferences, provider and URL services.
 * doInBackground builds the recommendations URL, runs a SearchHttpRequest and copies its parsed
 * results on HTTP 200. onPostExecute passes them to the callback if it is still reachable.
 */
package search;

import android.os.AsyncTask;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.BuildConfig;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.utils.Logger;
import com.beldetro.android.caa.utils.collections.Lists;

import epg.CurrentProviderManager;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import javax.inject.Inject;

public class SearchSimilarShowsTask extends AsyncTask<Void, SearchResult, List<SearchResult>> {
    private final WeakReference<Callback> mCallback;

    public SearchSimilarShowsTask(String brandId, int episodeId, Callback callback) {
        BeldetroApplication.inject(this);
        mBrandId = brandId;
        mEpisodeId = episodeId;
        mCallback = new WeakReference<>(callback);
    }

    @Inject
    AppPreferences mAppPreferences;

    @Inject
    CurrentProviderManager mCurrentProviderManager;

    @Inject
    ServiceUrls mServiceUrls;

    private final String mBrandId;

    private final int mEpisodeId;

    @Override
    protected List<SearchResult> doInBackground(Void... params) {
        List<SearchResult> results = Lists.newArrayList();
        if (mAppPreferences.isSearchServiceEnabled()) {
            // Created without a progress listener, so results arrive only as the final list.
            SearchHttpRequest request = new SearchHttpRequest();
            long providerId = mCurrentProviderManager.getCurrentProviderId();
            /*
             * The "us" flavour requests recommendations for the entire brand,
             * other flavours for the particular episode of that brand.
             */
            String url;
            if ("us".equalsIgnoreCase(BuildConfig.FLAVOR_tvc)) {
                url = mServiceUrls.getRecommendationsForBrand(mBrandId, providerId);
            } else {
                url = mServiceUrls.getRecommendationsForEpisode(mEpisodeId, mBrandId, providerId);
            }
            try {
                // A non-200 status is logged and leaves the list empty; an IOException is printed
                // and likewise yields an empty list.
                int status = request.exec(url);
                if (status == 200) {
                    results.addAll(request.getResponse());
                } else {
                    Logger.e("SearchTask", "Http " + status + " from " + url);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closed in finally, so the request is closed whether exec succeeded, returned an
                // error status or threw.
                request.close();
            }
        }
        // Never null: the list is empty when the search service is disabled or the request failed.
        return results;
    }

    @Override
    protected void onPostExecute(List<SearchResult> result) {
        super.onPostExecute(result);
        // The weak reference lets the callback's owner be collected while the task runs; if it has
        // been, the result is dropped.
        Callback callback = mCallback.get();
        if (callback != null) {
            callback.onSimilarShowsSearchCompleted(result);
        }
    }

    public interface Callback {
        void onSimilarShowsSearchCompleted(List<SearchResult> results);
    }
}
