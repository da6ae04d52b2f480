/*
 * Holds the app-wide genre list, fetches it from FeedApi and announces the result on the event
 * bus, and delegates follow state to FollowManager. loadGenresFromServer must be called on the UI
 * thread; it starts at most one request at a time, replaces the list on a usable response and
 * posts a success or failure GenresLoadedEvent. The positional GenresDataSource methods read the
 * current list directly.
 */
package com.beldetro.android.caa.home.feed;

import com.squareup.otto.Bus;
import com.beldetro.android.caa.events.feed.GenresLoadedEvent;
import com.beldetro.android.caa.follow.FollowManager;
import com.beldetro.android.caa.follow.FollowableType;
import com.beldetro.android.caa.home.feed.json.Genre;
import com.beldetro.android.caa.home.feed.json.GenresResponse;
import com.beldetro.android.caa.utils.ThreadChecker;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import com.android.volley.Response;
import com.android.volley.VolleyError;

@Singleton
public class GenresController implements GenresDataSource {

    private FeedApi mFeedApi;
    private Bus mBus;
    FollowManager mFollowManager;
    private List<Genre> mGenres;
    private boolean mIsGenresRefreshInProgress;

    @Inject
    public GenresController(final FeedApi feedApi, final Bus bus, FollowManager followManager) {
        mBus = bus;
        mFeedApi = feedApi;
        mFollowManager = followManager;
        mGenres = new ArrayList<Genre>();

        mIsGenresRefreshInProgress = false;
    }

    /**
     * Stores the caller's list itself, not a copy, so the caller's later changes show through
     * getCount and getItem.
     */
    void setGenres(final List<Genre> genres) {
        mGenres = genres;
    }

    public void follow(Genre genre) {
        mFollowManager.follow(genre, null, null, null);
    }

    public boolean isFollowing(Genre genre) {
        // A null genre counts as not followed.
        return (genre != null) ? mFollowManager.isCachedFollowing(genre.getId()) : false;
    }

    public void unfollow(Genre genre) {
        mFollowManager.unfollow(genre, null, null, null);
    }

    public List<Genre> getGenres() {
        // Returns a copy so callers cannot alter the controller's list.
        return new ArrayList<Genre>(mGenres);
    }


    public void loadGenresFromServer() {
        // The in-progress flag is plain unsynchronized state, so calls to this method and Volley's
        // callbacks must share the UI thread.
        ThreadChecker.assertIsOnUiThread();

        // A call made while a request is pending does nothing and posts no event; the pending
        // request's event covers it.
        if (!mIsGenresRefreshInProgress) {
            mIsGenresRefreshInProgress = true;
            mFeedApi.getGenresAsync(new Response.Listener<GenresResponse>() {
                @Override
                public void onResponse(GenresResponse response) {
                    mIsGenresRefreshInProgress = false;
                    // A null response or null genre list keeps the previous list, yet a success
                    // event is still posted with that list.
                    if(response != null && response.getGenres() != null) {
                        mGenres = new ArrayList<Genre>(response.getGenres());
                    }
                    mBus.post(GenresLoadedEvent.createSuccess(mGenres));
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Clearing the flag on failure lets the next call retry, and the current list
                    // stays unchanged.
                    mIsGenresRefreshInProgress = false;
                    mBus.post(GenresLoadedEvent.createFailed());
                }
            });
        }
    }

    public boolean isGenreRefreshInProgress() {
        return mIsGenresRefreshInProgress;
    }

    public void clearFollowings() {
        mFollowManager.clearCachedFollowedEntitiesByType(FollowableType.GENRE);
    }

    @Override
    public int getCount() {
        return mGenres.size();
    }

    @Override
    public Genre getItem(int position) {
        return mGenres.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list is replaced.
        return position;
    }
}
