/*
 * A setup button click with a fixed SETUP_CLICK event, SETUP type and SETUP feature type, whose
 * integer value is always sent.
 */
package tracking.easytracker.beldetro.event;

import java.util.HashMap;
import java.util.Map;

import tracking.easytracker.beldetro.EasyTracker;
import tracking.easytracker.beldetro.GaFeatureType;
import tracking.easytracker.beldetro.GaLocation;
import tracking.easytracker.beldetro.GaType;

/**
 * An analytics event for a click on one of the setup buttons.
 *
 */
public class SetupClickEvent extends GaBaseEvent {

	private int mVal;

	public SetupClickEvent(GaLocation loc) {
		// With no value given, val=0 is still sent, because getValuesPairs has no unset marker.
		this(loc, 0);
	}

	public SetupClickEvent(GaLocation loc, int val) {
		super(EasyTracker.GaEvent.SETUP_CLICK);
		this.setLocation(loc);
		this.setFeatureType(GaFeatureType.SETUP);
		this.setType(GaType.SETUP);

		mVal = val;
	}

	public void setVal(int val) {
		mVal = val;
	}

	@Override
	public Map<String, Object> getValuesPairs() {
		Map<String, Object> valuesPairs = super.getValuesPairs();
		if (valuesPairs == null) {
			valuesPairs = new HashMap<String, Object>();
		}

		// Written unconditionally, unlike FeatureClickEvent, where -1 suppresses the val key.
		valuesPairs.put("val", mVal);

		return valuesPairs;
	}

}
