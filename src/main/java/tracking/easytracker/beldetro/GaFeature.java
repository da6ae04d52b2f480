/*
 * Lists the app features an event is attributed to, each with the label written into events.
 */
package tracking.easytracker.beldetro;

public enum GaFeature {
    APP("app"),
    BOOKINGS("bookings"),
    BRAND("brand"),
    BRAND_PAGE("brandpage"),
    CAST_AND_CREW("cast-and-crew"),
    FEEDS("feeds"),
    ME("me"),
    MY_TV("mytv"),
    SETUP("setup"),
    SOCIAL("social"),
    SOCIAL_LOOP("social-loop"),
    TV_ROOMS("tvrooms"),
    UGC("ugc"),
    USER_PROFILE("userprofile");

    private String label;

    GaFeature(String label) {
        this.label = label;
    }

    /**
     * Returning the label means string concatenation writes "mytv" for MY_TV rather than the
     * constant name.
     */
    @Override
    public String toString() {
        return label;
    }

    public String getLabel() {
        return label;
    }
}
