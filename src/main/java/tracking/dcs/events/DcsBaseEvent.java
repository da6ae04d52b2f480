/*
 * Holds the fields every tracking event shares and turns them into JSON through Gson, with each
 * field written under its @SerializedName key. Subclasses add one nested payload field and call
 * sGson.toJson(this) in toString, so their output holds these shared fields next to the payload.
 * Feature and location are set at construction; the other fields are filled in through chained
 * setters.
 */
package tracking.dcs.events;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import tracking.easytracker.beldetro.GaFeature;
import tracking.easytracker.beldetro.GaLocation;

public abstract class DcsBaseEvent {
    /**
     * Shared by every subclass in this package; pretty printing spreads the JSON over several
     * lines, and Gson leaves out fields that are still null.
     */
    static Gson sGson = new GsonBuilder().setPrettyPrinting().create();

    @SerializedName("client_version")
    private String mClientVersion;

    @SerializedName("category")
    private String mCategory;

    @SerializedName("location")
    private String mLocation;

    @SerializedName("timestamp")
    private String mTimestamp;

    @SerializedName("user_id")
    private String mUserId;

    @SerializedName("device")
    private String mDevice;

    @SerializedName("feature")
    private String mFeature;

    @SerializedName("nonce")
    private String mNonce;

    @SerializedName("v")
    private String mVersion;

    @SerializedName("tvc")
    private String mTvc;

    /**
     * Both arguments are dereferenced through getLabel, so passing null for either throws a
     * NullPointerException.
     */
    public DcsBaseEvent(GaFeature feature, GaLocation location) {
        setFeature(feature);
        setLocation(location);
    }

    public DcsBaseEvent setVersion(String version) {
        mVersion = version;
        return this;
    }

    public DcsBaseEvent setUserId(String userId) {
        mUserId = userId;
        return this;
    }

    public DcsBaseEvent setClientVersion(String clientVersion) {
        mClientVersion = clientVersion;
        return this;
    }

    public DcsBaseEvent setDevice(String device) {
        mDevice = device;
        return this;
    }

    public DcsBaseEvent setTimestamp(String timestamp) {
        mTimestamp = timestamp;
        return this;
    }

    public DcsBaseEvent setTvc(String tvc) {
        mTvc = tvc;
        return this;
    }

    public DcsBaseEvent setNonce(String nonce) {
        mNonce = nonce;
        return this;
    }

    public DcsBaseEvent setCategory(String category) {
        mCategory = category;
        return this;
    }

    /**
     * Only the label is stored, so GaLocation.MY_TV appears as "mytv" in the JSON.
     */
    public DcsBaseEvent setLocation(GaLocation location) {
        mLocation = location.getLabel();
        return this;
    }

    public DcsBaseEvent setFeature(GaFeature feature) {
        mFeature = feature.getLabel();
        return this;
    }
}
