/*
 * Holds one masterbrand's trend figures and maps its percent to one of four words from a
 * string-array resource.
 */
package com.beldetro.android.caa.zstats.trending;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;

public class ZStatsTrend {

    private String masterbrand_id;
    private int percent;
    private int trending;

    public String getMasterbrandId() {
        return masterbrand_id;
    }

    public int getPercent() {
        return percent;
    }

    public int getTrending() {
        return trending;
    }

    /**
     * Loaded once when the class initialises, through the application instance, so the class must
     * not be used before that instance exists.
     */
    private static String[] trendWords = BeldetroApplication.getInstance().getResources().getStringArray(R.array.programme_info_audience);

    /**
     * If the array has fewer than four entries, this returns an empty string. Otherwise 100 gives
     * index 3, 51–99 gives index 2, 6–50 gives index 1, and 5 or less gives index 0. For example,
     * percent 50 gives trendWords[1].
     */
    public String getTrendWord() {
        if (trendWords == null || trendWords.length < 4) {
            return "";
        } else if (percent == 100) {
            return trendWords[3];
        } else if (percent > 50) {
            return trendWords[2];
        } else if (percent > 5 ){
            return trendWords[1];
        } else {
            return trendWords[0];
        }


    }
}
