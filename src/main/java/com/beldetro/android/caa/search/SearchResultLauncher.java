/*
 * Opens the screen for a search result by resolving its entity type and id and dispatching on the
 * type. Feed items open the entity detail screen with the whole result, while TV rooms, user
 * profiles and channels open from the id alone. The feed and TV room screens are told that the
 * launch came from search.
 */
package com.beldetro.android.caa.search;

import android.content.Context;
import android.util.Pair;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.entity.ui.EntityMasterDetailActivity;
import com.beldetro.android.caa.search.json.SearchEntity;
import com.beldetro.android.caa.search.json.SearchResult;
import com.beldetro.android.caa.search.json.SearchResultsHelper;
import com.beldetro.android.caa.ui.profile.ProfileActivity;
import com.beldetro.android.caa.ui.tvrooms.TvRoomsRoomActivity;

import epg.Epg;
import epg.EpgChannel;
import epg.ScheduleActivity;

import tracking.easytracker.beldetro.GaLocation;

public class SearchResultLauncher {

    public static void launch(Context context, SearchResult searchResult) {
        Pair<String, SearchEntity.Type> searchEntity = SearchResultsHelper.getSearchEntity(searchResult);
        // A null entity, or a type without a case, launches nothing.
        if (searchEntity != null) {
            String id = searchEntity.first;
            switch (searchEntity.second) {
                case FEED:
                    launchFeedItem(context, searchResult);
                    break;
                case TV_ROOM:
                    launchTvRoom(context, id);
                    break;
                case USER:
                    launchProfile(context, id);
                    break;
                case CHANNEL:
                    launchChannel(context, id);
                    break;
            }
        }
    }

    private static void launchFeedItem(Context context, SearchResult searchResult) {
        // Gets the full result rather than an id, marked with the SEARCH location.
        EntityMasterDetailActivity.startActivity(context, searchResult, GaLocation.SEARCH);
    }

    private static void launchTvRoom(Context context, String id) {
        new TvRoomsRoomActivity.IntentBuilder(context, id, GaLocation.SEARCH).startActivity();
    }

    private static void launchProfile(Context context, String id) {
        ProfileActivity.startActivity(context, id);
    }

    private static void launchChannel(Context context, String id) {
        // Looks the channel up in the Epg by masterbrand id and uses its name as the title and its
        // LCN as the subtitle.
        EpgChannel channel = BeldetroApplication.get(Epg.class).getChannelByMasterbrandId(id);
        new ScheduleActivity.IntentBuilder(context, channel).setTitle(channel.getName()).setSubtitle(channel.getLCN()).startActivity();
    }

}
