/*
 * Holds one share option's text, network, link and image, set once in the constructor and readable
 * only through getters.
 */
package com.beldetro.android.caa.showtime.model;

public class ShowtimeShareItem {

    private String text;
    private String network;
    private String link;
    private String image;

    /**
     * No argument is checked; any may be null.
     */
    public ShowtimeShareItem(String text, String network, String link, String image) {
        this.text = text;
        this.network = network;
        this.link = link;
        this.image = image;
    }

    public String getText() {
        return text;
    }

    public String getNetwork() {
        return network;
    }

    public String getLink() {
        return link;
    }

    public String getImage() {
        return image;
    }

}
