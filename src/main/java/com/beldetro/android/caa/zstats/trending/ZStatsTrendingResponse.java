/*
 * Holds the list of trends from a trending response. getTrends returns that list as it is.
 */
package com.beldetro.android.caa.zstats.trending;

import java.util.List;

public class ZStatsTrendingResponse {

    private List<ZStatsTrend> trending;

    public List<ZStatsTrend> getTrends() {
        return trending;
    }
}
