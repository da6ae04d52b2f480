/*
 * A search click event with a fixed SEARCH feature type. Its optional token, rank, auto flag,
 * result type, result name and TV room id are added to the base map only when set.
 */
package tracking.easytracker.beldetro.event;

import java.util.Map;

import tracking.easytracker.beldetro.EasyTracker;
import tracking.easytracker.beldetro.GaFeatureType;
import tracking.easytracker.beldetro.GaType;

/**
 * A search feature click event
 *
 */
public class SearchFeatureClickEvent extends GaBaseEvent {

    private final String mToken;
    private final String mResType;
    private final String mResName;
    private String mTvRoomId;
    private int mRank;
    /**
     * Boxed so that null can mean unknown, in which case the isauto key is left out.
     */
    private final Boolean mIsAuto;

    public SearchFeatureClickEvent(GaType type, String token, int rank, Boolean isAuto, String resType, String resName) {
        super(EasyTracker.GaEvent.FEATURE_CLICK);
        this.mRank = -1;
        this.setType(type);
        this.setFeatureType(GaFeatureType.SEARCH);

        this.mToken = token;
        this.mRank = rank;
        this.mIsAuto = isAuto;
        this.mResType = resType;
        this.mResName = resName;
    }

    public SearchFeatureClickEvent(GaType type, String token) {
        // Rank -1 and null extras mean only the base keys and the token are sent.
        this(type, token, -1, null, null, null);
    }

    public SearchFeatureClickEvent(GaType type) {
        this(type, null);
    }

    public void setTvRoomId(String tvRoomId) {
        this.mTvRoomId = tvRoomId;
    }

    @Override
    public Map<String, Object> getValuesPairs() {
        // The base class always returns a new map, so it can be filled without a null check.
        Map<String, Object> gaParams = super.getValuesPairs();

        if (this.mToken != null) {
            gaParams.put("token", this.mToken);
        }
        // For example, rank 0 is sent as rank=0, while -1 or any other negative rank is omitted.
        if (this.mRank > -1) {
            gaParams.put("rank", mRank);
        }
        if (this.mIsAuto != null) {
            gaParams.put("isauto", mIsAuto);
        }
        if (this.mResType != null) {
            gaParams.put("restyp", mResType);
        }
        if (this.mResName != null) {
            gaParams.put("resname", mResName);
        }
        if (this.mTvRoomId != null) {
            gaParams.put("TVRoomId", mTvRoomId);
        }

        return gaParams;
    }
}
