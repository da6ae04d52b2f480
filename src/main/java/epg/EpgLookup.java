package epg;

import android.text.TextUtils;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.utils.Logger;

import data.DataSource;
import data.Deserializer;
import data.Download;
import data.Serializable;
import data.Serializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// This class provides helper functions to look up programme stub information by various different
// methods. The lookup data object is serialized directly to disk rather than to a memory data
// object first; pending changes are written out by commitChangesIfNecessary().
public class EpgLookup extends Download implements DataSource.DataListener {
    /**
     * Set by every change to the stub data. Cleared by commitChangesIfNecessary just before it
     * writes the file, so a change made during the write is committed next time.
     */
    boolean needsCommit;

    private final Epg epg;

    EpgLookup(Epg epg) {
        super("epglookup", epg.getFilePath("lookup.dat") );
        this.epg = epg;
        serializeDirectToDisk = true;
        // Starts with empty data so lookups return no match instead of null before anything is
        // loaded.
        setCurrentData(new Data());
        bind(this);
    }

    /**
     * Scans every channel for the broadcast event id, in HashMap order. An empty channelServiceId
     * matches any channel. The search stops at the first match whose masterbrand agrees, or at any
     * match when masterbrandId is null. With no masterbrand match, the last hit whose service id
     * matched is returned; when none matched, the last hit comes with a null programmeStub.
     */
    public synchronized SearchResult lookup(int broadcast_event_id, String masterbrandId, String channelServiceId) {
        final Data data = (Data)currentData;
        if (data != null) {
            SearchResult result = null;
            for (Map.Entry<String, EpgChannelStubs> entry : data.allChannelStubs.entrySet()) {
                EpgProgrammeStub stub = entry.getValue().findStubByBroadcastEventId(broadcast_event_id);
                if (stub != null && (result == null || result.programmeStub == null || isSameServiceId(channelServiceId, entry.getKey()))) {
                    result = new SearchResult();
                    result.channelServiceId = entry.getKey();
                    if (isSameServiceId(channelServiceId, result.channelServiceId)) {
                        result.programmeStub = stub;
                        if (masterbrandId == null) {
                            break;
                        } else {
                            final EpgChannel channel = epg.getChannelByChannelServiceId(result.channelServiceId);
                            if (channel != null && channel.getMasterbrandId().equalsIgnoreCase(masterbrandId)) {
                                break;
                            }
                        }
                    }
                }
            }
            return result;
        } else {
            return null;
        }
    }

    /**
     * Same search by episode id, without the service-id filter. Null only when no channel has the
     * episode.
     */
    public synchronized SearchResult lookup(int episode_id, String masterbrandId) {
        final Data data = (Data)currentData;
        if (data != null) {
            SearchResult result = null;
            for (Map.Entry<String, EpgChannelStubs> entry : data.allChannelStubs.entrySet()) {
                EpgProgrammeStub stub = entry.getValue().findStubByEpisodeId(episode_id);
                if (stub != null) {
                    result = new SearchResult();
                    result.channelServiceId = entry.getKey();
                    result.programmeStub = stub;
                    if (masterbrandId == null) {
                        break;
                    } else {
                        final EpgChannel channel = epg.getChannelByChannelServiceId(result.channelServiceId);
                        if (channel != null && channel.getMasterbrandId().equalsIgnoreCase(masterbrandId)) {
                            break;
                        }
                    }
                }
            }
            return result;
        } else {
            return null;
        }
    }

    private boolean isSameServiceId(String expectedChannelServiceId, String actualChannelServiceId) {
        return isValidChannelServiceId(expectedChannelServiceId) == false || expectedChannelServiceId.equals(actualChannelServiceId);
    }

    private boolean isValidChannelServiceId(String channelServiceId) {
        return !TextUtils.isEmpty(channelServiceId);
    }

    /**
     * Main thread only. Adds an empty stub set for an unknown service id and returns it. Returns
     * null only when no data is present.
     */
    EpgChannelStubs getChannelStubs(String channelServiceId, boolean createIfNotPresent) {
        BeldetroApplication.assertIsMainThread();
        final Data data = (Data)currentData;
        EpgChannelStubs newChannelStubs = null;
        if (data != null) {
            newChannelStubs = data.allChannelStubs.get(channelServiceId);
            if (newChannelStubs == null) {
                // couldn't find it in the set of stubs -- create a new one and add it to the set.
                newChannelStubs = new EpgChannelStubs(channelServiceId);
                synchronized (data.allChannelStubs) {
                    data.allChannelStubs.put(newChannelStubs.getServiceId(), newChannelStubs);
                }
            }
        }
        return newChannelStubs;
    }

