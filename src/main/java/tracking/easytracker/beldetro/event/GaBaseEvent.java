/*
 * Holds the analytics fields shared by all event types here: the tracker event, location, type,
 * feature type, action, id and sub-location. getValuesPairs turns the fields that are set into a
 * fresh key/value map, which subclasses extend with their own keys. The Parcelable methods write
 * and read these fields in a fixed order. A subclass with parceled state overrides both
 * writeToParcel and readFromParcel, calls super first in each, and supplies a constructor that
 * forwards the Parcel here.
 */
package tracking.easytracker.beldetro.event;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import tracking.easytracker.beldetro.EasyTracker;
import tracking.easytracker.beldetro.GaAction;
import tracking.easytracker.beldetro.GaFeatureType;
import tracking.easytracker.beldetro.GaLocation;
import tracking.easytracker.beldetro.GaSubLocation;
import tracking.easytracker.beldetro.GaType;

/**
 * The analytic base class for all additional event types..
 * 
 */
public class GaBaseEvent implements Parcelable, Cloneable {

	/**
	 * Builds only plain GaBaseEvent instances, so a subclass needs its own creator to be restored
	 * as its own type.
	 */
	public static final Parcelable.Creator<GaBaseEvent> CREATOR = new Parcelable.Creator<GaBaseEvent>() {

		@Override
		public GaBaseEvent createFromParcel(Parcel in) {
			return new GaBaseEvent(in);
		}

		@Override
		public GaBaseEvent[] newArray(int size) {
			return new GaBaseEvent[size];
		}
	};

	/**
	 * Category and label are both derived from this field; while it is null, getCategory,
	 * getCategoryLabel and getLabel return null.
	 */
	private EasyTracker.GaEvent mEvent;
	private GaLocation mLoc;
	private String mId;
	private GaAction mAction;
	private GaType mTyp;
	private GaFeatureType mFeatureType;
	/**
	 * Stored as a label string so that both setSubLocation overloads can share it.
	 */
	private String mSubLocation;

	public GaBaseEvent() {
	}

	public GaBaseEvent(EasyTracker.GaEvent event) {
		mEvent = event;
	}

	// for subclass parcel read
	public GaBaseEvent(Parcel in) {
		// readFromParcel can be overridden, so a subclass's override runs here, before that
		// subclass's constructor body and field initializers.
		this.readFromParcel(in);
	}

	public EasyTracker.GaEvent getEvent() {
		return mEvent;
	}

	public EasyTracker.GaCat getCategory() {
		return mEvent != null ? this.mEvent.getCat() : null;
	}

	public String getCategoryLabel() {
		return mEvent != null && mEvent.getCat() != null ? this.mEvent.getCat().getLabel() : null;
	}

	public String getLabel() {
		return mEvent != null ? this.mEvent.getLabel() : null;
	}

	public GaBaseEvent setEvent(EasyTracker.GaEvent event) {
		this.mEvent = event;
		return this;
	}

	public GaBaseEvent setLocation(GaLocation location) {
		this.mLoc = location;
		return this;
	}

	public GaLocation getLocation() {
		return this.mLoc;
	}

	public GaBaseEvent setId(String id) {
		this.mId = id;
		return this;
	}

	public String getId() {
		return mId;
	}

	public GaBaseEvent setAction(GaAction action) {
		this.mAction = action;
		return this;
	}

	public GaAction getAction() {
		return this.mAction;
	}

	public GaBaseEvent setType(GaType type) {
		this.mTyp = type;
		return this;
	}

	public GaType getType() {
		return this.mTyp;
	}

	public GaBaseEvent setFeatureType(GaFeatureType featureType) {
		this.mFeatureType = featureType;
		return this;
	}

	public GaFeatureType getFeatureType() {
		return mFeatureType;
	}

	public GaBaseEvent setSubLocation(String subLocation) {
		this.mSubLocation = subLocation;
		return this;
	}

	public GaBaseEvent setSubLocation(GaSubLocation subLocation) {
		// A null argument keeps the current value, unlike the String overload, which clears it.
		if (subLocation != null) {
			this.mSubLocation = subLocation.getLabel();
		}
		return this;
	}

	public String getSubLocation() {
		return this.mSubLocation;
	}

	public Map<String, Object> getValuesPairs() {
		// Each call creates a new map holding only non-null fields, so callers and subclasses can
		// add to it freely.
		Map<String, Object> valuesPairs = new HashMap<String, Object>();
		if (this.mLoc != null) {
			valuesPairs.put("loc", this.mLoc.getLabel());
		}
		if (this.mTyp != null) {
			valuesPairs.put("typ", this.mTyp.getLabel());
		}
		if (this.mFeatureType != null) {
			valuesPairs.put("ft", this.mFeatureType.getLabel());
		}
		if (this.mAction != null) {
			valuesPairs.put("action", this.mAction.getLabel());
		}
		if (this.mId != null) {
			valuesPairs.put("id", this.mId);
		}
		if (this.mSubLocation != null) {
			valuesPairs.put("sloc", this.mSubLocation);
		}
		return valuesPairs;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here must match readFromParcel exactly, because the parcel is read back by
		// position.
		dest.writeSerializable(mEvent);
		dest.writeSerializable(mLoc);
		dest.writeSerializable(mTyp);
		dest.writeSerializable(mFeatureType);
		dest.writeSerializable(mAction);
		dest.writeString(mId);
		dest.writeString(mSubLocation);
	}

	void readFromParcel(Parcel in) {
		mEvent = (EasyTracker.GaEvent) in.readSerializable();
		mLoc = (GaLocation) in.readSerializable();
		mTyp = (GaType) in.readSerializable();
		mFeatureType = (GaFeatureType) in.readSerializable();
		mAction = (GaAction) in.readSerializable();
		mId = in.readString();
		mSubLocation = in.readString();
	}

}
