package tracking.easytracker.google;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The tracker the app's EasyTracker hands its hits to. The analytics service itself can't be had,
 * so hits are kept in memory: each carries the session's account and the custom variables set at
 * the time; dispatch() moves the queued hits to the dispatched list (a dry run drops them instead).
 */
public class QueuedAnalyticsTracker implements GoogleAnalyticsTrackerDelegate {

    private static final String TAG = QueuedAnalyticsTracker.class.getSimpleName();

    private final Map<Integer, String> mCustomVars = new LinkedHashMap<Integer, String>();
    private final List<String> mQueued = new ArrayList<String>();
    private final List<String> mDispatched = new ArrayList<String>();
    private String mAccountId;
    private boolean mDebug;
    private boolean mDryRun;
    private boolean mAnonymizeIp;
    private int mSampleRate = 100;
    private int mSessions;

    @Override
    public synchronized boolean setCustomVar(int key, String name, String value, int sessionLevel) {
        if (name == null || value == null) {
            return false;
        }
        mCustomVars.put(key, name + "=" + value);
        return true;
    }

    @Override
    public synchronized void trackEvent(String category, String action, String label, int value) {
        queue("event " + category + "/" + action + " " + label + " " + value);
    }

    @Override
    public synchronized void trackPageView(String page) {
        queue("pageview " + page);
    }

    @Override
    public void setDebug(boolean shouldDebug) {
        mDebug = shouldDebug;
    }

    @Override
    public void setDryRun(boolean shouldDryRun) {
        mDryRun = shouldDryRun;
    }

    @Override
    public synchronized boolean dispatch() {
        if (mQueued.isEmpty()) {
            return false;
        }
        if (!mDryRun) {
            mDispatched.addAll(mQueued);
        }
        mQueued.clear();
        return true;
    }

    @Override
    public void setAnonymizeIp(boolean anonymizeIp) {
        mAnonymizeIp = anonymizeIp;
    }

    @Override
    public synchronized void startNewSession(String key, int visitorId, Context c) {
        mAccountId = key;
        mSessions++;
        mCustomVars.clear();
    }

    @Override
    public void setSampleRate(int sampleRate) {
        mSampleRate = sampleRate;
    }

    /** Hits tracked since the last dispatch. */
    public synchronized List<String> getQueuedHits() {
        return new ArrayList<String>(mQueued);
    }

    /** Hits handed on by dispatch. */
    public synchronized List<String> getDispatchedHits() {
        return new ArrayList<String>(mDispatched);
    }

    public synchronized int getSessionCount() {
        return mSessions;
    }

    private void queue(String hit) {
        String entry = hit + " [" + mAccountId + (mAnonymizeIp ? ", anonymous" : "") + "] " + mCustomVars.values();
        if (mDebug) {
            Log.d(TAG, entry);
        }
        mQueued.add(entry);
    }
}
