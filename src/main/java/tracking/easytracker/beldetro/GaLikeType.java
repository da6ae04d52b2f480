/*
 * Marks what kind of item a like targets and exposes its label through the IRef interface.
 */
package tracking.easytracker.beldetro;

import com.beldetro.android.caa.ui.tvrooms.TvRoomsRoomActivity;

public enum GaLikeType implements TvRoomsRoomActivity.IRef {
    POST("post"),
    COMMENT("comment"),
    /**
     * getLabel returns null for this constant.
     */
    FEED_ITEM(null);

    private String label;

    GaLikeType(String label) {
        this.label = label;
    }

    @Override
    public String getLabel() {
        return label;
    }
}
