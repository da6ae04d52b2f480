package com.beldetro.android.caa.search.ui;

import android.widget.Filter;

import org.robolectric.annotation.Implements;

/**
 * Robolectric's Filter shadow filters on the calling (main) thread; a device filters on a thread of its own. The
 * predictions filter waits there for the search service's answer, which arrives through the main thread, so it runs
 * as on a device: this shadow implements nothing and leaves Filter's own code in place.
 */
@Implements(Filter.class)
public class BackgroundFilterShadow {
}
