/*
 * Opens SearchActivity once the guide is loaded, then types queries into the action bar's search
 * view and presses the keyboard's search action. Results come from the local backend, so each
 * check polls the texts on screen until the expected one appears. The class uses
 * BackgroundFilterShadow so the predictions filter runs off the main thread, as it does on a
 * device.
 */
package com.beldetro.android.caa.search.ui;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.beldetro.android.caa.AppDriver;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.ui.shared.ZeeSearchView;

import java.io.IOException;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.BackendServer;

import epg.GuideFixture;

/** The search screen shows top searches, finds shows, people and channels, and refuses an empty query. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BackgroundFilterShadow.class)
public class SearchActivityTest {

    /** Up before the app starts, so its start-up requests (config, server time) are answered. */
    @BeforeClass
    public static void startBackEnd() throws IOException {
        BackendServer.start();
    }

    @Test
    public void typedTextFindsShowsPeopleAndChannels() throws Exception {
        GuideFixture.loadGuide();
        BeldetroApplication app = BeldetroApplication.getInstance();
        final SearchActivity activity = AppDriver.start(SearchActivity.class, new Intent(app, SearchActivity.class));
        // Before any query, the screen already shows a known show, taken from the top searches.
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(activity).contains("The Lighthouse Keepers"), 10000));

        submit(activity, "harbour");
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(activity).contains("Harbour One"), 10000));
        List<String> texts = AppDriver.texts(activity);
        // The texts on screen serve as the failure message, so a failed check shows what was
        // actually listed.
        assertTrue(texts.toString(), texts.contains("Harbour Bridge Mysteries") && texts.contains("CHANNELS"));

        submit(activity, "ava");
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(activity).contains("Ava Marlow"), 10000));

        // A query of only spaces is refused, and the screen shows the app's search error string.
        submit(activity, "   ");
        String error = activity.getString(R.string.search_error_text);
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(activity).contains(error), 5000));
    }

    private static void submit(SearchActivity activity, String query) {
        // The search view is the action bar's custom view.
        ZeeSearchView searchView = (ZeeSearchView) activity.getActionBar().getCustomView();
        // Sets the text and then fires IME_ACTION_SEARCH on the inner text field, which is how the
        // keyboard's search key submits.
        searchView.setQuery(query);
        ((TextView) searchView.findViewById(R.id.text)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }
}
