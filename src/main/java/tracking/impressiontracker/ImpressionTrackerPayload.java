/*
 * Supplies the key-value data reported for an item once it is seen.
 */
package tracking.impressiontracker;

import java.util.Map;

public interface ImpressionTrackerPayload {

    Map<String, String> getValues();
}
