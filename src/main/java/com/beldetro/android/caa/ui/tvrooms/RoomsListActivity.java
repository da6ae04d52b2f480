/*
 * Hosts RoomsListFragment and passes its launch settings through intent extras built by
 * IntentBuilder. The builder chooses a LaunchType from which constructor is used, TV_PICKS without
 * a brand and SHOW_PAGE with one, and each launch type lists the room lists the fragment offers.
 * The create-room handler reads the brand id and title back from the launching intent to seed the
 * editor.
 */
package com.beldetro.android.caa.ui.tvrooms;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.beldetro.android.caa.ui.shared.ContainerActivity;

public class RoomsListActivity extends ContainerActivity<RoomsListFragment> {

    public static final String EXTRA_LAUNCH_TYPE = "launch_type";
    public static final String EXTRA_BRAND_ID = "brand_id";
    public static final String EXTRA_MASTER_BRAND_ID = "master_brand_id";
    public static final String EXTRA_BRAND_TITLE = "brand_title";
    public static final String EXTRA_BROADCAST_EVENT_ID = "broadcast_event_id";

    @Override
    protected Class<RoomsListFragment> getFragmentClass() {
        return RoomsListFragment.class;
    }

    public void onCreateTvRoomButtonClicked(View view) {
        Intent intent = getIntent();
        // Both values may be null, since a TV_PICKS launch sets no brand and the title is only
        // added when set.
        String showId = intent.getStringExtra(EXTRA_BRAND_ID);
        String showTitle = intent.getStringExtra(EXTRA_BRAND_TITLE);
        TvRoomsEditorActivity.start(this, showId, showTitle);
    }

    @Override
    protected void trackPageView() {
        super.trackPageView();
        // Adds the fixed rooms path after the base class's own page tracking.
        String path = "/rooms";
        mEasyTracker.trackPageView(path);
    }

    public static class IntentBuilder {

        private final Context mContext;
        private final LaunchType mLaunchType;
        private String mBrandId;
        private String mMasterBrandId;
        private String mBrandTitle;
        private String mBroadcastEventId;

        /**
         * Each constant fixes which room list types are offered, in order.
         */
        public enum LaunchType {
            TV_PICKS(RoomsListFragment.TvRoomListType.TOP,
                    RoomsListFragment.TvRoomListType.MY),
            SHOW_PAGE(RoomsListFragment.TvRoomListType.CURATED,
                    RoomsListFragment.TvRoomListType.ALL,
                    RoomsListFragment.TvRoomListType.MY),
            PROFILE(RoomsListFragment.TvRoomListType.MY);

            private RoomsListFragment.TvRoomListType[] mTvRoomListTypes;

            LaunchType(RoomsListFragment.TvRoomListType... tvRoomListType) {
                mTvRoomListTypes = tvRoomListType;
            }

            public RoomsListFragment.TvRoomListType[] getTvRoomListTypes() {
                return mTvRoomListTypes;
            }

            /**
             * TV_PICKS with two types and SHOW_PAGE with three need the dropdown; PROFILE with one
             * does not.
             */
            public boolean isDropdownRequired() {
                return mTvRoomListTypes.length > 1;
            }
        }

        public IntentBuilder(Context context) {
            mContext = context;
            mLaunchType = LaunchType.TV_PICKS;
        }

        public IntentBuilder(Context context, String brandId, String masterBrandId) {
            mContext = context;
            mBrandId = brandId;
            mMasterBrandId = masterBrandId;
            mLaunchType = LaunchType.SHOW_PAGE;
        }

        public IntentBuilder setBroadcastEventId(String broadcastEventId) {
            mBroadcastEventId = broadcastEventId;
            return this;
        }

        public IntentBuilder setBrandTitle(String title) {
            mBrandTitle = title;
            return  this;
        }

        public Intent getIntent() {
            Intent intent = new Intent(mContext, RoomsListActivity.class);
            // The enum travels as a Serializable extra.
            intent.putExtra(EXTRA_LAUNCH_TYPE, mLaunchType);
            // Brand ids are written even when null, while title and broadcast event id are only
            // added when set.
            intent.putExtra(EXTRA_BRAND_ID, mBrandId);
            intent.putExtra(EXTRA_MASTER_BRAND_ID, mMasterBrandId);

            if (mBrandTitle != null)
                intent.putExtra(EXTRA_BRAND_TITLE, mBrandTitle);

            if (mBroadcastEventId != null)
                intent.putExtra(EXTRA_BROADCAST_EVENT_ID, mBroadcastEventId);

            return intent;
        }

        public void startActivity() {
            mContext.startActivity(getIntent());
        }
    }
}
