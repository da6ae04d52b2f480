package tracking.swrve;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a generic Swrve AB test of String values. It can be overriden.
 */
public abstract class ABTest {

    public static final String ITEM_CLASS_KEY = "item_class";

    private List<String> mTriggeredEvents;
    private SwrveManager mSwrveManager;

    /**
     * Must run before trackEvent, which uses mSwrveManager. The variant is set after the manager
     * is assigned.
     */
    void init(SwrveManager swrveManager, String variant) {
        this.mSwrveManager = swrveManager;
        setVariant(variant);
    }

    /**
     * Each event id is sent at most once per test instance. The list is created lazily in
     * isEventAlreadyTracked, so add after the check never sees null.
     */
    protected void trackEvent(String eventId) {
        if (!isEventAlreadyTracked(eventId)) {
            mSwrveManager.trackEvent(eventId);
            mTriggeredEvents.add(eventId);
        }
    }

    private boolean isEventAlreadyTracked(String eventId) {

        if (mTriggeredEvents == null) {
            mTriggeredEvents = new ArrayList<String>();
        }

        return mTriggeredEvents.contains(eventId);
    }

    /**
     * @return the key of this test
     */
    public abstract String getTestKey();

    /**
     * Internally sets the variant for this test.
     *
     * @param variant for this test
     */
    abstract void setVariant(String variant);
}
