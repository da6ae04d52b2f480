/*
 * Holds a link's url and title and moves them between three forms: a JSON object, the app's binary
 * Serializer stream and an Android Parcel. The binary and Parcel forms both store url first and
 * title second, and each reader keeps that order to match its writer.
 */
package epg;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.stream.JsonReader;
import com.beldetro.android.caa.entity.json.AbstractLink;

import data.Deserializer;
import data.Serializable;
import data.Serializer;

import java.io.IOException;

public class EpgLink extends AbstractLink implements Serializable {
    private String mUrl;
    private String mTitle;

    private EpgLink(Parcel in) {
        readFromParcel(in);
    }

    public EpgLink(JsonReader reader) throws IOException {
        // Keys other than url and title are skipped, so a field missing from the object stays
        // null.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if ("url".equals(name)) {
                mUrl = reader.nextString();
            } else if ("title".equals(name)) {
                mTitle = reader.nextString();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    public EpgLink() {
    }

    /*
     * (non-Javadoc)
     *
     * @see com.beldetro.android.caa.entity.json.AbstractLink#getUrl()
     */
    public String getUrl() {
        return mUrl;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.beldetro.android.caa.entity.json.AbstractLink#getTitle()
     */
    public String getTitle() {
        return mTitle;
    }

    public void deserialize(Deserializer input) throws IOException {
        mUrl = input.readString();
        mTitle = input.readString();
    }

    public void serialize(Serializer output) throws IOException {
        output.writeString(mUrl);
        output.writeString(mTitle);
    }

    private void readFromParcel(Parcel in) {

        mUrl = in.readString();
        mTitle = in.readString();
    }

    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(mUrl);
        dest.writeString(mTitle);

    }

    /**
     * Rebuilds a link through the private Parcel constructor, which reads url then title in the
     * order writeToParcel wrote them.
     */
    public static final Parcelable.Creator<EpgLink> CREATOR = new Parcelable.Creator<EpgLink>() {
        public EpgLink createFromParcel(Parcel in) {
            return new EpgLink(in);
        }

        public EpgLink[] newArray(int size) {
            return new EpgLink[size];
        }
    };

}
