package tracking.impressiontracker;

/**
 * What the impression tracker keeps for one tracked id: its payload, how often it has come into
 * view and whether it was visible at the last poll. A new entry starts as not visible.
 */
class ImpressionTrackerViewInfo<T extends ImpressionTrackerPayload> {

    private final String id;
    private final T payload;
    int seenCount;
    ImpressionTrackerManager.ViewState viewState = ImpressionTrackerManager.ViewState.NOT_VISIBLE;

    ImpressionTrackerViewInfo(String id, T payload) {
        this.id = id;
        this.payload = payload;
    }

    public String getId() {
        return id;
    }

    public T getPayload() {
        return payload;
    }

    public int getSeenCount() {
        return seenCount;
    }
}
