/*
 * Reports the result of a genre refresh. The constructor is private, so the only way to build one
 * is through the two factories.
 */
package com.beldetro.android.caa.events.feed;

import com.beldetro.android.caa.home.feed.json.Genre;

import java.util.ArrayList;
import java.util.List;

public class GenresLoadedEvent {

    private boolean mGenreRefreshFailed;
    private List<Genre> mGenres;

    private GenresLoadedEvent(List<Genre> genres, boolean refreshFailed) {
        mGenreRefreshFailed = refreshFailed;

        // Copying keeps later changes to the caller's list out of the event. A null list becomes
        // an empty one, so getGenres never returns null, and createFailed always yields an empty
        // list.
        if (genres != null) {
            mGenres = new ArrayList<Genre>(genres);
        } else {
            mGenres = new ArrayList<Genre>();
        }
    }

    public static GenresLoadedEvent createFailed() {
        return new GenresLoadedEvent(null, true);
    }

    public static GenresLoadedEvent createSuccess(List<Genre> genres) {
        return new GenresLoadedEvent(genres, false);
    }

    public boolean isFailure() {
        return mGenreRefreshFailed;
    }

    public List<Genre> getGenres(){
        return mGenres;
    }
}
