/*
 * Starts and ends Flurry analytics sessions for a given Context, using the Flurry API key read
 * from AppGlobals; each startSession is meant to be paired with an endSession on the same Context.
 */
package tracking;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.beldetro.android.caa.config.AppGlobals;
import com.beldetro.android.caa.config.AppPreferences;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Manages the start and end of Flurry sessions.
 */
@Singleton
public class FlurryManager {

    private final AppGlobals mAppGlobals;
    private final AppPreferences mAppPreferences;

    @Inject
    public FlurryManager(AppGlobals appGlobals, AppPreferences appPreferences) {
        mAppGlobals = appGlobals;
        mAppPreferences = appPreferences;
    }

    public void startSession(Context context) {
        // Turns off Flurry's own uncaught-exception reporting before the session begins.
        FlurryAgent.setCaptureUncaughtExceptions(false);
        FlurryAgent.onStartSession(context, mAppGlobals.getFlurryApiKey());
    }

    public void endSession(Context context) {
        FlurryAgent.onEndSession(context);
    }
}
