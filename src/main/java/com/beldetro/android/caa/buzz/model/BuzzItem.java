/*
 * Read-only holder for one buzz entry: a count, a broadcast event id and a sentiment. Gson fills
 * it through the no-arg constructor by field name, so broadcastevent_id must keep its spelling.
 */
package com.beldetro.android.caa.buzz.model;

public class BuzzItem {

    public BuzzItem(){
        //do nothing
    }

    private int count;

    private String broadcastevent_id;

    private String sentiment;

    public int getCount() {
        return count;
    }

    public String getBroadcastEventId() {
        return broadcastevent_id;
    }

    public String getSentiment() {
        return sentiment;
    }

}
