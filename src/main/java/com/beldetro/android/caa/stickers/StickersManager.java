package com.beldetro.android.caa.stickers;

import android.util.Log;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.events.stickers.StickerAddedToRecentStickers;
import com.beldetro.android.caa.events.stickers.StickersSetAddedEvent;
import com.beldetro.android.caa.events.user.LogoutEvent;
import com.beldetro.android.caa.notifications.ToastManager;
import com.beldetro.android.caa.stickers.json.Sticker;
import com.beldetro.android.caa.stickers.json.StickerSet;
import com.beldetro.android.caa.stickers.json.StickersResponse;
import com.beldetro.android.caa.utils.collections.Lists;
import com.beldetro.android.caa.utils.comms.RhetoricalZeeRequest;

import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import com.android.volley.Response;
import com.android.volley.VolleyError;

@Singleton
public class StickersManager {

    private static final String LOG_TAG = StickersManager.class.getSimpleName();
    private final StickersApi mStickersApi;

    public List<StickerSet> userStickers;
    private List<StickerSet> defaultStickers;

    public StickerSet recentStickers;
    public static final String RECENT_STICKERS_TAB_NAME = "recent";
    public static final String RECENT_STICKERS_ID = "recent-stickers";

    /**
     * After each add, the recent list is cut to at most this many entries.
     */
    private static final int MAX_RECENTS_STICKERS = 10;

    public String currentlySelectedStickersSetId;

    private final Bus mBus;
    private final AppPreferences mAppPreferences;

    @Inject
    public StickersManager(StickersApi stickersApi) {
        userStickers = Lists.newArrayList();
        defaultStickers = Lists.newArrayList();

        mStickersApi = stickersApi;

        // The bus and preferences come from the application at construction time, not through
        // injection.
        mBus = BeldetroApplication.get(Bus.class);
        mAppPreferences = BeldetroApplication.get(AppPreferences.class);

        // Must run after mAppPreferences is assigned, because it reads the saved list.
        initLastUsedStickers();
    }

    /**
     * LogoutEvent is received only between start() and stop().
     */
    public void start() {
        mBus.register(this);
    }

    public void stop() {
        mBus.unregister(this);
    }

    @Subscribe
    public void onEvent(LogoutEvent e) {
        // getRecentStickers() rebuilds the recent set the next time it is used.
        recentStickers = null;
        resetStickersSets();
        mAppPreferences.saveRecentlyUsedStickers(null);
    }

    private void initLastUsedStickers() {
        recentStickers = new StickerSet();
        recentStickers.initStickersList();
        recentStickers.setStickersSetName(RECENT_STICKERS_TAB_NAME);
        recentStickers.setId(RECENT_STICKERS_ID);

        // Without a saved list, the set keeps the empty list from initStickersList().
        if (mAppPreferences.getLastUsedStickers() != null)
            recentStickers.setStickersList(mAppPreferences.getLastUsedStickers());
    }

    /**
     * Appends to userStickers and never clears it. At the end, the first set, if any, becomes
     * the selected set.
     */
    public void setUserStickersWithMoreRecentAndDefaults(List<StickerSet> _userStickers) {

        //recentStickers should always be at first position in userStickers
        if (recentStickers != null && recentStickers.getStickers().size() > 0) userStickers.add(recentStickers);

        //then add defaultStickers after recentStickers if it exists
        if (defaultStickers != null && defaultStickers.size() > 0) {
            setUserStickersWithDefaultSets(defaultStickers);
        } else {
            //if defaultStickers is null, we get it form the server
            getDefaultStickerSetsGlobal(new Callback() {
                // Runs when the response arrives, after the outer call has already added the user
                // sets and chosen the selected set.
                @Override
                public void onStickersLoaded(StickersResponse response) {
                    //we set userStickers with the received default stickers
                    setUserStickersWithDefaultSets(response.getStickerSets());
                    //update the currently selected sticker set so it is the first sticker set
                    if (userStickers.size() > 0) currentlySelectedStickersSetId = userStickers.get(0).getId();
                }

                @Override
                public void onStickersError() {
                    Log.e(LOG_TAG, "Error while default stickers sets.");
                }
            });
        }

        //finally add the user stickers
        if (_userStickers != null)
            for (StickerSet stickerSet : _userStickers) userStickers.add(stickerSet);

        //update the currently selected sticker set so it is the first sticker set
        if (userStickers.size() > 0) currentlySelectedStickersSetId = userStickers.get(0).getId();
    }

