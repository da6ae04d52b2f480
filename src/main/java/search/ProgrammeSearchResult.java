/*
 * Immutable record of one broadcast found by a search, holding its broadcast event id, start time
 * and brand id, with equality and hashing keyed on the broadcast event id alone.
 */
package search;

public class ProgrammeSearchResult {
    private final String broadcastEventId;

    private final long startTime;

    private final String brandId;

    public ProgrammeSearchResult(String broadcastEventId, long startTime, String brandId) {
        this.broadcastEventId = broadcastEventId;
        this.startTime = startTime;
        this.brandId = brandId;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getBroadcastEventId() {
        return broadcastEventId;
    }

    public String getBrandId() {
        return brandId;
    }

    /**
     * Two programmes are equal if they have the same broadcast event ID
     */
    @Override
    public boolean equals(Object otherObject) {
        if (otherObject instanceof ProgrammeSearchResult) {
            ProgrammeSearchResult otherProg = (ProgrammeSearchResult) otherObject;
            // When either side's id is null the method returns false, and hashCode falls back to 0
            // for a null id.
            if (broadcastEventId != null && otherProg.broadcastEventId != null) {
                return broadcastEventId.equals(otherProg.broadcastEventId);
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return broadcastEventId != null ? broadcastEventId.hashCode() : 0;
    }
}
