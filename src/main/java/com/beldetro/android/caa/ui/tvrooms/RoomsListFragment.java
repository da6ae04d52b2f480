package com.beldetro.android.caa.ui.tvrooms;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.tvrooms.controllers.OnFirstDownloadCompletedListener;
import com.beldetro.android.caa.tvrooms.controllers.TvREndpoint;
import com.beldetro.android.caa.tvrooms.controllers.TvRoomsRoomListDownloadManager;
import com.beldetro.android.caa.tvrooms.models.data.TvRoomsRoom;
import com.beldetro.android.caa.ui.shared.PageIndicator;
import com.beldetro.android.caa.ui.shared.ZeeFragmentBase;
import com.beldetro.android.caa.utils.collections.Lists;

import java.util.EnumMap;
import java.util.List;

/**
 * Fragment used by the activities which list rooms
 */
public class RoomsListFragment extends ZeeFragmentBase implements OnFirstDownloadCompletedListener {
    public static final String EXTRA_LAUNCH_TYPE = "launch_type";
    public static final String EXTRA_BRAND_ID = "brand_id";
    public static final String EXTRA_MASTER_BRAND_ID = "master_brand_id";
    public static final String EXTRA_BRAND_TITLE = "brand_title";
    public static final String EXTRA_BROADCAST_EVENT_ID = "broadcast_event_id";

    private EnumMap<TvRoomListType, TvRoomsRoomListDownloadManager> mRoomListDownloadManagers;
    private TvRoomsAdapter mAdapter;
    private ListView mListView;
    private PageIndicator mPageIndicatorRooms;
    private TvRoomListType mCurrentTypePosition;
    private View mLoadingView;
    private View mGetARoomView;


    private View mFragmentView;
    private RoomsListActivity.IntentBuilder.LaunchType mLaunchType;
    private String mBrandId;
    private String mMasterBrandId;
    private String mBrandTitle;
    private String mBroadcastEventId;

