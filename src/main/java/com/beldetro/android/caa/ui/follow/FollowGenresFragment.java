/*
 * Shows the genre list kept by the injected GenresController and switches the screen between a
 * loading spinner, an empty view with a retry button, and the list itself. Injection happens in
 * onCreate, before onCreateView builds the adapter from the controller. While the fragment is
 * resumed it is registered on the inherited bus, and both resuming and each GenresLoadedEvent
 * recompute the visible state from the controller. The views are built in onCreateView, which runs
 * before onResume, so they exist by the first refresh.
 */
package com.beldetro.android.caa.ui.follow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.squareup.otto.Subscribe;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.events.feed.GenresLoadedEvent;
import com.beldetro.android.caa.home.feed.GenresController;
import com.beldetro.android.caa.ui.feed.FeedEmptyView;
import com.beldetro.android.caa.ui.shared.ZeeFragmentBase;

import javax.inject.Inject;

public class FollowGenresFragment extends ZeeFragmentBase {

    private enum UIState {
        LOADING,
        EMPTY,
        NORMAL
    }

    @Inject GenresController mGenresController;
    private FollowGenresAdapter mGenresAdapter;
    private ListView mListView;
    private View mLoadingView;
    private FeedEmptyView mEmptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BeldetroApplication.inject(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mBus.register(this);
        refreshUI();
    }

    @Override
    public void onPause() {
        // Unregistering here pairs with the register in onResume, so no genre events reach the
        // fragment while it is paused; the refresh in onResume catches up on anything missed.
        mBus.unregister(this);
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.follow_genres, container, false);
        mListView = (ListView)view.findViewById(R.id.genres_list);
        mLoadingView = view.findViewById(R.id.loading_spinner);
        mEmptyView = (FeedEmptyView) view.findViewById(R.id.empty);

        // The empty view doubles as the error or retry state: its button starts a new server load
        // through mRetryButtonClickListener.
        mEmptyView.setButtonText(R.string.retry);
        mEmptyView.setTitleText(R.string.feed_empty_title_setup);
        mEmptyView.setBodyText(R.string.feed_empty_body_setup);
        mEmptyView.setOnButtonClickListener(mRetryButtonClickListener);

        // The same controller instance is passed as both the second and third constructor
        // arguments of the adapter.
        mGenresAdapter = new FollowGenresAdapter(getActivity(), mGenresController, mGenresController);
        mListView.setAdapter(mGenresAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks are handed to the adapter with the row position and row view, so the
                // adapter decides what a tap on a genre does.
                mGenresAdapter.onItemClick(position, view);
            }
        });

        return view;
    }

    @Subscribe
    public void onGenresLoadedEvent(GenresLoadedEvent event) {
        refreshUI();
    }

    private void refreshUI() {
        // The in-progress check comes first, so the spinner is shown even when genres are already
        // cached; only once loading stops does an empty list select EMPTY and a non-empty one
        // select NORMAL.
        if (mGenresController.isGenreRefreshInProgress()) {
            refreshUI(UIState.LOADING);
        } else if (mGenresController.getGenres().isEmpty()) {
            refreshUI(UIState.EMPTY);
        } else {
            refreshUI(UIState.NORMAL);
        }
    }

    /**
     * Exactly one of the three views is visible after each call.
     */
    private void refreshUI(UIState nextState) {
        switch (nextState) {
            case EMPTY:
                mEmptyView.setVisibility(View.VISIBLE);
                mLoadingView.setVisibility(View.GONE);
                mListView.setVisibility(View.GONE);
                break;
            case LOADING:
                mEmptyView.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                break;
            case NORMAL:
                mEmptyView.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                // Only the NORMAL state tells the adapter to re-read the controller's data, so the
                // list is refreshed only when it is about to be shown.
                mGenresAdapter.notifyDataSetChanged();
                break;
        }
    }

    private View.OnClickListener mRetryButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // After the load starts, refreshUI shows the spinner if the controller already reports
            // a refresh in progress; a later GenresLoadedEvent redraws with the result.
            mGenresController.loadGenresFromServer();
            refreshUI();
        }
    };
}
