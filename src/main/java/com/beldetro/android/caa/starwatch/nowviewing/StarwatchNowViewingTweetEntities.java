/*
 * Wraps one list of TwUrl entities, which stays null unless reflection such as Gson's fills it.
 */
package com.beldetro.android.caa.starwatch.nowviewing;

import com.beldetro.android.caa.externalnetworks.twitter.entities.TwUrl;

import java.util.List;

public class StarwatchNowViewingTweetEntities {

    private List<TwUrl> urls;

    public List<TwUrl> getUrls() {
        return urls;
    }
}
