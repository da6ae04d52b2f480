/*
 * Holds a list of stars and one string, read through getters; with no setters or constructor, only
 * reflection such as Gson's fills them.
 */
package com.beldetro.android.caa.starwatch.nowviewing;

import java.util.List;

public class StarwatchNowViewingResponse {

    private List<StarwatchNowViewingStar> stars;

    private String next_update_url;

    public List<StarwatchNowViewingStar> getStars() {
        return stars;
    }

    public String getNextUpdateUrl() {
        return next_update_url;
    }

}
