/*
 * Holds one EPG channel's metadata and its SD and HD logical channel numbers (LCNs), filled either
 * from a server JSON object or from the app's own binary Serializer format. Number lookups pick
 * between the SD and HD lists using the current provider's HD setting, falling back to the other
 * list when the preferred one is empty. The transient flags and sort value are set after loading
 * and are never written by serialize. getLCNValue turns the first available number into an integer
 * key for ordering.
 */
package epg;

import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.ServiceUrls;

import data.Deserializer;
import data.JsonSerializable;
import data.Serializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EpgChannel implements JsonSerializable {

    private String channelId;
    private String channelServiceId;
    private String name;
    private int displayOrder;
    private String masterBrandId;
    private String masterBrandName;
    private String logo;
    private List<String> LCNs;
    private List<String> HDLCNs;
    private int timeShift;
    private int timeShiftOf;

    /**
     * These three are not written by serialize, not read by either deserialize, and not copied by
     * the copy constructor, so they keep their defaults until their setters run.
     */
    private transient boolean hasAlternateHDChannel;
    private transient int sortValue;
    private transient boolean isHidden;

    /**
     * Starts with empty mutable LCN lists so addLCN and the lookups work before any deserialize;
     * every other field stays null or zero.
     */
    public EpgChannel() {
        LCNs = new ArrayList<String>();
        HDLCNs = new ArrayList<String>();

        timeShift = 0;
    }

    /**
     * Copies only the serialized fields. The two LCN lists are shared references, so addLCN on
     * either instance shows in both, and the transient flags start at their defaults.
     */
    public EpgChannel(EpgChannel other) {
        this.channelId = other.channelId;
        this.channelServiceId = other.channelServiceId;
        this.name = other.name;
        this.displayOrder = other.displayOrder;
        
        this.masterBrandId = other.masterBrandId;
        this.masterBrandName = other.masterBrandName;
        this.logo = other.logo;
        this.LCNs = other.LCNs;
        this.HDLCNs = other.HDLCNs;
        this.timeShift = other.timeShift;
        this.timeShiftOf = other.timeShiftOf;
    }

    public String getId() {
        return channelId;
    }

    void setId(String id) {
        this.channelId = id;
    }

    public void addLCN(String lcn) {
        LCNs.add(lcn);
    }

    /**
     * return the LCN of the channel, preferentially HD unless user has disabled the HD setting
     */
    public String getLCN() {
        // The provider's HD preference decides which list is tried first. For example, LCNs ["7"]
        // and HDLCNs ["70"] give "70" with HD on and "7" with HD off; the result is null only when
        // both lists are empty.
        if (!BeldetroApplication.get(CurrentProviderManager.class).isUseHD()) {
            if (LCNs.size() > 0) {
                return LCNs.get(0);
            } else if (HDLCNs.size() > 0) { // if it only has a HD channel, fallback to that
                return HDLCNs.get(0);
            }

        } else {
            if (HDLCNs.size() > 0) {
                return HDLCNs.get(0);
            } else if (LCNs.size() > 0) { // if it only has an SD channel, fallback to that
                return LCNs.get(0);
            }
        }

        return null;
    }

    /**
     * return the SD LCN
     */
    public String getPrimarySDLCN() {
        return LCNs.size() > 0 ? LCNs.get(0) : null;
    }

    /**
     * return the HD LCN
     */
    public String getPrimaryHDLCN() {
        return HDLCNs.size() > 0 ? HDLCNs.get(0) : null;
    }

    public boolean hasLCN(String lcn) {
        // Checks both lists, so a number found only in the HD list also matches.
        return LCNs.contains(lcn) || HDLCNs.contains(lcn);
    }

    public boolean isHD() {
        return HDLCNs.size() > 0;
    }

    public boolean isBothHDAndSD() {
        return HDLCNs.size() > 0 && LCNs.size() > 0;
    }

    public boolean hasAlternateHDChannel() {
        return hasAlternateHDChannel;
    }

    void setHasAlternateHDChannel(boolean hasAlternateHDChannel) {
        this.hasAlternateHDChannel = hasAlternateHDChannel;
    }

    public String getName() {
        return name;
    }

    void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the raw name, the same value as getName; no normalisation is applied here.
     */
    public String getNormalisedName() {
        return name;
    }

    public String getProviderName() {
        return name;
    }

    public String getMasterbrandId() {
        return masterBrandId;
    }

    void setMasterbrandId(String masterbrandId) {
        this.masterBrandId = masterbrandId;
    }

    public String getServiceId() {
        return channelServiceId;
    }

    void setServiceId(String serviceId) {
        this.channelServiceId = serviceId;
    }

    public String getLogo() {
        return logo;
    }

    void setLogo(String logo) {
        this.logo = logo;
    }

    public int getTimeShift() {
        return timeShift;
    }

    public int getSortValue() {
        return sortValue;
    }

    public void setSortValue(int sortValue) {
        this.sortValue = sortValue;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public void setIsHidden(boolean isHidden) {
        this.isHidden = isHidden;
    }

    //-----------------------------------------------------------------
    //region Serialization

    @Override
    public void serialize(Serializer output) throws IOException {
        // The field order here is the binary format. deserialize(Deserializer) must read the same
        // fields with the same types in the same order, or every later field is misread.
        output.writeString(channelId);
        output.writeString(channelServiceId);
        output.writeString(name);
        output.writeInt(displayOrder);
        output.writeString(masterBrandId);
        output.writeString(masterBrandName);
        output.writeString(logo);
        output.writeStringArray(LCNs);
        output.writeStringArray(HDLCNs);
        output.writeInt(timeShift);
        output.writeInt(timeShiftOf);
    }

    @Override
    public void deserialize(Deserializer input) throws IOException {
        channelId = input.readString();
        channelServiceId = input.readString();
        name = input.readString();
        displayOrder = input.readInt();
        masterBrandId = input.readString();
        masterBrandName = input.readString();
        logo = input.readString();
        LCNs = input.readStringArray();
        HDLCNs = input.readStringArray();
        timeShift = input.readInt();
        timeShiftOf = input.readInt();
    }

    @Override
    public void deserialize(JsonReader reader) throws IOException, JsonParseException {
        // Reads one JSON object whose keys may come in any order, and skips unknown keys. Fields
        // whose keys are absent keep their previous values, and masterBrandName is never set from
        // JSON.
        reader.beginObject();

        while(reader.hasNext()) {
            String name = reader.nextName();
            if ("channel_id".equals(name)) {
                channelId = reader.nextString();
            } else if ("channel_name".equals(name)) {
                // The local variable name shadows the field, hence this.name.
                this.name = reader.nextString();
            } else if ("service_id".equals(name)) {
                channelServiceId = reader.nextString();
            } else if ("display_order".equals(name)) {
                displayOrder = reader.nextInt();
            } else if ("masterbrand_id".equals(name)) {
                masterBrandId = reader.nextString();
            } else if ("timeshift".equals(name)) {
                timeShift = reader.nextInt();
            } else if ("timeshift_of".equals(name)) {
                timeShiftOf = reader.nextInt();
            } else if ("logo".equals(name)) {
                // Stores a URL template: the {width}x{height} placeholders stay in the string for
                // later substitution, followed by the image path sent by the server.
                String baseUrl = BeldetroApplication.get(ServiceUrls.class).getEpgImageBaseUrl();
                String format = "{width}x{height}/";
                logo = baseUrl + format + reader.nextString();
            } else if ("lcns".equals(name)) {
                // A fresh list replaces any earlier one, so if the key repeats, only the last
                // array is kept.
                LCNs = new ArrayList<String>();
                reader.beginArray();
                while (reader.hasNext()) {
                    LCNs.add(reader.nextString());
                }
                reader.endArray();
            } else if ("hd_lcns".equals(name)) {
                HDLCNs = new ArrayList<String>();
                reader.beginArray();
                while (reader.hasNext()) {
                    HDLCNs.add(reader.nextString());
                }
                reader.endArray();
            } else {
                reader.skipValue();
            }
        }

        reader.endObject();
    }

    //endregion

    public int getLCNValue() {
        // Prefers the first SD number, then the first HD number; a value that isn't numeric makes
        // parseFloat throw NumberFormatException.
        String value = "";
        if (LCNs.size() > 0) {
            value = LCNs.get(0);
        }
        if (TextUtils.isEmpty(value) && HDLCNs.size() > 0) {
            value = HDLCNs.get(0);
        }
        if (TextUtils.isEmpty(value)) {
            // With no number at all, the result is Integer.MAX_VALUE, which orders after every
            // numbered channel.
            return Integer.MAX_VALUE;
        } else {
            // Scales by 100 so up to two decimal places survive as an integer; for example, "2.5"
            // gives 250 and "12" gives 1200.
            return (int)(Float.parseFloat(value) * 100);
        }
    }

    @Override
    public String toString() {
        // Returns only the name, which is null until set.
        return name;
    }

}