    public void removeChunk(String channelServiceId, String dateId) {
        BeldetroApplication.assertIsMainThread();
        Logger.d("zepg", "Lookup removeChunk " + dateId + "_" + channelServiceId);

        final Data data = (Data)currentData;
        EpgChannelStubs epgChannelStubs;
        // Only the map lookup is locked. The stub removal runs outside the lock.
        synchronized(data.allChannelStubs) {
            epgChannelStubs = data.allChannelStubs.get(channelServiceId);
            if (epgChannelStubs == null) {
                Logger.w("zepg", "Attempted to remove stubs for chunk for channel " + channelServiceId + " on date " + dateId + " but cannot find stubs for this channel");
                return;
            }
        } // synchronized  block ends

        // If we found the channel, remove any stubs for the chunk date
        epgChannelStubs.removeStubsForDay(dateId);
        needsCommit = true;
    }

    void updateWithChunk(EpgChunk chunk) {
        BeldetroApplication.assertIsMainThread();
        Logger.d("zepg", "Lookup updating chunk " + chunk.id);
        final Data data = (Data)currentData;
        EpgChannelStubs epgChannelStubs;
        synchronized(data.allChannelStubs) {
            epgChannelStubs = getChannelStubs(chunk.getChannelServiceId(), true);
        } // synchronized  block ends

        epgChannelStubs.updateWithChunk(chunk);
        needsCommit = true;
    }

    /**
     * Writes the whole lookup to disk in one go. Data.serialize asserts it is off the main thread,
     * so call this from a worker.
     */
    public void commitChangesIfNecessary() {
        if (needsCommit) {
            needsCommit = false;
            Logger.d("zepg", "Lookup serializing... ");
            serializeToFile(currentData);
            Logger.d("zepg", "... completed serializing");
        }
    }

    /**
     * Counters are reset first, so the counts reflect only targetTimeMs. Each programme airing
     * then adds to both of its genre slots. Slots with id 0 are ignored by bumpGenreCount.
     */
    public void countGenresForTime(long targetTimeMs) {
        final Data data = (Data)currentData;
        epg.resetGenreCounters();
        if (data != null) {
            for (EpgChannelStubs channelStubs : data.allChannelStubs.values()) {
                EpgProgrammeStub stub =  channelStubs.findStubForTime(targetTimeMs);
                if (stub != null) {
                    epg.bumpGenreCount(stub.getGenre0());
                    epg.bumpGenreCount(stub.getGenre1());
                }
            }
        }
    }

    @Override
    public Serializable createDataInstance() {
        return new Data();
    }

    @Override
    public String getUrl() {
        // There is no URL to download the lookup info
        return null;
    }

    @Override
    public boolean onDataChanged() {
        return true;
    }

    @Override
    protected void onDeserializedFromCache(Serializable cachedData) {
        // Cached data is checked against the rest of the EPG before use.
        epg.dataConsistencyCheck((Data)cachedData, false);
    }

    @Override
    public void destroy() {
        super.destroy();
        // Put back to empty data so calls after destroy find an empty map rather than null.
        setCurrentData(new Data());
    }

    static class Data implements Serializable {

        HashMap<String, EpgChannelStubs> allChannelStubs = new HashMap<String, EpgChannelStubs>();

        public void serialize(Serializer s) throws IOException {
            BeldetroApplication.assertIsNotMainThread();

            // Only the values are written. Keys are rebuilt from each getServiceId() on read.
            List<EpgChannelStubs> list = new ArrayList<EpgChannelStubs>();
            synchronized (allChannelStubs) {
                list.addAll(allChannelStubs.values());
            }
            s.writeSerializableArray(list);
        }

        public void deserialize(Deserializer d) throws IOException {
            BeldetroApplication.assertIsNotMainThread();

            allChannelStubs.clear();
            List<EpgChannelStubs> list = d.readSerializableArray(EpgChannelStubs.class);
            for (EpgChannelStubs channelStubs : list) {
                allChannelStubs.put(channelStubs.getServiceId(), channelStubs);
            }
        }
    }

    public static class SearchResult {
        String channelServiceId;
        EpgProgrammeStub programmeStub;
    }
}
