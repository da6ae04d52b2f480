/*
 * A feature click event that always reports its action as dismiss and can add a brand id.
 */
package tracking.easytracker.beldetro.event;

import java.util.HashMap;
import java.util.Map;

import tracking.easytracker.beldetro.GaLocation;
import tracking.easytracker.beldetro.GaType;

public class RecommendationsDismissFeatureClickEvent extends FeatureClickEvent {

	private final String mBrid;

	public RecommendationsDismissFeatureClickEvent(GaType typ, GaLocation loc, String brid) {
		super(typ, loc);
		this.mBrid = brid;
	}

	@Override
	public Map<String, Object> getValuesPairs() {

		Map<String, Object> valuesPairs = super.getValuesPairs();
		if (valuesPairs == null) {
			valuesPairs = new HashMap<String, Object>();
		}

		// This overwrites any action label set through setAction, and a non-null brid likewise
		// replaces one set through setBrandId.
		valuesPairs.put("action", "dismiss");

		if (this.mBrid != null) {
			valuesPairs.put("brid", this.mBrid);
		}

		return valuesPairs;
	}

}
