/*
 * Abstract infinite-scroll adapter for TV rooms, where subclasses supply the endpoint and the
 * room-activity ref. It builds GET requests, optionally paged with a from= marker. Each response
 * is merged into mItems by room id: newer rooms are put in front and historic pages are added at
 * the end. Fetches start when the placeholder row past the last item is drawn. While at least one
 * data-set observer is registered, a handler poll also fetches the latest rooms every five
 * minutes, but only while the app is in the foreground.
 */
package com.beldetro.android.caa.ui.profile.detail.rooms;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.home.HomeListInfiniteAdapter;
import com.beldetro.android.caa.tvrooms.controllers.TvREndpoint;
import com.beldetro.android.caa.tvrooms.models.data.TvRoomsRoom;
import com.beldetro.android.caa.tvrooms.models.data.TvRoomsRoomListResponse;
import com.beldetro.android.caa.ui.tvrooms.TvRoomsRoomActivity;
import com.beldetro.android.caa.ui.tvrooms.TvRoomsRoomsListItemViewHolder;
import com.beldetro.android.caa.utils.comms.GsonZeeRequest;

import java.util.LinkedList;
import java.util.List;

import com.android.volley.Request;
import com.android.volley.Response;

import misc.Utils;

@SuppressWarnings("ConstantConditions")
public abstract class TvRoomsHomeListAdapter extends HomeListInfiniteAdapter<TvRoomsRoom, TvRoomsRoomListResponse> implements Response.Listener<TvRoomsRoomListResponse> {
    private static final String TAG = TvRoomsHomeListAdapter.class.getSimpleName();

    /**
     * Milliseconds, the unit postDelayed expects.
     */
    private static final int POLLING_TIME = 300000; // 5 minutes

    private final FragmentActivity mActivity;
    /**
     * A no-argument Handler binds to the looper of the thread that creates the adapter, so polls
     * run on that thread.
     */
    private Handler handler = new Handler();
    // fetch latest rooms every 5 minutes
    private Runnable fetchUpdates = new Runnable() {
        @Override
        public void run() {
            // Removes any queued copy of itself first, so at most one poll is pending at a time.
            handler.removeCallbacks(this);
            // While the app is in the background the fetch is skipped, but the next poll is still
            // scheduled.
            if (BeldetroApplication.getInstance().isRunningInForeground()) {
                fetchLatestItems();
            }

            // The chain ends once no observers remain.
            if (numObservers > 0) {
                handler.postDelayed(this, POLLING_TIME);
            }
        }
    };
    /**
     * Count of registered data-set observers. Going from 0 to 1 starts polling, and dropping to 0
     * or below stops it.
     */
    private int numObservers;

    public TvRoomsHomeListAdapter(final FragmentActivity activity) {
        super(activity);
        mActivity = activity;
    }

    @Override
    protected GsonZeeRequest<TvRoomsRoomListResponse> getGsonZeeRequest(final boolean historic) {
        String url = null;
        final TvREndpoint endpoint = getEndpoint();
        try {
            // An IllegalAccessError from getUrl is swallowed and leaves url null, so no request is
            // built.
            url = endpoint.getUrl();
        } catch (final IllegalAccessError iae) {
            //nop
        }

        if (url == null) {
            return null;
        }

        // In case this is a request for historic items, make sure there's a marker
        if (historic && !TextUtils.isEmpty(mHistoricMarker)) {
            url = Utils.appendUrlParams(url, "from=" + mHistoricMarker);
        }

        // Set loading
        if (this.getCount() == 0 && mListView != null) {
            mListView.setLoadingOverlay();
        }

        return new GsonZeeRequest<TvRoomsRoomListResponse>(TAG, Request.Priority.IMMEDIATE, Request.Method.GET, url, TvRoomsRoomListResponse.class, this, this);
    }

