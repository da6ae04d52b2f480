/*
 * Downloads, caches and parses one channel's programme list for one day, as a Download keyed by
 * day id and service id, with its file stored under the day's folder. The nested Data class holds
 * the parsed EpgProgramme list and reads it either from the server's JSON array or from the cached
 * binary file. isUpToDate checks the channel stubs held by Epg to decide whether this day's stubs
 * exist. File writes and parse failures post follow-up work to the application handler.
 */
package epg;

import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.ServiceUrls;

import data.Deserializer;
import data.Download;
import data.JsonSerializable;
import data.Serializable;
import data.Serializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EpgChunk extends Download {

    /**
     * Parsed payload of one chunk; each programme is created with the owning chunk's service id.
     */
    public static class Data implements JsonSerializable {
        private EpgChunk chunk;
        private List<EpgProgramme> programmes;

        public Data(EpgChunk chunk) {
            this.chunk = chunk;
        }

        List<EpgProgramme> getProgrammes() {
            return programmes;
        }

        //-----------------------------------------------------------------
        //region Serialization

        @Override
        public void deserialize(JsonReader reader) throws IOException, JsonParseException {
            programmes = new ArrayList<EpgProgramme>();
            reader.beginArray();
            // Yields the thread once before the parse loop; this does not change the result.
            Thread.yield();
            while (reader.hasNext()) {
                EpgProgramme programme = new EpgProgramme(chunk.getChannelServiceId());
                programme.deserialize(reader);
                programmes.add(programme);
            }
            reader.endArray();
        }

        @Override
        public void deserialize(Deserializer input) throws IOException {
            // Binary layout is a count followed by each programme in order, matching serialize
            // below.
            int c = input.readInt();
            programmes = new ArrayList<EpgProgramme>(c);
            for (int i = 0; i < c; i++) {
                EpgProgramme p = new EpgProgramme(chunk.getChannelServiceId());
                p.deserialize(input);
                programmes.add(p);
            }
        }

        @Override
        public void serialize(Serializer output) throws IOException {
            output.writeInt(programmes.size());

            for (EpgProgramme p : programmes) {
                p.serialize(output);
            }
        }

        //endregion
    }

    /**
     * A single shared Runnable, so every posted reset runs the inherited reset() on the handler's
     * thread.
     */
    private Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            reset();
        }
    };

    private final Epg epg;
    private final String channelServiceId;
    private String fingerprint;
    private final String dateId;
    private final long dateValue;
    private int displayOrder;

    public EpgChunk(Epg epg, String channelServiceId, String fingerprint, String dateId) {
        // The key and the file path both derive from dateId and the service id; dateValue is
        // computed once from dateId.
        super(
            dateId + "_" + channelServiceId,
            epg.getFilePath(dateId + "/" + channelServiceId + ".dat"));
        this.epg = epg;
        this.fingerprint = fingerprint;
        this.dateId = dateId;
        this.dateValue = Epg.getChunkDateIdValue(dateId);
        this.channelServiceId = channelServiceId;
    }

    public String getKey() {
        return dateId + "_" + channelServiceId;
    }

    String getDateId() {
        return dateId;
    }

    long getDateValue() {
        return dateValue;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    String getChannelServiceId() {
        return channelServiceId;
    }

    int getDisplayOrder() {
        return displayOrder;
    }

    void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    @Override
    public String getUrl() {
        String baseUrl = BeldetroApplication.get(ServiceUrls.class).getEpgBaseUrlCDN();

        String urlPart1 = fingerprint + "/service/" + channelServiceId + "/";
        // Splits dateId into path segments: the first four characters, the next two, then the
        // rest, so an eight-character id abcdefgh becomes abcd/ef/gh. An id shorter than six
        // characters throws StringIndexOutOfBoundsException.
        String urlPart2 = dateId.substring(0, 4) + "/" + dateId.substring(4, 6) + "/" + dateId.substring(6);
        return baseUrl + urlPart1 + urlPart2;
    }

    @Override
    public Serializable createDataInstance() {
        return new Data(this);
    }

    List<EpgProgramme> getProgrammes() {
        Data data = (Data)currentData;
        // Returns a new empty list when nothing is loaded, so callers can iterate without a null
        // check; a loaded list is returned as it is.
        return data == null ? new ArrayList<EpgProgramme>() : data.getProgrammes();
    }

    public EpgProgramme findProgrammeForTime(long time) {
        EpgProgramme found = null;

        Data data = (Data)currentData;

        if (data != null) {
            for (EpgProgramme p : data.programmes) {
                // The interval is half-open, so a time equal to a programme's end belongs to the
                // next programme; the first match in list order wins.
                if (time >= p.getStartTime() && time < p.getEndTime()) {
                    found = p;
                    break;
                }
            }
        }

        return found;
    }

    //-----------------------------------------------------------------
    // region EpgProgrammes - impl for Download

    @Override
    public boolean isUpToDate() {
        boolean upToDate = true;

        // While Epg's lookup data is still being deserialized, the chunk counts as up to date.
        if (epg.isLookupDeserializationPending()) {
            // not yet fully deserialized
        } else {
            EpgChannelStubs currentStubs = epg.getChannelStubs(channelServiceId, false);
            if (currentStubs == null) {
                upToDate = false;
            } else {
                EpgChunkStubs chunkStubs = currentStubs.getChunkStubs(dateValue);
                if (chunkStubs == null) {
                    upToDate = false;
                } else if (chunkStubs.getStubs().size() < 2) {
                    upToDate = false;
                }
            }
        }

        return upToDate;
    }

    @Override
    public void serializeToFile(Serializable dataToSerialize) {
        super.serializeToFile(dataToSerialize);
        // reset() is posted after the write, so it runs later on the handler's thread instead of
        // inline.
        BeldetroApplication.handler.post(resetRunnable);
    }

    @Override
    public void onDeserializationFailure(String error, Exception e) {
        super.onDeserializationFailure(error, e);
        // A failed read restarts the chunk updater through the handler, passing true.
        BeldetroApplication.handler.post(new Runnable() {
            @Override
            public void run() {
                epg.startChunksUpdater(true);
            }
        });
    }

    //endregion
}
