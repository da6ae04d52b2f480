/*
 * Hosts the search screen. A custom search view in the action bar takes typed, spoken or predicted
 * input, SearchManager runs the queries, and SearchFragmentsController shows the resulting
 * sections. Results arrive through two SectionedCallback objects, which also record each outcome
 * in mInstanceState; that state is parcelled on save and replayed to the search callback on
 * restore. Result and section clicks arrive as Otto bus events; registration happens in onCreate
 * and unregistration in onDestroy. Top searches load when the empty fragment reports it is ready,
 * but not after recreation from saved state.
 */
package com.beldetro.android.caa.search.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.events.search.SearchEmptyFragmentReadyEvent;
import com.beldetro.android.caa.events.search.SearchResultClickEvent;
import com.beldetro.android.caa.events.search.SearchSectionClickEvent;
import com.beldetro.android.caa.search.SearchManager;
import com.beldetro.android.caa.search.SearchResultLauncher;
import com.beldetro.android.caa.search.json.SearchEntity;
import com.beldetro.android.caa.search.json.SearchInstanceState;
import com.beldetro.android.caa.search.json.SearchResult;
import com.beldetro.android.caa.search.json.SearchResultsHelper;
import com.beldetro.android.caa.search.json.SearchSection;
import com.beldetro.android.caa.ui.shared.ViewUtils;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;
import com.beldetro.android.caa.ui.shared.ZeeSearchView;
import com.beldetro.android.caa.utils.KeyboardUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import misc.Utils;

import tracking.easytracker.beldetro.GaType;
import tracking.easytracker.beldetro.event.SearchFeatureClickEvent;

public class SearchActivity extends ZeeActivityBase
{

    private static final String BUNDLE_INSTANCE_STATE = "instanceState";

    /**
     * Matches the speech recognizer's reply in onActivityResult.
     */
    private static final int REQUEST_CODE_GOOGLE_VOICE = 10;

    /**
     * Set when the user picks a result; while it is false, onStop logs the search as aborted.
     */
    private boolean mHasSelectedResult;
    /**
     * Records whether the last picked result came from the prediction dropdown; onRestart uses it
     * to reopen the dropdown.
     */
    private boolean mHasSelectedPrediction;
    private SearchFragmentsController mSearchFragmentsController;
    private SearchManager mSearchManager;
    private SearchPredictionsAdapter mSearchPredictionsAdapter;
    private ZeeSearchView mSearchView;
    private SearchInstanceState mInstanceState = new SearchInstanceState();
    /**
     * Cleared when restoring saved state, so that top searches do not replace the restored
     * results.
     */
    private boolean mShouldLoadTopSearches = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The saved bundle is not passed up, so superclasses see a fresh start; the search state
        // comes back through mInstanceState below.
        super.onCreate(null);
        setContentView(R.layout.search_activity);

        if (savedInstanceState != null)
        {
            mShouldLoadTopSearches = false;
            mInstanceState = savedInstanceState.getParcelable(BUNDLE_INSTANCE_STATE);
        }

        // A two-pane layout is detected by whether the layout contains a detail container.
        boolean isTwoPane = findViewById(R.id.detail_container) != null;
        mSearchFragmentsController = SearchFragmentsController.newInstance(this, isTwoPane);
        mSearchFragmentsController.setupEmptyView(R.id.root);

        mSearchManager = BeldetroApplication.get(SearchManager.class);
        // The adapter is told whether the dropdown was closed when the activity last stopped.
        mSearchPredictionsAdapter = new SearchPredictionsAdapter(this, mSearchManager, mInstanceState.shouldSuppressDropDownFirstTime());

        setupSearchView();

