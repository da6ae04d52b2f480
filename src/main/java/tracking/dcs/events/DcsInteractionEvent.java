/*
 * Wraps a DcsInteraction in the shared event fields.
 */
package tracking.dcs.events;

import com.google.gson.annotations.SerializedName;

import tracking.easytracker.beldetro.GaFeature;
import tracking.easytracker.beldetro.GaLocation;

public class DcsInteractionEvent extends DcsBaseEvent {
    @SerializedName("interaction")
    private DcsInteraction mInteraction;

    public DcsInteractionEvent(GaFeature feature, GaLocation location, DcsInteraction interaction) {
        super(feature, location);
        mInteraction = interaction;
    }

    /**
     * Produces pretty-printed JSON with the base fields and an "interaction" object that holds the
     * impression fields plus "action".
     */
    @Override
    public String toString() {
        return sGson.toJson(this);
    }
}
