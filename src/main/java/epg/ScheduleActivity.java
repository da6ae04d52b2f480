/*
 * Hosts the schedule screen. A builder packs the schedule type, titles, brand ids or a channel
 * service id, an optional feed id and optional ready-made search results into intent extras. The
 * activity then picks which schedule fragment to show from the type extra. ScheduleFragment reads
 * these same keys back from its arguments, so renaming a key here means renaming it on the reading
 * side too. The type travels as the enum constant's name and is parsed back with valueOf.
 */
package epg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.beldetro.android.caa.ui.shared.ContainerActivity;
import com.beldetro.android.caa.ui.tvrooms.TvRoomScheduleFragment;
import com.beldetro.android.caa.utils.collections.Lists;

import java.util.ArrayList;
import java.util.List;

public class ScheduleActivity extends ContainerActivity {

    public static final String INTENT_EXTRA_TITLE = "title";
    public static final String INTENT_EXTRA_SUBTITLE = "subtitle";
    public static final String INTENT_EXTRA_TYPE = "type";
    public static final String INTENT_EXTRA_BRAND_IDS = "brand_ids";
    public static final String INTENT_EXTRA_FEED_ID = "feedId";
    public static final String INTENT_EXTRA_CHANNEL_SERVICE_ID = "channel_service_id";
    public static final String INTENT_EXTRA_DONT_TOUCH_ACTION_BAR = "dont_touch_action_bar";
    public static final String INTENT_EXTRA_SEARCH_RESULTS = "search_results";

    public static class IntentBuilder {

        private final Context mContext;
        private ArrayList<String> mBrandIds;
        private ScheduleType mType;
        private EpgChannel mChannel;
        private String mTitle;
        private String mSubtitle;
        private boolean mDontTouchActionBar;
        private ArrayList<ScheduleSearchResult> mSearchResults;
        private String mFeedId;

        /**
         * Used for show or TV-room schedules over several brands; no channel is set, so no channel
         * service id extra is written.
         */
        public IntentBuilder(Context context, ScheduleType type, ArrayList<String> brandIds) {
            mContext = context;
            mType = type;
            mBrandIds = brandIds;
        }

        /**
         * Wraps the single brand id in a one-element list, so the extras use the same brand id
         * list key as the multi-brand constructor, and also records the feed id.
         */
        public IntentBuilder(Context context, ScheduleType type, String brandId, String feedId) {
            mContext = context;
            mType = type;
            mBrandIds = Lists.newArrayList(brandId);
            mFeedId = feedId;
        }

        /**
         * Channel schedules leave brand ids null, so getBundle writes the channel's service id in
         * place of a brand id list; ScheduleFragment starts a search when either key is present.
         */
        public IntentBuilder(Context context, EpgChannel channel) {
            mContext = context;
            mType = ScheduleType.CHANNEL;
            mChannel = channel;
        }

        public IntentBuilder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public IntentBuilder setSubtitle(String subtitle) {
            mSubtitle = subtitle;
            return this;
        }

        /**
         * @param searchResults Should be a cloned list!
         * @return This IntentBuilder
         */
        public IntentBuilder setSearchResults(List<ScheduleSearchResult> searchResults) {
            // An ArrayList is kept as the same instance, not copied, so later changes by the
            // caller reach the bundle. Other list types are copied into a new ArrayList because
            // putParcelableArrayList needs one. Null leaves any earlier value in place.
            if (searchResults instanceof ArrayList) {
                mSearchResults = (ArrayList<ScheduleSearchResult>) searchResults;
            }
            else if (searchResults != null){
                mSearchResults = Lists.newArrayList();
                mSearchResults.addAll(searchResults);
            }
            return this;
        }

        public IntentBuilder setDontTouchActionBar(boolean dontTouchActionBar) {
            mDontTouchActionBar = dontTouchActionBar;
            return this;
        }

        public Bundle getBundle() {
            Bundle extras = new Bundle();
            // Always written, unlike the optional extras below; mType must be non-null here. With
            // no toString override this is the constant's name, which getFragmentClass turns back
            // with valueOf.
            extras.putString(INTENT_EXTRA_TYPE, mType.toString());
            if (mTitle != null) {
                extras.putString(INTENT_EXTRA_TITLE, mTitle);
            }
            if (mSubtitle != null) {
                extras.putString(INTENT_EXTRA_SUBTITLE, mSubtitle);
            }
            if (mBrandIds != null) {
                extras.putStringArrayList(INTENT_EXTRA_BRAND_IDS, mBrandIds);
            }
            if (mChannel != null) {
                extras.putString(INTENT_EXTRA_CHANNEL_SERVICE_ID, mChannel.getServiceId());
            }
            if (mSearchResults != null) {
                extras.putParcelableArrayList(INTENT_EXTRA_SEARCH_RESULTS, mSearchResults);
            }
            if (mFeedId != null) {
                extras.putString(INTENT_EXTRA_FEED_ID, mFeedId);
            }
            extras.putBoolean(INTENT_EXTRA_DONT_TOUCH_ACTION_BAR, mDontTouchActionBar);
            return extras;
        }

        public void startActivity() {
            Intent intent = new Intent(mContext, ScheduleActivity.class);
            intent.putExtras(getBundle());
            mContext.startActivity(intent);
        }
    }

    public static enum ScheduleType {
        CHANNEL,
        SHOW,
        TV_ROOM
    }

    @Override
    protected Class getFragmentClass() {

        // Without a type extra the show schedule is used. A type string that is not an enum
        // constant name makes valueOf throw IllegalArgumentException.
        if (getIntent().hasExtra(INTENT_EXTRA_TYPE)) {
            ScheduleType type =  ScheduleType.valueOf(getIntent().getStringExtra(INTENT_EXTRA_TYPE));
            switch (type) {
                case SHOW:
                    return ShowScheduleFragment.class;
                case TV_ROOM:
                    return TvRoomScheduleFragment.class;
                case CHANNEL:
                    return ChannelScheduleFragment.class;
            }
        }

        return ShowScheduleFragment.class;
    }

}
