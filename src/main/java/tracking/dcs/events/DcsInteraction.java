/*
 * Adds an "action" key to the impression fields; Gson writes inherited fields too.
 */
package tracking.dcs.events;

import com.google.gson.annotations.SerializedName;

public class DcsInteraction extends DcsImpression {
    @SerializedName("action")
    private final String mAction;

    public DcsInteraction(String action) {
        mAction = action;
    }
}
