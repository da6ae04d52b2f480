/*
 * Robolectric unit tests of EndlessBaseAdapter, wrapped around a plain ArrayAdapter with a
 * listener that records each position it is asked to load from. The answerHasMore field sets what
 * the listener returns. The tests check the extra loading row: its place after the items, that
 * binding it calls the listener, and that it goes away when the listener says there is no more.
 * They also check stopLoadingMore and restartLoadingMore.
 */
package com.beldetro.android.caa.ui.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.beldetro.android.caa.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** An endless list's rules: a loading row follows the items while more may come, and binding it asks for more. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EndlessBaseAdapterTest {

    /**
     * Positions passed to onLoadMore, in the order of the calls.
     */
    private final List<Integer> loadRequests = new ArrayList<Integer>();
    /**
     * What the listener answers; true keeps the loading row in place.
     */
    private boolean answerHasMore = true;

    private EndlessBaseAdapter adapter(ListAdapter items) {
        // The trailing braces make an anonymous subclass of EndlessBaseAdapter.
        return new EndlessBaseAdapter(items, new EndlessBaseAdapter.LoadMoreListener() {
            @Override
            public boolean onLoadMore(int position) {
                loadRequests.add(position);
                return answerHasMore;
            }
        }, R.layout.loading_spinner) {
        };
    }

    @Test
    public void loadingRowAsksForMoreUntilTheListenerSaysThereIsNoMore() {
        ArrayAdapter<String> items = new ArrayAdapter<String>(RuntimeEnvironment.getApplication(),
                android.R.layout.simple_list_item_1, new ArrayList<String>(List.of("a", "b")));
        EndlessBaseAdapter adapter = adapter(items);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        // Two items plus one loading row gives 3.
        assertEquals(3, adapter.getCount());
        // The loading row has a view type of its own, on top of the wrapped adapter's types.
        assertEquals(items.getViewTypeCount() + 1, adapter.getViewTypeCount());
        // The loading row has no item and can't be selected, while item rows stay enabled.
        assertNull(adapter.getItem(2));
        assertFalse(adapter.isEnabled(2));
        assertTrue(adapter.isEnabled(1));

        // Binding the loading row at position 2 calls onLoadMore(2); the answer is true, so the
        // count stays at 3.
        adapter.getView(2, null, parent);
        assertEquals("[2]", loadRequests.toString());
        assertEquals(3, adapter.getCount());

        // Items added to the wrapped list move the loading row down.
        items.add("c");
        assertEquals(4, adapter.getCount());
        answerHasMore = false;
        // With three items the loading row is at 3; answering false removes it, which leaves only
        // the three items.
        adapter.getView(3, null, parent);
        assertEquals("[2, 3]", loadRequests.toString());
        assertEquals(3, adapter.getCount());
    }

    @Test
    public void anEmptyListShowsTheLoadingRowWithoutAskingForMore() {
        ArrayAdapter<String> items = new ArrayAdapter<String>(RuntimeEnvironment.getApplication(),
                android.R.layout.simple_list_item_1, new ArrayList<String>());
        EndlessBaseAdapter adapter = adapter(items);
        // With no items, binding position 0 shows the loading row but does not call the listener.
        adapter.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication()));
        assertEquals(1, adapter.getCount());
        assertTrue(loadRequests.isEmpty());

        // Stopping removes the loading row and restarting brings it back, which the count follows
        // from 0 to 1.
        adapter.stopLoadingMore();
        assertEquals(0, adapter.getCount());
        adapter.restartLoadingMore();
        assertEquals(1, adapter.getCount());
    }
}
