/*
 * Shows the TV rooms of one brand. onCreateView builds the list and adapter and reads the brand
 * id, brand title and feed id from the arguments. onViewCreated relies on those fields to request
 * the rooms from EntityManager and to log a page view. The callback fills the adapter, or fades in
 * the empty-state view when there are no rooms. Tapping a row opens that room, and the create
 * entry opens the editor; that entry is in the menu only when a brand id is known.
 */
package com.beldetro.android.caa.entity.ui.tvrooms;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.entity.EntityManager;
import com.beldetro.android.caa.entity.json.BrandTvRoomsResponse;
import com.beldetro.android.caa.tvrooms.models.data.TvRoomsRoom;
import com.beldetro.android.caa.ui.shared.AnimationUtils;
import com.beldetro.android.caa.ui.shared.ZeeFragmentBase;
import com.beldetro.android.caa.ui.tvrooms.TvRoomsEditorActivity;
import com.beldetro.android.caa.ui.tvrooms.TvRoomsRoomActivity;

import java.util.List;

public class EntityTvRoomsFragment extends ZeeFragmentBase {

    private EntityTvRoomsAdapter mAdapter;
    private String mBrandId;
    private String mBrandName;
    private String mFeedId;
    /**
     * This is the empty-state view. The callback only fades it in; nothing here hides it again.
     */
    private View mEmptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        setSubtitle(R.string.tv_rooms);

        final View root = inflater.inflate(R.layout.entity_tvrooms_fragment, container, false);

        final ListView roomsList = (ListView) root.findViewById(R.id.tvrooms_rooms_list);
        mAdapter = new EntityTvRoomsAdapter(mActivity);
        roomsList.setAdapter(mAdapter);

        // With no arguments all three ids stay null, which turns off loading, page tracking and
        // the create menu, and no title is set.
        final Bundle args = getArguments();
        if (args != null) {
            mBrandId = args.getString(EntityTvRoomsActivity.INTENT_EXTRA_BRAND_ID);
            mBrandName = args.getString(EntityTvRoomsActivity.INTENT_EXTRA_BRAND_TITLE);
            mFeedId = args.getString(EntityTvRoomsActivity.INTENT_EXTRA_FEED_ID);
            setTitle(mBrandName);
        }

        roomsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final TvRoomsRoom item = mAdapter.getItem(position);
                Intent intent = new TvRoomsRoomActivity.IntentBuilder(mActivity, item, TvRoomsRoomActivity.Ref.FEED)
                        .setRoomTitle(item.getName()).getIntent();
                TvRoomsRoomActivity.conditionallyLaunchRoom(mActivity, item, intent);
            }
        });

        mEmptyView = root.findViewById(R.id.tvrooms_rooms_list_getroom);

        // Without this call onCreateOptionsMenu is never invoked, so the create-room entry could
        // not appear.
        setHasOptionsMenu(true);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // onCreateView has already run by this point, so mBrandId holds its final value. The
        // request is made only for a known brand.
        if (mBrandId != null) {
            BeldetroApplication.get(EntityManager.class).getTvRooms(mBrandId, mCallback);
        }

        if (mFeedId != null) {
            trackPageView(mFeedId);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (mBrandId != null) {
            inflater.inflate(R.menu.room_list, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // ret stays true only for create_room, which marks it handled. Every other item goes to
        // the superclass, and its result is used.
        boolean ret = true;

        switch (item.getItemId()) {
        case R.id.create_room:
            TvRoomsEditorActivity.start(mActivity, mBrandId, mBrandName);
            break;
        default:
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    /**
     * onDataError is empty, so on failure the list stays empty and the empty-state view stays
     * hidden.
     */
    private final EntityManager.Callback<BrandTvRoomsResponse> mCallback = new EntityManager.Callback<BrandTvRoomsResponse>() {
        @Override
        public void onDataLoaded(BrandTvRoomsResponse data) {
            List<TvRoomsRoom> tvRooms = data.getTvRooms();
            // A null list and an empty list both count as no rooms. In that case the adapter keeps
            // whatever rows it already had.
            if (tvRooms != null && !tvRooms.isEmpty()) {
                mAdapter.setTvRooms(tvRooms);
            } else {
                AnimationUtils.animateFadeInOrOut(mEmptyView, true);
            }
        }
        @Override
        public void onDataError() {
        }
    };

    /**
     * The two placeholders are filled in turn. For a feed id of 42 the tracked path is
     * /feed/42/tvrooms.
     */
    private void trackPageView(String feedId) {
        final String pageView = "/feed/:feed_id/:section_name"
                .replace( ":feed_id", feedId )
                .replace( ":section_name", "tvrooms" );
        mEasyTracker.trackPageView(pageView);
    }
}
