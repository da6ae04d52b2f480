package tracking.easytracker.beldetro;

/**
 * Where inside a GA location an event happened, e.g. on a post of that screen. getLabel gives
 * the reported string.
 */
public enum GaSubLocation {
    POST("post");

    private final String mLabel;

    GaSubLocation(String label) {
        mLabel = label;
    }

    public String getLabel() {
        return mLabel;
    }
}