    /**
     * Initialize all the view required by this Fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and all fields are set up only on the first call. Later calls reuse the same
        // view, so the selected list type and the download managers survive when the view is
        // recreated.
        if (mFragmentView == null) {
            setHasOptionsMenu(true);
            mFragmentView = inflater.inflate(R.layout.tvrooms_rooms_list_fragment, container, false);
            Bundle args = getArguments();
            // The arguments must be present and carry a launch type. Everything below dereferences
            // mLaunchType.
            mLaunchType = (RoomsListActivity.IntentBuilder.LaunchType) args.getSerializable(EXTRA_LAUNCH_TYPE);
            mBrandId = args.getString(EXTRA_BRAND_ID);
            mMasterBrandId = args.getString(EXTRA_MASTER_BRAND_ID);
            mBrandTitle = args.getString(EXTRA_BRAND_TITLE);
            mBroadcastEventId = args.getString(EXTRA_BROADCAST_EVENT_ID);
            if(!TextUtils.isEmpty(mBrandTitle)){
                setTitle(mBrandTitle);
                setSubtitle(R.string.rooms_list_subtitle);
            }
            initViews();

            //At this point we are sure the argument has been set correctly
            mCurrentTypePosition = mLaunchType.getTvRoomListTypes()[0];
            // This must run after mLaunchType and mCurrentTypePosition are set and before the
            // adapter is built, because the adapter takes the manager for the current type.
            initRoomListDownloadManagers();
            if (mLaunchType.isDropdownRequired()) {
                initRoomsSpinner();

            }else{
                mFragmentView.findViewById(R.id.header).setVisibility(View.GONE);
            }
            // One adapter serves every list type. Switching type swaps the manager inside this
            // adapter rather than replacing it.
            mAdapter = new TvRoomsAdapter(mActivity, mRoomListDownloadManagers.get(mCurrentTypePosition));
            mListView.setAdapter(mAdapter);
            resetEmptyViewContentVisibility();
            //noinspection ConstantConditions
            mRoomListDownloadManagers.get(mCurrentTypePosition).onResume();
        } else {
            /*if the view has already been created before, simply remove it from its parent, if any,
             * to allow it to be re-displayed here. Will be added as soon as the
             * view gets created.
             */
            if (mFragmentView.getParent() != null)
                ((ViewManager) mFragmentView.getParent()).removeView(mFragmentView);
        }
        return mFragmentView;
    }

    /**
     * Creates contextual menu
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The create-room item is added only while this fragment is visible.
        if (isVisible()) {
            inflater.inflate(R.menu.room_list, menu);
        }
    }

    /**
     * Listen to contextual menu clicks
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final boolean result;
        switch (item.getItemId()) {
            case R.id.create_room:
                TvRoomsEditorActivity.start(mActivity, mBrandId, mBrandTitle);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Refresh the data again when the Fragment is resumed
     */
    @Override
    public void onResume() {
        super.onResume();
        // This relies on onCreateView having built the managers already. Unlike onPause, there is
        // no null check here.
        mRoomListDownloadManagers.get(mCurrentTypePosition).onResume();
    }

    /**
     * Stop monitoring download events when the Fragment is paused
     */
    @Override
    public void onPause() {
        // onPause can run when the managers were never built, so both the map and the key are
        // checked.
        if (mRoomListDownloadManagers != null && mRoomListDownloadManagers.containsKey(mCurrentTypePosition)) {
            mRoomListDownloadManagers.get(mCurrentTypePosition).onPause();
        }
        super.onPause();
    }

    /**
     * Initialize the views of this Fragment
     */
    private void initViews() {
        mListView = (ListView) mFragmentView.findViewById(R.id.tvrooms_main_listview);
        mListView.setEmptyView(mFragmentView.findViewById(R.id.tvrooms_rooms_list_emptyview));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClicked(position);
            }
        });
        //Add spacers for the listview
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        // The header spacer exists only on single-column layouts. onListItemClicked subtracts the
        // header count, so adding or removing headers shifts click positions.
        if (getResources().getInteger(R.integer.displayed_columns) == 1) {
            //Added to have an extra spacer on single column layouts
            mListView.addHeaderView(inflater.inflate(R.layout.main_list_header_footer_spacer, null), null, false);
        }
        mListView.addFooterView(inflater.inflate(R.layout.main_list_header_footer_spacer, null), null, false);

        mLoadingView = mFragmentView.findViewById(R.id.loading_spinner);
        mGetARoomView = mFragmentView.findViewById(R.id.tvrooms_rooms_list_getroom);

        mPageIndicatorRooms = (PageIndicator) mFragmentView.findViewById(R.id.pageindicator);
    }

    /**
     * Both child views sit inside the list's empty view, so they show only when the list is empty.
     * The spinner shows until the current manager's first download ends, and the "get a room" view
     * shows after that.
     */
    private void resetEmptyViewContentVisibility() {
        final TvRoomsRoomListDownloadManager mRoomListDownloadManager = mRoomListDownloadManagers.get(mCurrentTypePosition);
        if (mRoomListDownloadManager.isFirstDownloadeCompleted()) {
            //We are sure we are in the right tab, so we can change the Visibility of emptyView content
            mLoadingView.setVisibility(View.GONE);
            mGetARoomView.setVisibility(View.VISIBLE);
        } else {
            mLoadingView.setVisibility(View.VISIBLE);
            mGetARoomView.setVisibility(View.GONE);
            //Set the listener as we are waiting for the first download to find out if we've got no data
            mRoomListDownloadManager.setOnFirstDownloadCompletedListener(this);
        }
    }

    /**
     * Notify emptyView content can be shown
     */
    @Override
    public void onFirstDownloadCompleted() {
        // This re-checks whichever type is current now, which may not be the manager that fired.
        resetEmptyViewContentVisibility();
    }

    /**
     * Initializes the page indicator used to switch between the available room list types
     */
    private void initRoomsSpinner() {
        // Labels follow the order of getTvRoomListTypes(), so a page position is also an index
        // into that array.
        List<String> roomPages = Lists.newArrayList();
        for (TvRoomListType tvRoomListType : mLaunchType.getTvRoomListTypes()) {
            roomPages.add(getString(tvRoomListType.getLabelResId()));
        }
        if (!roomPages.isEmpty() && mPageIndicatorRooms != null) {
            mPageIndicatorRooms.initialize(roomPages, new PageIndicator.OptionSelectedListener() {
                @Override
                public void onOptionSelected(int position) {
                    // position indexes the same array the labels were built from.
                    setRoomList(mLaunchType.getTvRoomListTypes()[position]);
                    mPageIndicatorRooms.setCurrentPage(position);
                }
            });
            mPageIndicatorRooms.setCurrentPage(0);
        }
    }

    /**
     * Method which manages each switch between the room list types
     *
     * @param newRoomListType Type of requested room list
     */
    private void setRoomList(TvRoomListType newRoomListType) {
        // Reselecting the type that is already shown does nothing.
        if (newRoomListType != mCurrentTypePosition) {
            // The old manager is paused and detached from the adapter before switching, so it
            // stops pushing updates into the shared adapter.
            final TvRoomsRoomListDownloadManager oldCurrentRoomListDownloadManager = mRoomListDownloadManagers.get(mCurrentTypePosition);
            //Pause the downloadManager not needed anymore
            //noinspection ConstantConditions
            oldCurrentRoomListDownloadManager.onPause();
            //Detach the adapter from the downloadManager not needed anymore
            oldCurrentRoomListDownloadManager.setAdapter(null);
            //Keep the current position updated
            mCurrentTypePosition = newRoomListType;
            //Retrieve the new downloadManager
            final TvRoomsRoomListDownloadManager newCurrentRoomListDownloadManager = mRoomListDownloadManagers.get(mCurrentTypePosition);
            //Set the new downloadManager for the existing adapter
            mAdapter.swapRoomListDownloadManager(newCurrentRoomListDownloadManager, false);
            // This runs after the swap so the empty-view state reflects the new manager.
            resetEmptyViewContentVisibility();
            //Resume the downloadManager
            //noinspection ConstantConditions
            newCurrentRoomListDownloadManager.onResume();
        }
    }

    /**
     * Initialized all downloadManagers for all available roomListTypes
     */
    private void initRoomListDownloadManagers() {
        //Initialize the representation of all the Room List
        mRoomListDownloadManagers = new EnumMap<TvRoomListType, TvRoomsRoomListDownloadManager>(TvRoomListType.class);

        //Download managers for available types of Room List
        for (TvRoomListType tvRoomListType : mLaunchType.getTvRoomListTypes()) {
            // There is one manager per type offered by this launch type. A get for any other type
            // returns null.
            mRoomListDownloadManagers.put(tvRoomListType, new TvRoomsRoomListDownloadManager(tvRoomListType.getTvREndpointType(), mBrandId, mMasterBrandId));
        }

    }

    /**
     * Launch the room
     */
    private void onListItemClicked(int position) {
        int headerCount = mListView.getHeaderViewsCount();
        // position counts header views, so they are subtracted to get the adapter index. For
        // example, on a single-column layout with one spacer header, list position 1 becomes
        // adapter index 0. Headers and footers are added as not selectable.
        int adapterPosition = position - headerCount;
        final TvRoomsRoom room = (TvRoomsRoom) mAdapter.getItem(adapterPosition);
        Intent launchIntent = new TvRoomsRoomActivity.IntentBuilder(mActivity, room, TvRoomsRoomActivity.Ref.TV_ROOMS)
                .setRoomTitle(room.getName())
                .setBroadcastEventId(mBroadcastEventId)
                .getIntent();
        TvRoomsRoomActivity.conditionallyLaunchRoom(mActivity, room, launchIntent);
    }

    /**
     * Callback when the user creates a new tv room
     *
     * @param v The clicked view
     */
    public void onCreateTvRoomButtonClicked(View v) {
        TvRoomsEditorActivity.start(v.getContext(), mBrandId, mBrandTitle);
    }

    /**
     * TOP and CURATED share the same label resource.
     */
    public enum TvRoomListType {
        TOP(TvREndpoint.TvREndpointType.HOT_ROOMS_GET, R.string.tvrooms_filtertitles_toprooms),
        CURATED(TvREndpoint.TvREndpointType.CURATED_ROOMS_GET, R.string.tvrooms_filtertitles_toprooms),
        ALL(TvREndpoint.TvREndpointType.ALL_ROOMS_FOR_BRAND_GET, R.string.tvrooms_filtertitles_allrooms),
        MY(TvREndpoint.TvREndpointType.MY_ROOMS_GET, R.string.tvrooms_filtertitles_myrooms);

        private TvREndpoint.TvREndpointType mEndpointType;
        private int mLabelResId;

        private TvRoomListType(TvREndpoint.TvREndpointType tvREndpointType, int labelResId) {
            mEndpointType = tvREndpointType;
            mLabelResId = labelResId;
        }

        public TvREndpoint.TvREndpointType getTvREndpointType() {
            return mEndpointType;
        }

        public int getLabelResId() {
            return mLabelResId;
        }

    }
}
