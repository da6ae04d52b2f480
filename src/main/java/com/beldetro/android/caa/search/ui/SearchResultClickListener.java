/*
 * Turns a list click into a SearchResultClickEvent on the bus. The event carries the clicked
 * result, its position, the auto-predict flag and an offset. The flag is read from the shared
 * AtomicBoolean at click time, while the offset is fixed at construction.
 */
package com.beldetro.android.caa.search.ui;

import android.view.View;
import android.widget.AdapterView;

import com.squareup.otto.Bus;
import com.beldetro.android.caa.events.search.SearchResultClickEvent;
import com.beldetro.android.caa.search.json.SearchResult;

import java.util.concurrent.atomic.AtomicBoolean;

public class SearchResultClickListener implements AdapterView.OnItemClickListener {
    private final Bus mBus;
    private final AtomicBoolean mIsAutoPrediction;
    private final int mOffset;

    SearchResultClickListener(Bus bus, AtomicBoolean isAutoPrediction, int offset) {
        mBus = bus;
        mIsAutoPrediction = isAutoPrediction;
        mOffset = offset;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the adapter, whose items must be SearchResult objects or this cast
        // fails.
        SearchResult result = (SearchResult) parent.getAdapter().getItem(position);
        mBus.post(new SearchResultClickEvent(result, position, mIsAutoPrediction.get(), mOffset));
    }
}
