/*
 * Builds and stores a compact, serializable list of programme stubs for one EPG chunk (one date
 * value). The constructor turns each programme of a chunk into a stub, choosing the subtype by
 * whether it has extra titles, while all stubs write into one shared byte stream that becomes
 * stringBuffer. The same object acts as the type factory for its stub array, so serialization and
 * deserialization both route stub creation through createByTypeId and getTypeIdForType. Lookups
 * scan the stub list linearly by time or by brand, and getStubTitle-style calls such as
 * getBrandTitle receive this object so they can read stringBuffer.
 */
package epg;

import android.text.TextUtils;

import com.beldetro.android.caa.config.ServerTime;
import com.beldetro.android.caa.utils.collections.Lists;

import data.Deserializer;
import data.Serializable;
import data.SerializableFactory;
import data.Serializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import misc.Utils;

/**
 * Ordered by dateValue so collections of chunk stubs sort chronologically; stubs is null until the
 * converting constructor, setStubs or deserialize sets it.
 */
public class EpgChunkStubs implements Serializable, Comparable<EpgChunkStubs>, SerializableFactory {
    /**
     * Bit flag written as the per-element type id; createByTypeId tests the bit, so any odd id
     * yields the extra-titles subtype.
     */
    static final int TYPE_EXTRA_TITLES = 1;
    private long dateValue;
    /**
     * Bytes produced by every stub's fillFromProgramme during construction; stubs are given this
     * object later to resolve their text from it.
     */
    private byte[] stringBuffer;
    private List<EpgProgrammeStub> stubs;

    public EpgChunkStubs() {
    }

    public EpgChunkStubs(EpgChunk chunk) {
        EpgChunk.Data chunkData = (EpgChunk.Data) chunk.getCurrentData();
        List<EpgProgramme> programmes = chunkData.getProgrammes();
        int numProgs = programmes.size();
        stubs = new ArrayList<EpgProgrammeStub>(numProgs);
        // Initial capacity assumes about 128 bytes per programme; the stream grows if more is
        // written.
        ByteArrayOutputStream byteArrayForStringBuffer = new ByteArrayOutputStream(numProgs * 128);
        EpgProgrammeStub stub;
        for (EpgProgramme programme : programmes) {
            String episodeTitle = programme.getEpisodeTitle();
            String shortTitle = programme.getShortTitle();
            // Either title being non-empty selects the larger subtype so those titles get stored;
            // a programme with neither uses the plain stub.
            boolean hasExtraTitles = !TextUtils.isEmpty(episodeTitle) || !TextUtils.isEmpty(shortTitle);
            if (hasExtraTitles)
                stub = new EpgProgrammeStubWithExtraTitles();
            else
                stub = new EpgProgrammeStub();

            // Stubs are filled in programme order into the one stream, so each stub's data lands
            // after the previous stub's.
            stub.fillFromProgramme(programme, byteArrayForStringBuffer);

            stubs.add(stub);
        }
        // Taken only after the loop so the array holds the bytes of every stub.
        stringBuffer = byteArrayForStringBuffer.toByteArray();
    }

    long getDateValue() {
        return dateValue;
    }

    void setDateValue(long dateValue) {
        this.dateValue = dateValue;
    }

    byte[] getStringBuffer() {
        return stringBuffer;
    }

    @Override
    public Serializable createByTypeId(byte type) {
        return ((type & TYPE_EXTRA_TITLES) != 0) ? new EpgProgrammeStubWithExtraTitles()  : new EpgProgrammeStub();
    }

    @Override
    public byte getTypeIdForType(Serializable serializable) {
        return (serializable instanceof EpgProgrammeStubWithExtraTitles) ?  (byte) TYPE_EXTRA_TITLES : (byte) 0;
    }

    @Override
    public void serialize(Serializer output) throws IOException {
        output.writeLong(dateValue);
        output.writeByteArray(stringBuffer);

        // Put copy list so we can manipulate it for serialization
        List<EpgProgrammeStub> stubs = new ArrayList<EpgProgrammeStub>(this.stubs.size());
        for (EpgProgrammeStub stub : this.stubs) {
            // Exclude stubs flagged with the special broadcast event id -2
            if (stub.broadcastEventId != -2) {
                stubs.add(stub);
            }
        }

        // Passing this as the factory makes each element's type id come from getTypeIdForType.
        output.writeSerializableArray(stubs, this);
    }

    @Override
    public void deserialize(Deserializer input) throws IOException {
        dateValue = input.readLong();
        stringBuffer = input.readByteArray();
        stubs = input.readSerializableArray(this, EpgProgrammeStub.class);
    }

