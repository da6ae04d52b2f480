/*
 * Describes a feature click event whose extras (a token label, a brand id and a numeric value) are
 * added to the base map only when set. Fluent setters return the event so callers can chain them
 * after construction. A static factory builds a dismiss event for a recommendation widget, and the
 * nested feed-item subclass adds a content type and a feed id on top of the same map.
 */
package tracking.easytracker.beldetro.event;

import com.beldetro.android.caa.home.feed.json.FeedContentType;
import com.beldetro.android.caa.ui.follow.recommendation.RecommendationWidgetContext;

import java.util.HashMap;
import java.util.Map;

import tracking.easytracker.beldetro.EasyTracker;
import tracking.easytracker.beldetro.GaAction;
import tracking.easytracker.beldetro.GaFeatureType;
import tracking.easytracker.beldetro.GaLocation;
import tracking.easytracker.beldetro.GaType;

/**
 * A base click event from the client
 * 
 */
public class FeatureClickEvent extends GaBaseEvent {

	/** valid values for the different social network token */
	public static enum Token {
		/**
		 * Only the label string is stored and sent under the token key.
		 */
		USER("user"), FEED("feed"), CELEB("celeb"), HULU("hulu"), NETFLIX("netflix"), AMAZON("amazon"), BOB("bob");

		private String mLabel;

		Token(String label) {
			this.mLabel = label;
		}

		public String getLabel() {
			return this.mLabel;
		}
	}

	private int mValue;
	private String mBrandId;
	private String mToken;

	public FeatureClickEvent(GaType typ, GaLocation loc, GaFeatureType featureType, String id) {
		super(EasyTracker.GaEvent.FEATURE_CLICK);
		// -1 marks the value as unset, so getValuesPairs skips it; zero and positive values are
		// sent, but negative values never are.
		mValue = -1;
		setLocation(loc);
		setType(typ);
		setFeatureType(featureType);
		setId(id);
	}

	public FeatureClickEvent(GaType typ, GaLocation loc, GaFeatureType featureType) {
		this(typ, loc, featureType, null);
	}

	public FeatureClickEvent(GaType typ, GaLocation loc) {
		this(typ, loc, null);
	}

	public static GaBaseEvent createRecommendedWidgetDismissEvent(RecommendationWidgetContext.WidgetType widgetType, GaLocation loc) {
		FeatureClickEvent event = new FeatureClickEvent(GaType.RECOMMENDED_WIDGET, loc, GaFeatureType.SOCIAL_NETWORK);
		event.setAction(GaAction.DISMISS);

		// A widget type not listed here leaves the token null, so the resulting map has no token
		// key.
		switch (widgetType) {
		case CELEBRITIES:
			event.setToken(FeatureClickEvent.Token.CELEB);
			break;
		case SHOWS:
			event.setToken(FeatureClickEvent.Token.FEED);
			break;
		case USERS:
			event.setToken(FeatureClickEvent.Token.USER);
			break;
		}
		return event;
	}

	public FeatureClickEvent setToken(Token token) {
		// Stores only the label, so passing null throws here; the String overload accepts null and
		// clears the field.
		this.mToken = token.getLabel();
		return this;
	}

	public FeatureClickEvent setToken(String token) {
		this.mToken = token;
		return this;
	}

	public FeatureClickEvent setValue(int value) {
		this.mValue = value;
		return this;
	}

	public FeatureClickEvent setBrandId(String brandId) {
		this.mBrandId = brandId;
		return this;
	}

	@Override
	public Map<String, Object> getValuesPairs() {
		Map<String, Object> valuesPairs = super.getValuesPairs();
		if (valuesPairs == null) {
			valuesPairs = new HashMap<String, Object>();
		}
		if (this.mToken != null) {
			valuesPairs.put("token", this.mToken);
		}
		if (this.mBrandId != null) {
			valuesPairs.put("brid", this.mBrandId);
		}
		// For example, setValue(0) sends val=0, while the default of -1 is left out.
		if (mValue > -1) {
			valuesPairs.put("val", mValue);
		}
		return valuesPairs;
	}

	/**
	 * A feed-item variant that adds the item-type and feedid keys after the parent's keys.
	 */
	public static class FeedItemFeatureClickEvent extends FeatureClickEvent {

		private String mFeedContentType;
		private String mFeedId;

		public FeedItemFeatureClickEvent(GaType typ, GaLocation loc) {
			super(typ, loc);
		}

		public FeedItemFeatureClickEvent(GaType typ, GaLocation loc, GaFeatureType featureType) {
			super(typ, loc, featureType);
		}

		public FeedItemFeatureClickEvent(GaType typ, GaLocation loc, GaFeatureType featureType, String id) {
			super(typ, loc, featureType, id);
		}

		public FeedItemFeatureClickEvent(GaType typ, GaLocation loc, String id) {
			// Passes a null feature type, so no ft key appears unless setFeatureType is called
			// later.
			this(typ, loc, null, id);
		}

		public FeedItemFeatureClickEvent setFeedContentType(String type) {
			this.mFeedContentType = type;
			return this;
		}

		public FeedItemFeatureClickEvent setFeedContentType(FeedContentType type) {
			this.mFeedContentType = type.getLabel();
			return this;
		}

		public FeedItemFeatureClickEvent setFeedId(String feedId) {
			this.mFeedId = feedId;
			return this;
		}

		@Override
		public Map<String, Object> getValuesPairs() {
			// No null check is needed because FeatureClickEvent.getValuesPairs always returns a
			// map.
			Map<String, Object> valuesPairs = super.getValuesPairs();
			if (this.mFeedContentType != null) {
				valuesPairs.put("item-type", this.mFeedContentType);
			}
			if (this.mFeedId != null) {
				valuesPairs.put("feedid", this.mFeedId);
			}
			return valuesPairs;
		}

	}

}
