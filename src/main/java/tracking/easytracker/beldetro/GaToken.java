package tracking.easytracker.beldetro;

/**
 * What kind of thing a follow (or other GA event) was about, reported as the event's "token"
 * value. getLabel gives the reported string.
 */
public enum GaToken {
    USER("user"),
    FEED("feed"),
    CELEB("celeb"),
    GENRE("genre"),
    UNKNOWN("unknown");

    private final String mLabel;

    GaToken(String label) {
        mLabel = label;
    }

    public String getLabel() {
        return mLabel;
    }
}
