/*
 * Reads string, integer and boolean configuration values by key; getInt takes a fallback.
 */
package tracking.easytracker.google;

public interface ParameterLoader {

    public String getString(String key);

    public int getInt(String key, int defaultValue);

    boolean getBoolean(String key);
}
