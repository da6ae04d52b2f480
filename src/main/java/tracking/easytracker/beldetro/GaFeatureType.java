/*
 * Names feature types with their analytics labels; SOCIAL_NETWORK is reported as "social", while
 * toString still gives the constant name.
 */
package tracking.easytracker.beldetro;

public enum GaFeatureType {

    APP("app"),
    CAST_AND_CREW("cast-and-crew"),
    SEARCH("search"),
    SETUP("setup"),
    SOCIAL_NETWORK("social"),
    FEEDS("feeds");

    private String mLabel;

    GaFeatureType(String label) {
        mLabel = label;
    }

    public String getLabel() {
        return mLabel;
    }

}