    /**
     * The defaults are cached even when null, so the next setUserStickersWithMoreRecentAndDefaults
     * call fetches them again.
     */
    public void setUserStickersWithDefaultSets(List<StickerSet> _defaultStickers) {
        defaultStickers = _defaultStickers;
        if (_defaultStickers == null) return;
        //add recentStickers before the defaultStickers
        addRecentStickersSetToUserStickers();
        for (StickerSet stickerSet : _defaultStickers) userStickers.add(stickerSet);
    }

    //add recentStickers list at first position of userStickers if not already the case
    private void addRecentStickersSetToUserStickers() {
        // Returns unless recents is non-empty and the list is empty or starts with another set.
        // This keeps the recent set from being inserted twice at index 0.
        if (userStickers == null || recentStickers == null || recentStickers.getStickers().size() <= 0 ||
                !((userStickers.size() > 0 && !userStickers.get(0).getId().equals(RECENT_STICKERS_ID)) ||
                        userStickers.size() == 0))
            return;
        userStickers.add(0, recentStickers);
    }

    /**
     * Assigns a new list rather than clearing the old one, so existing references keep the old
     * contents.
     */
    public void resetStickersSets() {
        userStickers = Lists.newArrayList();
    }

    public StickerSet getRecentStickers() {
        // Rebuilt lazily after logout has set it to null.
        if (recentStickers == null) {
            initLastUsedStickers();
        }

        return recentStickers;
    }

    public void cancel() {
        mStickersApi.cancel();
    }

