/*
 * Declares the analytics tracker operations the app calls, such as custom variables, events, page
 * views, sessions and dispatch, so callers depend on this interface rather than on a concrete
 * tracker. setCustomVar and dispatch each return a boolean.
 */
package tracking.easytracker.google;

import android.content.Context;

public interface GoogleAnalyticsTrackerDelegate {
    public abstract boolean setCustomVar(int key, String name, String value, int sessionLevel);

    public abstract void trackEvent(String category, String action, String label, int value);

    public abstract void setDebug(boolean shouldDebug);

    public abstract void setDryRun(boolean shouldDryRun);

    public abstract boolean dispatch();

    public abstract void setAnonymizeIp(boolean anonymizeIp);

    public abstract void startNewSession(String key, int visitorId, Context c);

    public abstract void trackPageView(String page);

    public abstract void setSampleRate(int sampleRate);
}