    /**
     * Returns the first stub whose raw start is at or before the converted time and whose raw end
     * is after it, or null if none covers it.
     */
    EpgProgrammeStub findStubForTime(long time) {
        int stubTime = EpgProgrammeStub.makeStubTime(time);
        EpgProgrammeStub stub;
        for (int i = 0; i < stubs.size(); i++) {
            stub = stubs.get(i);
            if (stubTime >= stub.getRawStartTime() && stubTime < stub.getRawEndTime()) {
                return stub;
            }
        }
        stub = null;
        return stub;
    }

    /**
     * Like findStubForTime but returns an index, and when no stub covers the time falls back to
     * the nearest start or end; returns -1 only for an empty list.
     */
    int findStubIndexForTime(long time) {
        int stubTime = EpgProgrammeStub.makeStubTime(time);
        int i;
        for (i = 0; i < stubs.size(); i++) {
            EpgProgrammeStub stub = stubs.get(i);
            if (stubTime >= stub.getRawStartTime() && stubTime < stub.getRawEndTime()) {
                return i;
            }
        }

        // Find the programme with the nearest start or end time
        int dist = Integer.MAX_VALUE;
        int closest = -1;
        for (i = 0; i < stubs.size(); i++) {
            EpgProgrammeStub stub = stubs.get(i);
            int startDist = Math.abs(stubTime - stub.getRawStartTime());
            int endDist = Math.abs(stubTime - stub.getRawEndTime());
            // Example: stubs [100,200) and [300,400) with stubTime 250 both give distance 50; the
            // strict comparison below keeps the first, so index 0 is returned.
            int thisDist = Math.min(startDist, endDist);
            if (thisDist < dist) {
                dist = thisDist;
                closest = i;
            }
        }

        return closest;
    }

    @Override
    public int compareTo(EpgChunkStubs arg0) {
        return dateValue < arg0.dateValue ? -1 : (dateValue == arg0.dateValue ? 0 : 1);
    }

    public List<EpgProgrammeStub> getStubs() {
        return stubs;
    }

    public EpgProgrammeStub getStub(final int location) {
        return stubs.get(location);
    }

    void setStubs(List<EpgProgrammeStub> stubs) {
        this.stubs = stubs;
    }

    void addStub(final int location, final EpgProgrammeStub stub) {
        stubs.add(location, stub);
    }

    /**
     * Adds to matchingStubs every stub ending at or after minTime whose punctuation-stripped
     * lower-case brand title matches p in full, or contains searchTerm when p is null, and every
     * such stub whose brand id is in brandIds; returns how many were added. A stub matching both
     * tests, or a brand id listed twice, is added and counted more than once.
     */
    public int getMatchingStubs(final Pattern p, final String searchTerm, final Collection<Integer> brandIds, final List<EpgProgrammeStub> matchingStubs, final long minTime) {
        if (stubs == null)
            return 0;

        int count = 0;
        Locale locale = Locale.getDefault();

        final String lowerCaseSearchTerm = searchTerm != null ? searchTerm.toLowerCase(locale) : null;

        for (EpgProgrammeStub stub : stubs) {
            if (stub.getEndTime() >= minTime) {
                boolean matched = false;

                // Title matching is skipped entirely when searchTerm is null, even if p is given.
                if (lowerCaseSearchTerm != null) {
                    String title = stub.getBrandTitle(this).toLowerCase(locale);
                    if (title != null) {
                        title = Utils.removePunctuation(title);
                        if (p != null) {
                            Matcher m = p.matcher(title);
                            matched = m.matches();
                        } else {
                            matched = title.toLowerCase(locale).contains(lowerCaseSearchTerm);
                        }
                    }
                    if (matched) {
                        matchingStubs.add(stub);
                        count++;
                    }
                }

                if (brandIds != null && !brandIds.isEmpty()) {
                    for (int brandID : brandIds) {
                        if (brandID == stub.getBrandIdInt()) {
                            matchingStubs.add(stub);
                            count++;
                        }
                    }
                }
            }
        }

        return count;
    }

    /**
     * Returns stubs whose brand id string is in brandIds and which have not ended by the current
     * server time; an empty list when stubs or brandIds is null or empty.
     */
    List<EpgProgrammeStub> findMatches(List<String> brandIds) {
        List<EpgProgrammeStub> matches = Lists.newArrayList();
        if (stubs != null && brandIds != null && !brandIds.isEmpty()) {
            final long now = ServerTime.getInstance().getNow();
            for (EpgProgrammeStub stub : stubs) {
                if (stub.getEndTime() >= now && brandIds.contains(stub.getBrandId())) {
                    matches.add(stub);
                }
            }
        }

        return matches;
    }
}
