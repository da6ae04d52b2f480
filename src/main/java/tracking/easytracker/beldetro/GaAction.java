/*
 * Lists the user actions reported to analytics, each paired with the label sent for it.
 */
package tracking.easytracker.beldetro;

public enum GaAction {
    BOOK_TO_WATCH("book-to-watch"),
    DISMISS("dismiss"),
    FOLLOW_BACK("follow-back"),
    LIKE("like"),
    OPEN_PROFILE("open-profile"),
    REPLY("reply"),
    SHARE("share"),
    UNDO("undo"),
    WATCH("watch"),
    STICKER_PREVIEW("sticker-pack-preview"),
    STICKER_INSTALL("sticker-pack-install"),
    STICKER_AVAILABLE("sticker-pack-available");

    private String mLabel;

    GaAction(String label) {
        mLabel = label;
    }

    /**
     * toString is not overridden, so use this for the sent form: LIKE gives "like" here but "LIKE"
     * from toString.
     */
    public String getLabel() {
        return mLabel;
    }
}
