/*
 * Holds a set of four exclusion flags as bits of one int, where a set bit hides that kind of entry
 * from the week view and zero means nothing is hidden. Each setter changes one bit and then calls
 * updatePrefs, which saves the whole int to AppPreferences and notifies the listener, if one is
 * set. setIntRepresentation replaces the int directly and does neither, so the constructor can
 * load a saved value without writing it back. getGaFilters turns the current flags into labels for
 * page tracking, and FilterState copies the flags into plain booleans.
 */
package com.beldetro.android.caa.home.mytv;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.utils.collections.Sets;

import java.util.Set;

public class MyTvWeekFilter {

    /**
     * Each flag has its own bit (1, 2, 4, 8), so flags combine with OR; for example, excluding
     * bookings and TV rooms gives 1 | 8 = 9.
     */
    public static final int EXCLUDE_BOOKINGS = 1;
    public static final int EXCLUDE_FOLLOWED = 1 << 1;
    public static final int EXCLUDE_RECOMMENDATIONS = 1 << 2;
    public static final int EXCLUDE_TVROOMS = 1 << 3;
    /**
     * Zero means every kind is included; the getters test single bits of this value.
     */
    private int mFilterState;
    private MyTvWeekFilterChangeListener mListener;

    public MyTvWeekFilter(int intRepresentation) {
        mFilterState = 0;
        setIntRepresentation(intRepresentation);
    }

    public boolean isExcludingBookings() {
        return (mFilterState & EXCLUDE_BOOKINGS) == EXCLUDE_BOOKINGS;
    }

    public boolean isExcludingFollowed() {
        return (mFilterState & EXCLUDE_FOLLOWED) == EXCLUDE_FOLLOWED;
    }

    public boolean isExcludingTVrooms() {
        return (mFilterState & EXCLUDE_TVROOMS) == EXCLUDE_TVROOMS;
    }

    public boolean isExcludingRecommendations() {
        return (mFilterState & EXCLUDE_RECOMMENDATIONS) == EXCLUDE_RECOMMENDATIONS;
    }

    public void setExcludeBookings(boolean isExcluded) {
        if (isExcluded) {
            mFilterState |= EXCLUDE_BOOKINGS;
        } else {
            // Clearing a bit with AND NOT leaves the other three flags unchanged; for example, 9
            // &= ~1 gives 8.
            mFilterState &= ~EXCLUDE_BOOKINGS;
        }
        updatePrefs();
    }

    public void setExcludeFollowed(boolean isExcluded) {
        if (isExcluded) {
            mFilterState |= EXCLUDE_FOLLOWED;
        } else {
            mFilterState &= ~EXCLUDE_FOLLOWED;
        }

        updatePrefs();
    }

    public void setExcludeRecommendations(boolean isExcluded) {
        if (isExcluded) {
            mFilterState |= EXCLUDE_RECOMMENDATIONS;
        } else {
            mFilterState &= ~EXCLUDE_RECOMMENDATIONS;
        }

        updatePrefs();
    }

    public void setExcludeTVrooms(boolean isExcluded) {
        if (isExcluded) {
            mFilterState |= EXCLUDE_TVROOMS;
        } else {
            mFilterState &= ~EXCLUDE_TVROOMS;
        }

        updatePrefs();
    }

    /**
     * Persists nothing and does not notify the listener.
     */
    public void setIntRepresentation(int state) {
        mFilterState = state;
    }

    public int getIntRepresentation() {
        return mFilterState;
    }

    /**
     * True only when the whole int is zero, so any set bit makes this false.
     */
    public boolean isAllIncluded() {
        return mFilterState == 0;
    }

    public boolean isAnyExcluded() {
        return isExcludingTVrooms() || isExcludingFollowed() || isExcludingBookings() || isExcludingRecommendations();
    }

    /**
     * Captures the four flags at construction time, so later changes to the filter are not
     * reflected here.
     */
    public static class FilterState {
        public boolean mExcludeBookings;
        public boolean mExcludeFollowed;
        public boolean mExcludeRecommendations;
        public boolean mExcludeTvRooms;

        FilterState(MyTvWeekFilter filter) {
            mExcludeBookings = filter.isExcludingBookings();
            mExcludeFollowed = filter.isExcludingFollowed();
            mExcludeRecommendations = filter.isExcludingRecommendations();
            mExcludeTvRooms = filter.isExcludingTVrooms();
        }

        FilterState(boolean exBookings, boolean exFollowed, boolean exRecommendations, boolean exTvRooms) {
            mExcludeBookings = exBookings;
            mExcludeFollowed = exFollowed;
            mExcludeRecommendations = exRecommendations;
            mExcludeTvRooms = exTvRooms;
        }
    }

    public void setListener(MyTvWeekFilterChangeListener listener) {
        this.mListener = listener;
    }

    /**
     * Runs after every single-flag setter, saving the full int before the listener sees the
     * change.
     */
    private void updatePrefs() {
        BeldetroApplication.get(AppPreferences.class).setMyTvWeekFilterState(mFilterState);
        if (mListener != null) {
            mListener.onFilterChanged(this);
        }
    }

    /**
     * Returns "everything" when nothing is excluded, and otherwise one label for each included
     * kind. For example, state 5 (bookings and recommendations excluded) gives {"following",
     * "tv-room"}. "recommend" is added only when MyTvManager reports that recommendations are
     * present. State 15 gives an empty set.
     */
    public Set<String> getGaFilters() {
        Set<String> result = Sets.newHashSet();
        if (isAllIncluded()) {
            result.add("everything");
        } else {
            if (!this.isExcludingBookings()) {
                result.add("reminders");
            }

            if (!this.isExcludingFollowed()) {
                result.add("following");
            }

            if (!this.isExcludingRecommendations() && BeldetroApplication.get(MyTvManager.class).isRecommendationsPresent()) {
                result.add("recommend");
            }

            if (!this.isExcludingTVrooms()) {
                result.add("tv-room");
            }
        }
        return result;
    }

    public interface MyTvWeekFilterChangeListener {
        public void onFilterChanged(MyTvWeekFilter filter);
    }
}
