package com.beldetro.android.caa.externalnetworks.twitter.entities;

import java.util.List;

/**
 * A URL entity of a tweet (also used for media entities). Field names keep the snake_case key names
 * because they are filled by name.
 */
public class TwUrl {

    private String url;
    private String expanded_url;
    private String display_url;
    private List<Integer> indices;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getExpandedUrl() {
        return expanded_url;
    }

    public void setExpanded_url(String expanded_url) {
        this.expanded_url = expanded_url;
    }

    public String getDisplayUrl() {
        return display_url;
    }

    public void setDisplay_url(String display_url) {
        this.display_url = display_url;
    }

    public List<Integer> getIndices() {
        return indices;
    }

    public void setIndices(List<Integer> indices) {
        this.indices = indices;
    }

}
