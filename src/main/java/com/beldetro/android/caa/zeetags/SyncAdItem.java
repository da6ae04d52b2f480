package com.beldetro.android.caa.zeetags;

import java.util.Locale;

/**
 * The synchronised ad a zeetag carries: which ad, the page to show, when it starts (seconds after
 * the spot synch started) and for how long. Only the "zSyncDisplayV1" type is shown.
 */
public class SyncAdItem {

    private int id;
    private String type;
    private String url;
    private int start_cutoff_offset;
    private int duration_seconds;

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public int getStart_cutoff_offset() {
        return start_cutoff_offset;
    }

    public int getDuration_seconds() {
        return duration_seconds;
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(), ", ad %d (%s): starts at %ds for %ds", id, type,
                start_cutoff_offset, duration_seconds);
    }
}
