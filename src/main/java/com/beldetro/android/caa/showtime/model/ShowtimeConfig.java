/*
 * Holds a broadcast's showtime configuration (hotzone flag, zones, focus values, skin and
 * sponsorship) and guards each nested lookup so missing parts yield null instead of failing.
 */
package com.beldetro.android.caa.showtime.model;

public class ShowtimeConfig {

    private boolean hotzone;
    private ShowtimeZones programme;
    private String focus;
    private String social_focus;
    private ShowtimeSkin skin;
    /**
     * Package-private, unlike the other fields.
     */
    SponsorshipConfig sponsorship;

    public ShowtimeSkin getSkin() {
        return skin;
    }

    public ShowtimeZones getShowtimeZones() {
        return programme;
    }

    public boolean isHotzone() {
        return hotzone;
    }

    public String getFocus() {
        return focus;
    }

    public String getSocialFocus() {
        return social_focus;
    }

    public ShowtimeProgrammeZone getProgrammeZone() {
        // Returns the first zone, or null when the zones wrapper, its list or the list's contents
        // are missing; later zones are not reachable here.
        return ((programme == null) || (programme.getZones() == null) || (programme.getZones().size() <= 0)) ? null : programme.getZones().get(0);
    }

    public String getSponsorBannerUrl() {
        return (sponsorship == null) ? null : sponsorship.getBannerAdUrl();
    }

    public String getSponsorInterstitialUrl() {
        return (sponsorship == null) ? null : sponsorship.getIntersitialAdUrl();
    }

}
