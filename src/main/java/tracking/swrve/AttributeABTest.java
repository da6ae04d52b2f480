package tracking.swrve;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a generic Swrve AB test. It can be overriden with
 * custom set variants methods.
 */
public abstract class AttributeABTest {

    protected String mAttributeValue;

    protected String mResource;
    protected String mAttribute;

    private List<String> mTriggeredEvents;

    protected SwrveManager mSwrveManager;

    /**
     * Holds the resource and attribute this test reads. The attribute value is supplied later
     * through setAttributeValue.
     */
    public AttributeABTest(String resource, String attribute) {
        this.mResource = resource;
        this.mAttribute = attribute;
    }

    public String getResource() {
        return mResource;
    }

    public String getAttribute() {
        return mAttribute;
    }

    void init(SwrveManager swrveManager) {
        this.mSwrveManager = swrveManager;
    }

    /**
     * Needs init first, since it calls mSwrveManager. Repeated ids are sent only once per
     * instance; this is checked with a linear search of the list.
     */
    protected void trackEvent(String eventId) {
        if (!isEventAlreadyTracked(eventId)) {
            mSwrveManager.trackEvent(eventId);
            mTriggeredEvents.add(eventId);
        }
    }

    /**
     * Creates the list on first use, so trackEvent can add to it right after this call.
     */
    private boolean isEventAlreadyTracked(String eventId) {

        if (mTriggeredEvents == null) {
            mTriggeredEvents = new ArrayList<String>();
        }

        return mTriggeredEvents.contains(eventId);
    }

    /**
     * @return the variant for this test.
     */
    public abstract int getVariant();

    /**
     * Internally sets the attribute value that will be checked for this test.
     */
    public abstract void setAttributeValue(String attributeValue);
}
