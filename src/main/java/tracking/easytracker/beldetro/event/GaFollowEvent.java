/*
 * A follow event for a location that adds the brand id, user id and token label to the base map
 * when they are set, and that can be copied from a template event.
 */
package tracking.easytracker.beldetro.event;

import com.beldetro.android.caa.utils.Logger;

import java.util.HashMap;
import java.util.Map;

import tracking.easytracker.beldetro.GaLocation;
import tracking.easytracker.beldetro.GaToken;

public class GaFollowEvent extends GaBaseEvent implements Cloneable {

	private static final String TAG = GaFollowEvent.class.getSimpleName();

	private String mBrId;
	private GaToken mToken;
	private String mUserId;

	/**
	 * Uses the no-argument base constructor, so no tracker event is set, and getLabel and
	 * getCategory return null until setEvent is called.
	 */
	public GaFollowEvent(GaLocation followLocation) {
		this.setLocation(followLocation);
	}

	public static GaFollowEvent createFromTemplate(GaFollowEvent template) {
		GaFollowEvent event = null;
		try {
			// Object.clone makes a shallow field copy, and the fields it copies are immutable
			// strings and enums. The method returns null for a null template or a failed clone.
			event = template == null ? null : (GaFollowEvent) template.clone();
		} catch (CloneNotSupportedException e) {
			Logger.e(TAG, "Cloning follow event failed!", e);
		}
		return event;
	}

	@Override
	public Map<String, Object> getValuesPairs() {
		Map<String, Object> valuesPairs = super.getValuesPairs();
		if (valuesPairs == null) {
			valuesPairs = new HashMap<String, Object>();
		}
		if (this.mBrId != null) {
			valuesPairs.put("brid", this.mBrId);
		}
		if (this.mUserId != null) {
			valuesPairs.put("uid", this.mUserId);
		}
		if (this.mToken != null) {
			valuesPairs.put("token", this.mToken.getLabel());
		}
		return valuesPairs;
	}

	public void setToken(GaToken token) {
		this.mToken = token;
	}

	public void setBrandId(String brid) {
		this.mBrId = brid;
	}

	public void setUserId(String userId) {
		this.mUserId = userId;
	}

}
