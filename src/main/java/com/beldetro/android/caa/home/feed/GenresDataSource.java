/*
 * Positional, list-style access to Genre items: a count, the item at a position and that item's
 * id.
 */
package com.beldetro.android.caa.home.feed;

import com.beldetro.android.caa.home.feed.json.Genre;

public interface GenresDataSource {
    int getCount();
    Genre getItem(final int position);
    long getItemId(final int position);
}
