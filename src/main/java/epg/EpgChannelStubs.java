/*
 * Keeps, for one channel service, a list of per-day EpgChunkStubs entries, each holding that day's
 * programme stubs, and notifies data listeners whenever a day is added, replaced or removed. Every
 * accessor and mutator synchronizes on the instance, and getAllChunkStubs hands out a copy of the
 * list, so later changes to the stored list do not reach callers. Days arrive from downloaded
 * chunks through updateWithChunk and are kept sorted. getVisibleStubs builds the timeline shown to
 * the user, filling missing days and gaps between programmes with dead-air stubs that it also
 * writes into the stored lists.
 */
package epg;

import com.beldetro.android.caa.config.ServerTime;
import com.beldetro.android.caa.utils.Logger;

import data.DataSource;
import data.Deserializer;
import data.Serializable;
import data.Serializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EpgChannelStubs extends DataSource implements Serializable {

    private final static String TAG = EpgChannelStubs.class.getSimpleName();
    private String channelServiceId;
    /**
     * Sorted by the natural order of EpgChunkStubs after each append; replacing an existing day
     * keeps its position.
     */
    private List<EpgChunkStubs> allChunkStubs = new ArrayList<EpgChunkStubs>();

    public EpgChannelStubs(String channelServiceId) {
        super("EpgChannelStubs:" + channelServiceId);
        this.channelServiceId = channelServiceId;
    }

    /**
     * Used before deserialize, which then fills the service id and the inherited id.
     */
    public EpgChannelStubs() {
        super("");
    }

    public String getServiceId() {
        return channelServiceId;
    }

    @Override
    protected boolean hasDataInMemory() {
        // Always true, because the stub list is held in this object.
        return true;
    }

    public synchronized EpgChunkStubs getChunkStubs(long dateValue) {
        EpgChunkStubs found = null;

        for (EpgChunkStubs chunkStubs : allChunkStubs) {
            // The match must be exact: dateValue has to equal the stored day value, not just any
            // time within that day. The result is null when no day matches.
            if (chunkStubs.getDateValue() == dateValue) {
                found = chunkStubs;
                break;
            }
        }

        return found;
    }

    public synchronized EpgChunkStubs getChunkStubs(EpgProgrammeStub findThisStub) {
        for (EpgChunkStubs chunkStubs : allChunkStubs) {
            for (EpgProgrammeStub currentStub : chunkStubs.getStubs()) {
                // The match relies on EpgProgrammeStub.equals, and the first day in list order
                // that contains an equal stub wins.
                if (findThisStub.equals(currentStub)) return chunkStubs;
            }
        }
        return null;
    }

    public synchronized List<EpgChunkStubs> getAllChunkStubs() {
        List<EpgChunkStubs> copy = new ArrayList<EpgChunkStubs>();
        // A shallow copy: the list is new, but the EpgChunkStubs elements are shared with this
        // object.
        copy.addAll(allChunkStubs);
        return copy;
    }

    //-----------------------------------------------------------------
    //region Serialization

    @Override
    public void serialize(Serializer output) throws IOException {
        output.writeString(channelServiceId);

        // Only the list write holds the lock. The service id is written first, matching the read
        // order in deserialize.
        synchronized (this) {
            output.writeSerializableArray(allChunkStubs);
        }
    }

    @Override
    public void deserialize(Deserializer input) throws IOException {
        // Also assigns the inherited DataSource id field the bare service id.
        channelServiceId = id = input.readString();

        synchronized (this) {
            allChunkStubs = input.readSerializableArray(EpgChunkStubs.class);
        }
    }

    //endregion

    public synchronized EpgProgrammeStub findStubForTime(long time) {
        // return the stub that contains this broadcast time

        // the day to search on
        int index;
        for (index = 0; index < allChunkStubs.size(); index++) {
            EpgChunkStubs chunkStubs = allChunkStubs.get(index);
            // Each day covers a half-open 86400000 ms (24 h) window starting at its date value.
            // The first day in list order that contains time delegates to that day's own search,
            // whose result may itself be null.
            if (time >= chunkStubs.getDateValue() && time < (chunkStubs.getDateValue() + 86400000L)) {
                return chunkStubs.findStubForTime(time);
            }
        }

        // no day covers the time, e.g. time given was before first stub
        if (allChunkStubs.size() > 0) {
            // A time before every day window still maps to the first stub when the time falls
            // before that stub ends.
            EpgChunkStubs firstChunkStubs = allChunkStubs.get(0);
            if (firstChunkStubs.getStubs().size() > 0) {
                EpgProgrammeStub first = firstChunkStubs.getStub(0);
                // check that time is before that stub
                if (time < first.getEndTime()) {
                    return first;
                }
            }
        }

        return null;
    }

    public synchronized EpgProgrammeStub findStubByBroadcastEventId(int broadcastEventId) {
        EpgProgrammeStub found = null;

        // The labelled break leaves both loops at the first match, so the earliest day in list
        // order wins.
        stubsSearch:
        for (EpgChunkStubs chunkStubs : allChunkStubs) {
            for (EpgProgrammeStub stub : chunkStubs.getStubs()) {
                if (stub.getBroadcastEventIdInt() == broadcastEventId) {
                    found = stub;
                    break stubsSearch;
                }
            }
        }

        return found;
    }

    public synchronized EpgProgrammeStub findStubByEpisodeId(int episodeId) {
        EpgProgrammeStub found = null;

        stubsSearch:
        for (EpgChunkStubs chunkStubs : allChunkStubs) {
            for (EpgProgrammeStub stub : chunkStubs.getStubs()) {
                if (stub.getEpisodeId() == episodeId) {
                    found = stub;
                    break stubsSearch;
                }
            }
        }

        return found;
    }

    //-----------------------------------------------------------------
    //region Update with chunk

    public synchronized void updateWithChunk(EpgChunk chunk) {

        EpgChunkStubs newStubs;
        // Any exception while building the stubs is logged and the update is abandoned, so the
        // stored days stay unchanged and no listener is called.
        try {
            newStubs = new EpgChunkStubs(chunk);
            newStubs.setDateValue(chunk.getDateValue());
        } catch (Exception e) {
            Logger.e(TAG, "Bad chunk", e);
            return;
        }

        int i = 0;
        for (; i < allChunkStubs.size(); i++) {
            EpgChunkStubs chunkStubs = allChunkStubs.get(i);
            // A day already present is replaced in place, so the list stays sorted without
            // re-sorting.
            if (chunkStubs.getDateValue() == newStubs.getDateValue()) {
                allChunkStubs.set(i, newStubs);
                dispatchDataListeners();
                return;
            }
        }

        allChunkStubs.add(newStubs);
        Collections.sort(allChunkStubs);

        dispatchDataListeners();
    }

    public synchronized void removeStubsForDay(String chunkDateId) {
        long dateValue = Epg.getChunkDateIdValue(chunkDateId);
        for (EpgChunkStubs chunks : allChunkStubs) {
            if (chunks.getDateValue() == dateValue) {
                // The break right after remove is needed, because continuing a for-each over the
                // ArrayList after a removal can throw ConcurrentModificationException.
                allChunkStubs.remove(chunks);
                break;
            }
        }

        // Listeners are notified even when no day matched.
        dispatchDataListeners();
    }


    public synchronized List<EpgProgrammeStub> getVisibleStubs() {
        List<EpgProgrammeStub> visibleStubs = new ArrayList<EpgProgrammeStub>();

        // add any missing days..
        long dateTime = Epg.getChunkDateIdValue(Epg.getChunkDateIdFromDateValue(ServerTime.minEpgTime));
        // First pass: each day from the start of minEpgTime's day up to maxEpgTime that has no
        // stored entry gets one dead-air stub with id -2 spanning the whole 24 hours. These filler
        // days are added to allChunkStubs and remain there.
        boolean didAddFakeStubs = false;
        for (; dateTime < ServerTime.maxEpgTime; dateTime += 86400000L) {
            boolean found = false;
            EpgChunkStubs chunkStubs = null;
            for (EpgChunkStubs c : allChunkStubs) {
                if (c.getDateValue() == dateTime) {
                    chunkStubs = c;
                    found = true;
                    break;
                }
            }
            if (!found) {
                chunkStubs = new EpgChunkStubs();
                chunkStubs.setDateValue(dateTime);
                List<EpgProgrammeStub> stubs = new ArrayList<EpgProgrammeStub>();
                EpgProgrammeStub deadAir = new EpgProgrammeStub();
                deadAir.broadcastEventId = -2;
                deadAir.setRawStartTime(EpgProgrammeStub.makeStubTime(dateTime));
                deadAir.setRawEndTime(EpgProgrammeStub.makeStubTime(dateTime + 86400000L));
                stubs.add(deadAir);
                chunkStubs.setStubs(stubs);
                allChunkStubs.add(chunkStubs);
                didAddFakeStubs = true;
            }
        }

        if (didAddFakeStubs) {
            Collections.sort(allChunkStubs);
        }

        // Skip a stub whose broadcast event id repeats the previous one's, unless the previous id
        // is a placeholder (<= 0) other than dead air (-1).
        // Gaps before a stub are covered by inserting dead air stubs

        // start filling gaps from the earliest visible EPG time
        long timeUpTo = ServerTime.minEpgTime;
        dateTime = Epg.getChunkDateIdValue(Epg.getChunkDateIdFromDateValue(ServerTime.minEpgTime));

        // -100 matches no real id, so the first stub is always processed. Because timeUpTo starts
        // at minEpgTime, a first stub starting after that time gets dead air from minEpgTime
        // onward.
        int currentBroadcastEventId = -100;

        // counters in case we need to mutate chunkStubs by adding elements into its lists mid-stream
        int i = 0;
        int j;
        // Index-based loops are used because dead-air stubs get inserted into the day list while
        // it is being walked.
        while (i < allChunkStubs.size()) {
            EpgChunkStubs chunkStubs = allChunkStubs.get(i);
            j = 0;
            while (j < chunkStubs.getStubs().size()) {
                EpgProgrammeStub current = chunkStubs.getStub(j);
                // Examples: previous 42 and current 42 is skipped as a repeat; previous -2 and
                // current -2 is kept because -2 is a placeholder; previous -1 and current -1 is
                // skipped.
                if (current.getBroadcastEventIdInt() != currentBroadcastEventId || (currentBroadcastEventId <= 0 && currentBroadcastEventId != -1)) {
                    long startTime = current.getStartTime();
                    // A gap between the previous stub's end and this start becomes a -1 dead-air
                    // stub; for example, a previous stub ending at 10:00 and this one starting at
                    // 10:30 give dead air from 10:00 to 10:30.
                    if (startTime > timeUpTo) {
                        // dead air
                        EpgProgrammeStub deadAir = new EpgProgrammeStub();
                        deadAir.setRawStartTime(EpgProgrammeStub.makeStubTime(timeUpTo));
                        deadAir.setRawEndTime(EpgProgrammeStub.makeStubTime(startTime));
                        deadAir.broadcastEventId = -1;
                        deadAir.setBrandTitleOffset(-1);
                        deadAir.setImageUrlOffset(-1);

                        // add it in
                        chunkStubs.addStub(j, deadAir);
                        // Only stubs that Epg.isIn7DayEPG accepts are returned, but every
                        // processed stub still moves timeUpTo forward.
                        if (Epg.isIn7DayEPG(deadAir.getStartTime(), deadAir.getEndTime())) {
                            visibleStubs.add(deadAir);
                        }

                        j++;
                    }

                    // Skipped repeats never reach this point, so timeUpTo and the current id come
                    // only from processed stubs.
                    timeUpTo = current.getEndTime();
                    currentBroadcastEventId = current.getBroadcastEventIdInt();

                    if (Epg.isIn7DayEPG(current.getStartTime(), current.getEndTime())) {
                        visibleStubs.add(current);
                    }
                }
                j++;
            }
            i++;
            dateTime += 86400000L;
        }

        return visibleStubs;
    }
    //endregion

}
