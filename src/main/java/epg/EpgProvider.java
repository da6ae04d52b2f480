/*
 * Describes a guide provider that can be rebuilt from binary data, a comma-separated string or a
 * JSON object. The binary and string forms write the same ten fields in one order, and both
 * readers treat the last five as optional, keeping defaults when they are absent. The id and name
 * getters fall back to epg_id and display_label, and the provider-kind checks compare those
 * results with fixed ids or a name substring. Providers sort by channel count, largest first.
 */
package epg;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.beldetro.android.caa.utils.Logger;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Locale;

public class EpgProvider implements Comparable<EpgProvider> {

	public enum ProviderID {
		SKY, XFINITY, ANY_OTHER
	}

	private long id;
	private String name;
	private String type;
    private String display_device;
    private String display_location;
	private long epg_id;
	private String display_label;
	private String location;
	private String device;
	private int channel_count;

	public EpgProvider(long id, String name) {
		this.name = name;
		this.id = id;
	}
	
	public EpgProvider(String id, String name) {
		this.id = Long.parseLong(id);
		this.name = name;
	}
	
	/**
	 * The first five values must be present. Any exception while reading the rest, for example at
	 * end of input for a shorter record, keeps whatever was read and leaves the others at their
	 * defaults. Empty strings become null, undoing serialize's null-to-empty mapping.
	 */
	public EpgProvider(DataInput inp) throws IOException {
		id = inp.readLong();
        String tempName = inp.readUTF();
        name = tempName.length() > 0 ? tempName : null;
        String tempType = inp.readUTF();
        type = tempType.length() > 0 ? tempType : null;
        String tempDeviceDisplay = inp.readUTF();
        display_device = tempDeviceDisplay.length() > 0 ? tempDeviceDisplay : null;
        String tempLocationDisplay = inp.readUTF();
        display_location = tempLocationDisplay.length() > 0 ? tempLocationDisplay : null;
		try{
			epg_id = inp.readLong();
			String tempLabel = inp.readUTF();
			display_label = tempLabel.length() > 0 ? tempLabel : null;

            String tempLocation = inp.readUTF();
            location = tempLocation.length() > 0 ? tempLocation : null;
            String tempDevice = inp.readUTF();
            device = tempDevice.length() > 0 ? tempDevice : null;
			channel_count = inp.readInt();
		}catch(Exception exp){
            // the remaining fields may be absent; keep their defaults
        }
	}

	public EpgProvider(String stringSerialised){
		// The -1 limit keeps trailing empty fields, so empty last values still give ten elements.
		// Unlike the binary reader, empty text stays an empty string rather than null. A missing
		// or unparsable optional field stops parsing at that point with the earlier values kept.
		// Round trips only hold when no text field contains a comma.
		String[] elements = stringSerialised.split(",", -1);
		id = Long.parseLong(elements[0]);
		name = elements[1];
		type = elements[2];
		display_device = elements[3];
		display_location = elements[4];
		try{
			epg_id = Long.parseLong(elements[5]);
			display_label = elements[6];
			location = elements[7];
            device = elements[8];
			channel_count = Integer.parseInt(elements[9]);
		}catch(Exception exp){}
	}

	public long getId() {		/* falls back to epg_id when id is unset */
		return id != 0 ? id : epg_id;
	}

	public String getName() {
		return (name != null && name.length() > 0) ? name : display_label;
	}

    public String getDevice() {
        return device;
    }

    public String getLocation() {
        return location;
    }

	public int getChannelCount() {
		return channel_count;
	}
	
	@Override
	public int compareTo(EpgProvider another) {
		// The comparison result is negated to sort in descending order: counts of 120 and 80 give
		// -1, so 120 sorts first.
		return Double.compare(channel_count, another.getChannelCount()) * -1;
	}

    public void serialize(DataOutput out) throws IOException {
        out.writeLong(id);
        out.writeUTF(name != null ? name : "");
        out.writeUTF(type != null ? type : "");
        out.writeUTF(display_device != null ? display_device : "");
        out.writeUTF(display_location != null? display_location : "");
        out.writeLong(epg_id);
        out.writeUTF(display_label != null ? display_label: "");
		out.writeUTF(location != null ? location : "");
		out.writeUTF(device != null ? device : "");
		out.writeInt(channel_count);
	}

	public String serializeToString(){
		StringBuilder sb = new StringBuilder();
		sb.append(id).append(",");
		if(name!=null)sb.append(name);
		sb.append(",");
		if(type!=null)sb.append(type);
		sb.append(",");
		if(display_device!=null)sb.append(display_device);
		sb.append(",");
		if(display_location!=null)sb.append(display_location);
		sb.append(",");
		sb.append(epg_id).append(",");
		if(display_label!=null)sb.append(display_label);
		sb.append(",");
		if(location!=null)sb.append(location);
		sb.append(",");
		if(device!=null)sb.append(device);
		sb.append(",");
        sb.append(channel_count);
		return sb.toString();
	}

    public ProviderID getProviderID(){
        // The id check takes priority over the name check, so id 3 reports the first kind whatever
        // the name says.
        return isSky() ? ProviderID.SKY : (isComcast() ? ProviderID.XFINITY : ProviderID.ANY_OTHER);
    }

    public boolean isComcast(){
		// The name, or the display label standing in for it, is matched case-insensitively using
		// the default locale.
		return getName() != null && getName().toLowerCase(Locale.getDefault()).contains("comcast");
	}

    public boolean isSky(){
        return (getId() == 3);
    }

	public boolean isVirgin(){
		return (getId() == 4);
	}

    public boolean isFreeview(){
        // Id 1 is true here as well as in isFoxtel.
        return (getId() == 1 || getId() == 2);
    }

	public boolean isFoxtel(){
		return (getId() == 1);
	}

    /**
     * The checks go in a fixed order and the first match wins, so a provider with id 3 and a
     * matching name still gets the first label. "unknown" is the result when none match.
     */
    public String getGaLabel(){
        String prv = "unknown";
        if (isSky()){
            prv = "sky";
        }else if (isComcast()){
            prv = "comcast";
        }else if(isFoxtel()){
            prv = "foxtel";
        }
        return prv;
    }

	public static class EpgProviderDeserializer implements  JsonDeserializer<EpgProvider> {

		private static final String TAG = EpgProviderDeserializer.class.getSimpleName();

		@Override
		public EpgProvider deserialize(JsonElement json, Type type, JsonDeserializationContext jdc) throws JsonParseException {
			EpgProvider result = null;
			try {
				JsonObject jo = json.getAsJsonObject();
				String id = null;
				String name = null;

				JsonElement jId = jo.get("id");
				if(jId != null){
					id = jId.getAsString();
				}

				JsonElement jName = jo.get("name");
				if(jName != null){
					name = jName.getAsString();
				}

				if(id != null && name != null) {
					result = new EpgProvider(id, name);
				}

			} catch (Exception ex) {
				Logger.e(TAG, "Error parsing friend", ex);
			}

			return result;
		}
	}
}
