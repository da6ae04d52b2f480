/*
 * One search hit grouped by brand title. It carries display data (title, logo and image URLs,
 * reason) and the list of broadcasts found for it. SearchHttpRequest creates one per title and
 * feeds matching stubs through addProgramme, which turns each into a ProgrammeSearchResult.
 */
package search;

import com.beldetro.android.caa.utils.Logger;

import epg.EpgChannel;
import epg.EpgChunkStubs;
import epg.EpgProgrammeStub;

import java.util.ArrayList;
import java.util.List;

public class SearchResult {
    String title;

    String brandId;

    String channelLogoUrl;

    String imageUrl;

    EpgChannel channel;

    List<ProgrammeSearchResult> programmes;

    String reason;

    public SearchResult() {
        programmes = new ArrayList<>();
    }

    public SearchResult(String brandId, String title, String channelLogoUrl, String imageUrl, EpgChannel channel, String reason) {
        this.brandId = brandId;
        this.title = title;
        this.channelLogoUrl = channelLogoUrl;
        this.imageUrl = imageUrl;
        this.channel = channel;
        this.reason = reason;
        programmes =  new ArrayList<>();
    }

    public void addProgramme(EpgProgrammeStub stub, EpgChunkStubs chunkStubs, EpgChannel channel, boolean useImage) {
        // A null broadcast id on a non-empty list makes equals throw; the exception is logged and
        // that stub is dropped.
        try {
            String broadcastEventId = stub.getBroadcastEventId();
            int programmeCount = programmes.size();
            // Only consecutive duplicates are skipped: broadcast ids A, A, B, A give the list A,
            // B, A.
            if (programmeCount == 0 || !broadcastEventId.equals(programmes.get(programmeCount - 1).getBroadcastEventId())) {
                ProgrammeSearchResult progResult = new ProgrammeSearchResult(broadcastEventId, stub.getStartTime(), stub.getBrandId());
                programmes.add(progResult);
            }
        } catch (Exception ex) {
            /* Eat exception */
            Logger.w("zepg", "Eating exception " + ex);
        }
    }

    public String getTitle() {
        return title;
    }

    public String getBrandId() {
        return brandId;
    }

    public String getChannelLogoUrl() {
        return channelLogoUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public EpgChannel getEpgChannel() { return channel; }

    public List<ProgrammeSearchResult> getProgrammes() {
        return programmes;
    }

    public void addProgrammes(ArrayList<ProgrammeSearchResult> programmes) {
        this.programmes.addAll(programmes);
    }

    public void setProgrammes(List<ProgrammeSearchResult> programmes) {
        // Stores the caller's list itself, so later changes made through either reference are
        // shared.
        this.programmes = programmes;
    }

    public String getReason() { return reason; }

    @Override
    public String toString() {
        // Returns the title, which is null when the no-argument constructor was used.
        return title;
    }
}
