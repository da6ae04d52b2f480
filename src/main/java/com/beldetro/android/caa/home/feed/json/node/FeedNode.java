package com.beldetro.android.caa.home.feed.json.node;

/**
 * Feed entities extend this interface to identify them as being used specifically as feed content.
 */
public interface FeedNode {
}
