/*
 * Pairs the shared event fields with one DcsImpression payload.
 */
package tracking.dcs.events;

import com.google.gson.annotations.SerializedName;

import tracking.easytracker.beldetro.GaFeature;
import tracking.easytracker.beldetro.GaLocation;

public class DcsImpressionEvent extends DcsBaseEvent {
    @SerializedName("impression")
    private DcsImpression mImpression;

    public DcsImpressionEvent(GaFeature feature, GaLocation location, DcsImpression impression) {
        super(feature, location);
        mImpression = impression;
    }

    /**
     * Emits the DcsBaseEvent fields plus an "impression" object, which Gson leaves out when the
     * impression is null.
     */
    @Override
    public String toString() {
        return sGson.toJson(this);
    }
}
