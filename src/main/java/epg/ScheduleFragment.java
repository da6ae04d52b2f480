/*
 * Base for schedule lists. It builds the list and adapter and sets the title from its arguments.
 * It then either shows search results already passed in the arguments or starts a
 * subclass-supplied SearchTask whose callback fills the list. onPause cancels the task but keeps
 * the saved arguments; onResume restarts the search while those arguments are still set, and the
 * callback clears both once results arrive. While resumed it listens on the event bus for booking
 * changes and redraws rows so their booking buttons match.
 */
package epg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.squareup.otto.Subscribe;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.events.bookings.BookingsChangeEvent;
import com.beldetro.android.caa.ui.programme.ProgrammeActivity;
import com.beldetro.android.caa.ui.shared.ZeeFragmentBase;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public abstract class ScheduleFragment extends ZeeFragmentBase {

    View mLoadingView;
    View mNoResultsView;
    ScheduleAdapter<ScheduleSearchResult> mAdapter;
    private SearchTask mSearchTask;
    private Bundle mSearchArguments;

    /**
     * Clearing the task and arguments before handling results stops onResume from starting the
     * same search again.
     */
    final SearchTask.Callback mSearchTaskCallback = new SearchTask.Callback() {
        @Override
        public void onScheduleSearchTaskComplete(ArrayList<ScheduleSearchResult> scheduleItems) {
            mSearchTask = null;
            mSearchArguments = null;
            handleResults(scheduleItems);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.schedule_fragment, container, false);
        mAdapter = new ScheduleAdapter<ScheduleSearchResult>(mActivity,
                getTitlePreference(), shouldShowImages());
        StickyListHeadersListView listView = (StickyListHeadersListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(mOnItemClickListener);
        listView.setAdapter(mAdapter);
        mLoadingView = view.findViewById(R.id.loading_spinner);
        mNoResultsView = view.findViewById(R.id.no_results);

        Bundle arguments = getArguments();

        if (arguments != null) {
            boolean dontTouchActionBar = arguments.getBoolean(ScheduleActivity.INTENT_EXTRA_DONT_TOUCH_ACTION_BAR);
            // When the hosting screen owns the action bar, the title and subtitle extras are
            // ignored.
            if (!dontTouchActionBar) {
                String titleText = arguments.getString(ScheduleActivity.INTENT_EXTRA_TITLE);
                setTitle(titleText);
                String subtitleText = arguments.getString(ScheduleActivity.INTENT_EXTRA_SUBTITLE);
                setSubtitle(subtitleText);
            }
            ArrayList<ScheduleSearchResult> searchResults = arguments.getParcelableArrayList(ScheduleActivity.INTENT_EXTRA_SEARCH_RESULTS);
            // Ready-made results, such as those set through the intent builder's setSearchResults,
            // skip the search task entirely.
            if (searchResults != null) {
                handleResults(searchResults);
            }
            else {
                performSearch(arguments);
            }
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mBus.register(this);
        // Restarts a search that onPause cancelled. A search started in onCreateView is still
        // running at this point, so it is not started twice.
        if (mSearchTask == null && mSearchArguments != null) {
            performSearch(mSearchArguments);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mBus.unregister(this);
        if (mSearchTask != null) {
            // Dropping the reference lets onResume see that no search is running; mSearchArguments
            // stays set for that restart.
            mSearchTask.cancel(true);
            mSearchTask = null;
        }
    }

    @Subscribe
    public void onBookingsChangeEvent(BookingsChangeEvent e) {
        // Each row rebuilds its booking button in ScheduleItemViewHolder.setItem, so redrawing
        // picks up the changed booking state.
        mAdapter.notifyDataSetChanged();
    }

    protected void performSearch(Bundle arguments) {
        // Stored before the key check, so arguments with neither brand ids nor a channel service
        // id are remembered, but no task runs.
        mSearchArguments = arguments;
        if (arguments.containsKey(ScheduleActivity.INTENT_EXTRA_BRAND_IDS) ||
                arguments.containsKey(ScheduleActivity.INTENT_EXTRA_CHANNEL_SERVICE_ID)) {
            mSearchTask = getSearchTask(mSearchTaskCallback, arguments);
            mSearchTask.execute();
        }
    }

    public abstract boolean shouldShowImages();
    public abstract SearchTask getSearchTask(SearchTask.Callback callback, Bundle arguments);
    public abstract ScheduleAdapter.TitlePreference getTitlePreference();

    /**
     * Every row opens the programme page by its broadcast event id with the TV room origin,
     * whichever schedule type this fragment shows.
     */
    private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ScheduleSearchResult scheduleItem = mAdapter.getItem(position);
            ProgrammeActivity.startForProgramme(getActivity(), scheduleItem.getProgramme().getBroadcastEventId(),
                    ProgrammeActivity.ShowPageOrigin.TV_ROOM);
        }
    };

    private void handleResults(List<ScheduleSearchResult> scheduleItems) {
        mLoadingView.setVisibility(View.GONE);
        // An empty result shows the no-results view and leaves the adapter's current rows
        // unchanged.
        if (!scheduleItems.isEmpty()) {
            mAdapter.setSchedule(scheduleItems);
        }
        else {
            mNoResultsView.setVisibility(View.VISIBLE);
        }
    }

}
