package com.beldetro.android.caa.showtime.model;

/**
 * One zone of a programme's showtime config: the page loaded into the showtime web view. The
 * manager appends its openbox parameters to the URL once the config arrives.
 */
public class ShowtimeProgrammeZone {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
