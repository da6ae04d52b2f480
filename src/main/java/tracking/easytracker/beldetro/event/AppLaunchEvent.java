/*
 * Records an app launch as a parcelable tracking event with a fixed APP_LAUNCH event, APP_LAUNCH
 * type and APP feature type, plus a launch source, a name and a token. getValuesPairs extends the
 * base class's map with these three values, and the parcel methods append them after the base
 * fields.
 */
package tracking.easytracker.beldetro.event;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import tracking.easytracker.beldetro.EasyTracker;
import tracking.easytracker.beldetro.GaAction;
import tracking.easytracker.beldetro.GaFeatureType;
import tracking.easytracker.beldetro.GaType;

/**
 * A tracking event associate with the application launch, through opening notification or widget bar
 * 
 */
public class AppLaunchEvent extends GaBaseEvent {

	/**
	 * Rebuilds events through the Parcel constructor, whose super call dispatches to this class's
	 * readFromParcel override.
	 */
	public static final Parcelable.Creator<AppLaunchEvent> CREATOR = new Parcelable.Creator<AppLaunchEvent>() {
		@Override
		public AppLaunchEvent createFromParcel(Parcel in) {
			return new AppLaunchEvent(in);
		}

		@Override
		public AppLaunchEvent[] newArray(int size) {
			return new AppLaunchEvent[size];
		}
	};

	/** valid values for the source of the action */
	public static enum Source {
		NOTIFICATION("notification"), FEED_WIDGET("feed-widget");

		private String mSource;

		Source(String source) {
			mSource = source;
		}

		public String getSource() {
			return this.mSource;
		}
	}

	/**
	 * These fields have no initializers because unparceling fills them during the super
	 * constructor, and an initializer would run afterwards and erase them.
	 */
	private Source mSource;
	private String mName;
	private String mToken;

	public AppLaunchEvent(Source source, String name, String token, GaAction action) {
		super(EasyTracker.GaEvent.APP_LAUNCH);
		this.setAction(action);
		this.setType(GaType.APP_LAUNCH);
		this.setFeatureType(GaFeatureType.APP);

		mSource = source;
		mName = name;
		mToken = token;
	}

	public AppLaunchEvent(Source source, String name) {
		this(source, name, null, null);
	}

	AppLaunchEvent(Parcel in) {
		super(in);
	}

	@Override
	public Map<String, Object> getValuesPairs() {
		Map<String, Object> valuesPairs = super.getValuesPairs();
		if (valuesPairs == null) {
			valuesPairs = new HashMap<String, Object>();
		}
		// The source must be set, a null name is sent as "unknown", and the token key is written
		// even when its value is null.
		valuesPairs.put("src", mSource.getSource());
		valuesPairs.put("name", mName != null ? mName : "unknown");
		valuesPairs.put("token", mToken);
		return valuesPairs;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// Keep the same order as readFromParcel: base fields, then source, name and token.
		dest.writeSerializable(mSource);
		dest.writeString(mName);
		dest.writeString(mToken);
	}

	@Override
	void readFromParcel(Parcel in) {
		super.readFromParcel(in);
		mSource = (Source) in.readSerializable();
		mName = in.readString();
		mToken = in.readString();
	}

}
