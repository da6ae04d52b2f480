/*
 * Downloads and caches, for one EPG, a table of fingerprint strings keyed by service id and then
 * by date id. The constructor gives the base download a name, a cache file path from the Epg, a
 * refresh period and the EPG network executor. getUrl builds the request from the Epg's id and the
 * app's TVC, and canBeUpdated holds updates back until the Epg has an id and at least one channel.
 * Data parses the JSON reply and also reads and writes the same two-level map in a binary form for
 * the cache file.
 */
package epg;

import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.config.ServiceUrls;

import data.Deserializer;
import data.JsonSerializable;
import data.Serializable;
import data.Serializer;
import data.SimpleDownload;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import misc.AsyncTask;

public class EpgFingerprints extends SimpleDownload {
    /**
     * 1000*60*30 = 1,800,000, which is thirty minutes counted in milliseconds; it is passed to the
     * base class as this download's refresh period.
     */
    private static final int AUTOREFRESH_PERIOD = 1000*60*30;

    private final Epg epg;

    EpgFingerprints(Epg epg) {
        super("epgFingerprints", epg.getFilePath("fingerprints.dat"), AUTOREFRESH_PERIOD, AsyncTask.NETWORK_EXECUTOR_EPG);
        this.epg = epg;
    }

    @Override
    public String getUrl() {
        return BeldetroApplication.get(ServiceUrls.class).getEpgBaseUrlDYN() + "1/epg/" + epg.getEpgId() + "/lineup/fingerprints?tvc=" + BeldetroApplication.get(
                AppPreferences.class).getTVC();
    }

    @Override
    public Serializable createDataInstance() {
        return new Data();
    }

    @Override
    protected boolean canBeUpdated() {
        // Only update fingerprints once the channel data is present
        return (epg.getEpgId() != null) && (epg.getNumChannels() > 0);
    }

    public static class Data implements JsonSerializable {
        /**
         * The outer key is a service id and the inner map goes from date id to fingerprint. Both
         * deserializers clear it first, so a read replaces the map rather than merging into it.
         */
        HashMap<String,Map<String,String>> fingerprints = new HashMap<String,Map<String,String>>();

        /**
         * Binary layout: the service count, then for each service its id, its date count and that
         * many date id/fingerprint string pairs. Entries follow HashMap iteration order, so the
         * order can differ between writes.
         */
        public void serialize(Serializer output) throws IOException {
            // Write out fingerprints.
            output.writeInt(fingerprints.size());
            for (Map.Entry<String,Map<String,String>> entry : fingerprints.entrySet()) {
                // Write service ID
                output.writeString(entry.getKey());

                // Write date map
                output.writeInt(entry.getValue().size());
                for (Map.Entry<String,String> subentry : entry.getValue().entrySet()) {
                    // Write date ID
                    output.writeString(subentry.getKey());

                    // Write fingerprint
                    output.writeString(subentry.getValue());
                }
            }
        }

        /**
         * Reads the fields in exactly the order serialize writes them. If a service id appears
         * twice, only the last date map is kept.
         */
        public void deserialize(Deserializer input) throws IOException {
            fingerprints.clear();

            // Read fingerprints.
            int count = input.readInt(); // # of serviceIds
            for (int serviceIx=0; serviceIx<count; ++serviceIx) {
                // Read service id
                String serviceId = input.readString();
                Map<String,String> dateMap = new HashMap<String,String>();

                int dateCount = input.readInt(); // # of dates in the date map
                for (int dateIx=0; dateIx<dateCount; ++dateIx) {
                    // Read date id
                    String dateId = input.readString();
                    String fingerprint = input.readString();
                    dateMap.put(dateId, fingerprint);
                }

                fingerprints.put(serviceId, dateMap);
            }
        }

        public void deserialize(JsonReader reader) throws IOException,JsonParseException {
            fingerprints.clear();

            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                // The schedule-wide fingerprint is read and discarded; only the per-service values
                // are kept.
                if ("epg_schedule_fingerprint".equals(name)) {
                    reader.nextString();
                } else if ("services".equals(name)) {
                    reader.beginObject();
                    while (reader.hasNext()) {
                        String serviceId = reader.nextName();
                        Map<String,String> dateMap = new HashMap<String,String>();
                        // The map is stored before it is filled, so a service whose object is
                        // empty still gets an entry, with no dates.
                        fingerprints.put(serviceId, dateMap);

                        reader.beginObject();
                        while (reader.hasNext()) {
                            String dateString = reader.nextName();
                            String fingerprint = reader.nextString();
                            dateMap.put(dateString, fingerprint);
                        }
                        reader.endObject();
                    }
                    reader.endObject();
                }
            }
            reader.endObject();
        }
    }
}
