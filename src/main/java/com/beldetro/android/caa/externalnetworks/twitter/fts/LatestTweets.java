/*
 * Tweet list holding the most recent batch. Each insertion call increments iteration, so a
 * consumer holding this same list can tell a new batch from one it has already seen.
 */
package com.beldetro.android.caa.externalnetworks.twitter.fts;

import com.beldetro.android.caa.externalnetworks.twitter.Tweet;

import java.util.ArrayList;
import java.util.Collection;

public class LatestTweets extends ArrayList<Tweet> {

    private static final long serialVersionUID = 7186653677885365857L;


    /**
     * Counts calls rather than elements, and clear() does not reset it.
     */
    private long iteration;
    @Override
    public void add(int index, Tweet object) {
        iteration++;
        super.add(index, object);
    }

    /**
     * Should not call, use {@link #addAll(java.util.Collection)}
     */
    @Override
    public boolean add(Tweet object) {
        // Single-element append is blocked; use addAll or add(index, tweet), which both count an
        // iteration.
        throw new IllegalAccessError("not supported");
    }

    public boolean addAll(Collection<? extends Tweet> collection) {
        iteration++;
        return super.addAll(collection);
    }

    public boolean addAll(int index, Collection<? extends Tweet> collection) {
        iteration++;
        return super.addAll(index, collection);
    }

    public long getIteration() {
        return iteration;
    }
}
