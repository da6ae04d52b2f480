package tracking.easytracker.google;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the app's tracker. It reads its settings through a ParameterLoader, hands hits to a
 * GoogleAnalyticsTrackerDelegate, and opens a session lazily: the first hit after sessionNeeded is
 * raised starts a new session and calls onNewSession. Custom variables set through setCustomVar
 * before that session starts are kept and applied when it starts.
 */
public class EasyTracker {

    protected static final String TAG = "EasyTracker";

    /**
     * Raised at first and by subclasses to end a session; the next hit starts a new one.
     */
    protected boolean sessionNeeded = true;

    private Context mContext;
    private ParameterLoader mParameterLoader;
    private GoogleAnalyticsTrackerDelegate mTracker = new QueuedAnalyticsTracker();
    private final Map<Integer, String[]> mPendingCustomVars = new LinkedHashMap<Integer, String[]>();

    public void setContext(Context context, ParameterLoader parameterLoader) {
        mContext = context;
        mParameterLoader = parameterLoader;
        mTracker.setDebug(parameterLoader.getBoolean("ga_debug"));
        mTracker.setDryRun(parameterLoader.getBoolean("ga_dryRun"));
        mTracker.setAnonymizeIp(parameterLoader.getBoolean("ga_anonymizeIp"));
        mTracker.setSampleRate(parameterLoader.getInt("ga_sampleFrequency", 100));
    }

    public GoogleAnalyticsTrackerDelegate getGoogleAnalyticsTracker() {
        return mTracker;
    }

    /**
     * Before the session has started the variable is kept (one per index) and set when it starts.
     */
    public boolean setCustomVar(int index, String name, String value, int scope) {
        if (sessionNeeded) {
            mPendingCustomVars.put(index, new String[] { name, value, String.valueOf(scope) });
            return true;
        }
        return mTracker.setCustomVar(index, name, value, scope);
    }

    public void trackEvent(String category, String action, String label, int value) {
        startSessionIfNeeded();
        mTracker.trackEvent(category, action, label, value);
    }

    public void trackPageView(String pageViewPath) {
        startSessionIfNeeded();
        mTracker.trackPageView(pageViewPath);
    }

    public void dispatch() {
        mTracker.dispatch();
    }

    /**
     * Called once each time a new session has started, before the hit that started it.
     */
    protected void onNewSession() {
    }

    private void startSessionIfNeeded() {
        if (!sessionNeeded) {
            return;
        }
        sessionNeeded = false;
        String accountId = mParameterLoader != null ? mParameterLoader.getString("ga_api_key") : null;
        int visitorId = mParameterLoader != null ? mParameterLoader.getInt("ga_visitorId", 0) : 0;
        mTracker.startNewSession(accountId, visitorId, mContext);
        for (Map.Entry<Integer, String[]> var : mPendingCustomVars.entrySet()) {
            String[] v = var.getValue();
            mTracker.setCustomVar(var.getKey(), v[0], v[1], Integer.parseInt(v[2]));
        }
        mPendingCustomVars.clear();
        onNewSession();
    }
}