    @Override
    public void onResponse(final TvRoomsRoomListResponse response) {
        // remove progress indicator
        super.onRequestFinished();

        // Bail if this is not a valid response
        if (response == null) {
            notifyDataSetChanged();
        } else {
            // Update the historic marker only if it is:
            // 1) the first (latest) request
            // 2) the response to an explicit request for historic items
            if (mHistoricMarker == null || isExpectingHistoric()) {
                mHistoricMarker = response.getMarker();
                mIsBottomOfListReached = !response.hasMore();
            }

            // Ensure that the list does not contain duplicates
            final List<TvRoomsRoom> newRoomsResponse = response.getRooms();
            // Rooms already in mItems with the same id as an incoming room are removed, so the
            // incoming copy replaces them.
            removeDuplicates(newRoomsResponse);

            // Historic pages go at the end, while latest rooms go in front of the existing items.
            // Example: mItems [A,B] and response [C,A]; removing duplicates leaves [B], so a
            // latest-items response gives [C,A,B].
            if (isExpectingHistoric()) {
                mItems.addAll(newRoomsResponse);
            } else {
                final LinkedList<TvRoomsRoom> newRoomsList = new LinkedList<TvRoomsRoom>();
                newRoomsList.addAll(newRoomsResponse);
                newRoomsList.addAll(mItems);

                mItems = newRoomsList;
            }

            // Trigger data set changed operation
            notifyDataSetChanged();
        }
    }

    private void removeDuplicates(final List<TvRoomsRoom> newRooms) {
        // Loops over a copy so that removing from mItems does not disturb the iteration. The break
        // removes only the first match for each incoming room. getRoomId must be non-null on
        // incoming rooms, since equals is called on it.
        final List<TvRoomsRoom> oldRooms = new LinkedList<TvRoomsRoom>(mItems);
        for (final TvRoomsRoom newRoom : newRooms) {
            for (final TvRoomsRoom oldRoom : oldRooms) {
                if (newRoom.getRoomId().equals(oldRoom.getRoomId())) {
                    mItems.remove(oldRoom);
                    break;
                }
            }
        }
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final View mPlaceholderView;

        // If this is to be the placeholder view...
        if (position >= mItems.size()) {
            if (mItems.size() == 0) {
                fetchLatestItems();
            } else {
                fetchHistoricItems();
            }

            mPlaceholderView = this.mPlaceholderView;
        } else {

            // If the passed view is invalid, create a new one
            if (convertView == null || convertView.getTag() == null) {
                convertView = createView();
            }

            final TvRoomsRoom room = mItems.get(position);
            @SuppressWarnings("unchecked")
            final TvRoomsRoomsListItemViewHolder<TvRoomsRoom> roomViewHolder = (TvRoomsRoomsListItemViewHolder<TvRoomsRoom>) convertView.getTag();
            roomViewHolder.setRoom(room);
            // A new listener is set on each bind so a recycled view opens the room it now shows,
            // not the one it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The ref comes from the subclass through getRefForTvRoomActivity.
                    final Intent intent = new TvRoomsRoomActivity.IntentBuilder(mActivity, room, getRefForTvRoomActivity())
                            .setRoomTitle(room.getName())
                            .getIntent();
                    TvRoomsRoomActivity.conditionallyLaunchRoom(mActivity, room, intent);
                }
            });
            mPlaceholderView = convertView;
        }

        return mPlaceholderView;
    }

    protected Context getContext() {
        return mActivity;
    }

    protected View createView() {
        final LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.tvrooms_rooms_list_item, null);

        // Set something in the item's tag so that it can be returned as a valid cached view when scrolling a list view
        final TvRoomsRoomsListItemViewHolder<TvRoomsRoom> roomViewHolder = new TvRoomsRoomsListItemViewHolder<TvRoomsRoom>(view);
        view.setTag(roomViewHolder);

        return view;
    }

    @Override
    public void registerDataSetObserver(final DataSetObserver observer) {
        super.registerDataSetObserver(observer);
        numObservers++;
        if (numObservers == 1) {
            handler.postDelayed(fetchUpdates, POLLING_TIME);
        }
    }

    @Override
    public void unregisterDataSetObserver(final DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
        numObservers--;
        if (numObservers <= 0) {
            handler.removeCallbacks(fetchUpdates);
        }
    }

    /**
     * Cancels the queued poll without changing numObservers. A later registration then restarts
     * polling only if the count goes from 0 to 1.
     */
    public void destroy() {
        handler.removeCallbacks(fetchUpdates);
    }

    /**
     * Subclasses supply the rooms endpoint. If getUrl throws IllegalAccessError, it is treated as
     * having no URL.
     */
    protected abstract TvREndpoint getEndpoint();

    /**
     * Package-private hook for the ref given to the room activity's intent builder when a row is
     * tapped.
     */
    abstract TvRoomsRoomActivity.Ref getRefForTvRoomActivity();
}