    //Get default sticker sets
    public void getDefaultStickerSetsGlobal(final Callback callback) {
        mStickersApi.getDefaultStickerSetsGlobal(
                new StickersListener(callback),
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onStickersError();
                    }
                });
    }

    public void getStickerSetsForCurrentUser(final Callback callback) {
        mStickersApi.getStickerSetsForCurrentUser(
                new StickersListener(callback),
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onStickersError();
                    }
                });
    }

    public void addStickerSet(final String stickerSetId) {

        mStickersApi.putStickerSet(stickerSetId,
                new RhetoricalZeeRequest.RhetoricalListener() {
                    @Override
                    public void onResponse() {
                        BeldetroApplication.getInstance().downloadStickers();
                        mBus.post(new StickersSetAddedEvent(stickerSetId));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(LOG_TAG, "addStickerSet : ERROR : " + error.toString());
                    }
                });
    }

    public void addStickerToRecentStickers(Sticker sticker) {
        // Picking from the recent tab itself leaves the order unchanged.
        if (  currentlySelectedStickersSetId != null && currentlySelectedStickersSetId.equals(RECENT_STICKERS_ID) ) {
            //if we are in the recent sticker set, we don't re-add it to recent (cause it would shift everything)
            return;
        }
        List<Sticker> stickers = getRecentStickers().getStickers();

        //get potential sticker already in list and its index
        Sticker stickerToRemove = null;
        // Ends at the index of the match, or at stickers.size() when nothing matches.
        int index = 0;
        for (Sticker recentSticker : stickers) {
            if (recentSticker.getId().equals(sticker.getId())) {
                stickerToRemove = recentSticker;
                break;
            }
            index++;
        }

        //Notify, if we create new sticker or we change its position
        Boolean stickerIsNewOrHasNewPosition = (stickerToRemove == null ||
                ((stickerToRemove != null && stickers.size() > 0 && index != 0)));

        //replace old sticker from position in list
        if (stickerToRemove != null) stickers.remove(stickerToRemove);

        //add new sticker at first position
        stickers.add(0, sticker);

        //cut list to keep only up to MAX_RECENTS_STICKERS stickers
        stickers = stickers.subList(0, (stickers.size() > MAX_RECENTS_STICKERS) ? MAX_RECENTS_STICKERS : stickers.size());

        //set list of stickers on stickersSet object
        if (userStickers.size() > 0) {
            //If userStickers does not contains a stickerSet with id recent-stickers, we add one
            if (!userStickers.get(0).getId().equals(RECENT_STICKERS_ID)) {
                // When the first set isn't recents, the recent set is inserted and announced as a
                // newly added set rather than as an update.
                userStickers.add(0, recentStickers);
                mBus.post(new StickersSetAddedEvent(RECENT_STICKERS_ID));
            } else {
                //else we add a sticker to recent, so do not recreate recentStickers, update existed
                recentStickers.setStickersList(stickers);
                if (stickerIsNewOrHasNewPosition) { //recreate all recent
                    mBus.post(new StickerAddedToRecentStickers(sticker.getId()));
                }
            }
        }
        Log.w(LOG_TAG, "addStickerToRecentStickers: " + stickers.size() + " recent stickers size: "+ recentStickers.getStickers().size() );

        //save changes in prefs
        mAppPreferences.saveRecentlyUsedStickers(stickers);
    }

    /**
     * Recents are pruned locally before the DELETE is sent, so they stay pruned even if the
     * request fails. Errors are ignored.
     */
    public void removeStickerSet(final String stickerSetId) {
        Log.i(LOG_TAG, "removeStickerSet: " + stickerSetId);
        removeStickersFromRecentByStickerSetId(stickerSetId);
        mStickersApi.deleteStickerSet(stickerSetId,
                new RhetoricalZeeRequest.RhetoricalListener() {
                    @Override
                    public void onResponse() {
                        BeldetroApplication.get(ToastManager.class).removeStickerSetToUser();
                        BeldetroApplication.getInstance().downloadStickers();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
    }

    private void removeStickersFromRecentByStickerSetId(String stickerSetID) {

        // Recents being null or empty means there is nothing to prune, and nothing is saved.
        if (recentStickers == null || recentStickers.getStickers() == null || recentStickers.getStickers().size() <= 0)
            return; //recentStickers is empty

        //first we have to find the corresponding stickersSet
        StickerSet removedStickerSet = null;
        Iterator<StickerSet> stickerSetIterator = userStickers.iterator();
        // There is no break, so when several sets share the id, the last one wins.
        while (stickerSetIterator.hasNext()) {
            StickerSet stickerSet = stickerSetIterator.next();
            if (stickerSet.getId().equals(stickerSetID)) {
                removedStickerSet = stickerSet;
            }
        }

        if (removedStickerSet != null) {
            //we find possible stickers in recents to delete matching stickerSet
            List<Sticker> stickersToRemove = removedStickerSet.getStickers();
            Iterator<Sticker> stickerIterator = stickersToRemove.iterator();
            while (stickerIterator.hasNext()) {
                Sticker sticker = stickerIterator.next();
                //we test in the recentStickers list to remove sticker if it exists
                boolean removed = recentStickers.getStickers().remove(sticker);
                Log.i(LOG_TAG, "remove sticker " + sticker.getName() + " from recents: " + removed);
            }
        }
        // The pruned recents are saved whenever recents were non-empty, whether or not a set matched.
        mAppPreferences.saveRecentlyUsedStickers(recentStickers.getStickers());
    }

    /**
     * Returns the first match in set order, so a sticker held both in recents and in its own set
     * is found in whichever set comes first.
     */
    public Sticker getStickerFromID(String stickerId) {

        if (userStickers != null) {
            for (StickerSet stickerSet : userStickers) {
                for (Sticker sticker : stickerSet.getStickers()) {
                    if (sticker.getId().equals(stickerId)) return sticker;
                }
            }
            return null;
        } else {
            Log.e(LOG_TAG, "getStickerFromID: userStickers is null.");
            return null;
        }
    }

    @Override
    public String toString() {

        String stickersSetDebug = "stickersSets:";
        for (StickerSet stickerSet : userStickers) {
            stickersSetDebug += "\nstickerSet: " + stickerSet.getName() + " contains " + stickerSet.getStickers().size() + " stickers: ";
            for (Sticker sticker : stickerSet.getStickers()) {
                stickersSetDebug += sticker.getName() + ", ";
            }
        }

        return stickersSetDebug;
    }

    public boolean isStickerSetInUserProfile(String stickerSetID) {

        if (userStickers == null || userStickers.size() <= 0) return false;

        for (StickerSet stickerSet : userStickers) {
            if (stickerSet.getId().equals(stickerSetID)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Turns a null parsed response into onStickersError, so onStickersLoaded never receives null.
     */
    private class StickersListener implements Response.Listener<StickersResponse> {

        private final Callback mCallback;

        private StickersListener(Callback callback) {
            mCallback = callback;
        }

        @Override
        public void onResponse(StickersResponse response) {
            if (response == null) {
                mCallback.onStickersError();
            } else {
                mCallback.onStickersLoaded(response);
            }
        }
    }

    /**
     * Each request ends in exactly one of these calls: onStickersLoaded on success,
     * onStickersError on a null response or a Volley error.
     */
    public static interface Callback {

        void onStickersLoaded(StickersResponse response);

        void onStickersError();
    }
}