        // The event handlers use mSearchView and the controller, so they must be set up before
        // this point.
        mBus.register(this);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // On returning from a result launched from a prediction, reopens the dropdown if the query
        // is still present.
        if (!TextUtils.isEmpty(mSearchView.getQuery()) && mHasSelectedPrediction)
        {
            mSearchView.showDropDown();
        }
    }

    @Override
    protected void onPause()
    {
        mSearchManager.cancelAll();
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // Saves the dropdown's visibility, which the next onCreate passes to the predictions
        // adapter.
        mInstanceState.setShouldSuppressDropDownFirstTime(!mSearchView.isDropDownShowing());

        if (!mHasSelectedResult)
        {
            // Fires on every stop until a result is picked, using the query text as it stands.
            mEasyTracker.trackEvent(new SearchFeatureClickEvent(GaType.SEARCH_ABORT, mSearchView.getQuery()));
        }

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        mBus.unregister(this);
    }

    @Override
    public boolean shouldShowOptionsMenu()
    {
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putParcelable(BUNDLE_INSTANCE_STATE, mInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate has restored mInstanceState; hands that state and the live-search
        // callback to SearchManager.notifySectionedCallback.
        SearchManager.notifySectionedCallback(mSearchCallback, mInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful reply to the voice request triggers a search; cancelled recognitions
        // are ignored.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_GOOGLE_VOICE)
        {
            doGoogleVoiceSearch(data);
        }
    }

    @Override
    public void onBackPressed()
    {
        FragmentManager fm = getSupportFragmentManager();
        // When a back-stack entry is about to be popped, restores the action bar to show the
        // custom search view instead of a title.
        if (fm.getBackStackEntryCount() > 0)
        {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
        }
        super.onBackPressed();
    }

    // event bus methods

    @Subscribe
    public void onEvent(SearchResultClickEvent e)
    {
        mHasSelectedResult = true;
        mHasSelectedPrediction = e.isAutoPrediction();

        SearchResultLauncher.launch(this, e.getResult());
        trackSelection(e);

        // Called after launching, so that the focus, dropdown and keyboard are cleared.
        clearSearchView();
    }

    @Subscribe
    public void onEvent(SearchSectionClickEvent e)
    {
        // Stops in-flight searches before the controller opens the clicked section with its
        // results and counts.
        mSearchManager.cancelSearches();
        mSearchFragmentsController.onSectionClicked(e.getSearchSection(), mSearchView.getQuery(), e.getMoreFrom(), e.getSearchResults(), e.getTotalCount(), e.isAutoPredict());
    }

    @Subscribe
    public void onEvent(SearchEmptyFragmentReadyEvent e)
    {
        // Only on a fresh start; a recreated screen restores its previous results instead.
        if (mShouldLoadTopSearches) doTopSearch();
    }

    // ui

    private void setupSearchView()
    {
        mSearchView = new ZeeSearchView(this);
        mSearchView.requestFocus(this);
        mSearchView.setOnEditorActionListener(mSearchViewListener);
        mSearchView.setOnItemClickListener(new SearchResultClickListener(mBus, new AtomicBoolean(true), 0));
        mSearchView.setReplaceTextWithAutoCompletion(false);
        mSearchView.setOnClearButtonClickListener(mOnClearSearchViewClickListener);
        mSearchView.setAdapter(mSearchPredictionsAdapter);

        Drawable drawable = getResources().getDrawable(R.drawable.ic_search_hint);
        CharSequence searchHint = ViewUtils.setDrawableToBeginning(getString(R.string.search_hint), drawable);
        mSearchView.setSearchHint(searchHint);

        // first tells whether voice search is available; second is the recognizer Intent to
        // launch.
        final Pair<Boolean, Intent> isVoiceSearchSupported = Utils.isVoiceSearchSupported(this);
        if(isVoiceSearchSupported.first) {
            mSearchView.setOnGoogleVoiceButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(isVoiceSearchSupported.second, REQUEST_CODE_GOOGLE_VOICE);
                }
            }
            );
        } else {
            mSearchView.hideGoogleVoiceButton();
        }

        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(mSearchView);
    }

    private void doSearch(String query)
    {
        // Starts the special Intent if one exists, but the normal search below still runs.
        Intent intent = Utils.easterEgg(query);
        if(intent != null){
            startActivity(intent);
        }

        // Repeating the stored query, for example submitting "news" twice, only hides the keyboard
        // and starts no new request.
        if (query.equals(mInstanceState.getSearchQuery()))
        {
            KeyboardUtils.hideKeyboard(this);
        }
        else
        {
            // The controller enters its loading state before the request starts; the query is
            // stored only for new searches.
            mSearchFragmentsController.onLoad();
            mSearchManager.search(query, mSearchCallback);
            mInstanceState.setSearchQuery(query);
        }
    }

    private void doTopSearch()
    {
        mSearchManager.getTopSearches(mTopSearchCallback);
    }

    private void doGoogleVoiceSearch(Intent intent) {
        List<String> results = intent.getStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS);

        // Uses the recognizer's first candidate, and only if it is non-empty.
        if(results != null && !results.isEmpty()) {
            String spokenText = results.get(0);
            if(!TextUtils.isEmpty(spokenText)) {
                mSearchView.setQuery(spokenText);
                mSearchView.clearFocus();
                doSearch(spokenText);
            }
        }
    }

    // tracking

    private void trackSelection(SearchResultClickEvent e)
    {
        reportSelectionToServer(e);
        reportSelectionToGA(e);
    }

    private void reportSelectionToServer(SearchResultClickEvent e)
    {
        SearchResult result = e.getResult();
        String resultId = result.getId();
        // A result without an id is not reported to the server, although it is still tracked.
        if (!TextUtils.isEmpty(resultId))
        {
            mSearchManager.postSelection(mSearchView.getQuery(), resultId);
        }
    }

    private void reportSelectionToGA(SearchResultClickEvent e)
    {
        SearchResult result = e.getResult();

        SearchFeatureClickEvent gaEvent = new SearchFeatureClickEvent(GaType.SEARCH_RESULT, mSearchView.getQuery(),
                e.getIndex(), e.isAutoPrediction(), result.getDisplayType(), result.getName());
        // TV room results also carry their entity id in the tracking event.
        if (SearchResultsHelper.getSearchType(result) == SearchEntity.Type.TV_ROOM)
        {
            gaEvent.setTvRoomId(SearchResultsHelper.getEntityId(result));
        }
        mEasyTracker.trackEvent(gaEvent);
    }

    // misc

    private void clearSearchView()
    {
        mSearchView.clearFocus();
        mSearchView.dismissDropDown();
        KeyboardUtils.hideKeyboard(this);
    }

    // listeners

    private final TextView.OnEditorActionListener mSearchViewListener = new TextView.OnEditorActionListener()
    {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
            // Actions other than search or done return false, so the default editor handling still
            // applies.
            boolean handled = false;
            switch (actionId)
            {
                case EditorInfo.IME_ACTION_SEARCH:
                case EditorInfo.IME_ACTION_DONE:
                    mSearchView.clearFocus();
                    KeyboardUtils.hideKeyboard(SearchActivity.this);

                    doSearch(v.getText().toString());
                    handled = true;
                    break;
                default:
                    break;
            }
            return handled;
        }
    };

    private final View.OnClickListener mOnClearSearchViewClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            mSearchView.clearQuery();
            mSearchView.requestFocus(SearchActivity.this);
        }
    };

    private final SearchManager.SectionedCallback mSearchCallback = new SearchManager.SectionedCallback()
    {
        @Override
        public void onSearchResults(ArrayList<SearchSection> searchSections)
        {
            // Stores the sections first so they can be replayed after recreation; false marks them
            // as ordinary search results.
            mInstanceState.onSearchResults(searchSections);
            mSearchFragmentsController.onSearchResults(searchSections, false);
        }

        @Override
        public void onNoSearchResults()
        {
            mInstanceState.onNoResults();
            mSearchFragmentsController.onNoResults();
        }

        @Override
        public void onSearchError()
        {
            mInstanceState.onError();
            mSearchFragmentsController.onError();
        }
    };

    private final SearchManager.SectionedCallback mTopSearchCallback = new SearchManager.SectionedCallback()
    {
        @Override
        public void onSearchResults(ArrayList<SearchSection> searchSections)
        {
            mInstanceState.onSearchResults(searchSections);
            // true tells the controller that these sections are top searches.
            mSearchFragmentsController.onSearchResults(searchSections, true);
        }

        @Override
        public void onNoSearchResults()
        {
            // Empty or failed top searches go through the same handling as a normal search.
            mSearchCallback.onNoSearchResults();
        }

        @Override
        public void onSearchError()
        {
            mSearchCallback.onSearchError();
        }
    };

}
