package com.beldetro.android.caa;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.beldetro.android.caa.notifications.AlertManager;
import com.beldetro.android.caa.stickers.StickersManager;
import com.beldetro.android.caa.taskqueues.TaskQueueManager;
import com.beldetro.android.caa.stickers.json.StickersResponse;
import com.beldetro.android.caa.ui.splashscreen.RestartActivity;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import dagger.ObjectGraph;
import data.DiskCache;

/**
 * The application: holds the Dagger object graph built from {@link AppModule}, starts the managers
 * through {@link ServiceLifecycle}, and tracks which activity is in front so that background work
 * can wait while the app is paused.
 */
public class BeldetroApplication extends Application {

    public static final String TAG = "Beldetro";

    /** How long after the last activity pauses the app counts as paused (activities switching in between do not). */
    private static final long PAUSE_DELAY_MS = 2000;

    /** The sender id the app registers with for push messages. */
    private static final String GCM_SENDER = "beldetro-push";

    public static Handler handler;
    public static boolean isLowMemPhone;
    public static long sessionStartTime = -1;

    private static BeldetroApplication sInstance;

    private ObjectGraph mObjectGraph;
    private ServiceLifecycle mServiceLifecycle;
    private Activity mCurrentActivity;
    private boolean mIsAppPaused = true;
    private final Object mPauseLock = new Object();
    private final List<Runnable> mWhenRunning = new ArrayList<Runnable>();

    private final Runnable mPauseRunnable = new Runnable() {
        @Override
        public void run() {
            setAppPaused(true);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        handler = new Handler(Looper.getMainLooper());
        isLowMemPhone = ((android.app.ActivityManager) getSystemService(ACTIVITY_SERVICE)).isLowRamDevice();
        sessionStartTime = System.currentTimeMillis();
        DiskCache.init(this);
        mObjectGraph = ObjectGraph.create(new AppModule(this));
        mServiceLifecycle = get(ServiceLifecycle.class);
        mServiceLifecycle.startAll();
    }

    public static BeldetroApplication getInstance() {
        return sInstance;
    }

    /** The graph's instance of the given type. */
    public static <T> T get(Class<T> type) {
        return sInstance.mObjectGraph.get(type);
    }

    /** Fills the object's {@code @Inject} fields from the graph. */
    public static <T> T inject(T instance) {
        return sInstance.mObjectGraph.inject(instance);
    }

    public static SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(sInstance);
    }

    public static String getGcmSender() {
        return GCM_SENDER;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Throws in a debug build when called off the main thread; a release build only logs it. */
    public static void assertIsMainThread() {
        if (!isMainThread()) {
            threadAssertionFailed("Must be called on the main thread");
        }
    }

    /** Throws in a debug build when called on the main thread; a release build only logs it. */
    public static void assertIsNotMainThread() {
        if (isMainThread()) {
            threadAssertionFailed("Must not be called on the main thread");
        }
    }

    private static void threadAssertionFailed(String message) {
        IllegalStateException e = new IllegalStateException(message);
        if (BuildConfig.DEBUG) {
            throw e;
        }
        Logger.w(TAG, message, e);
    }

    /** Starts an activity of another app; returns false when nothing can handle the intent. */
    public static boolean launchExternalIntent(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            sInstance.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Logger.w(TAG, "No activity for " + intent, e);
            return false;
        }
    }

    public static boolean startExternalActivityForResult(Activity activity, Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            Logger.w(TAG, "No activity for " + intent, e);
            return false;
        }
    }

    /** Logs an exception the app recovers from. */
    public static void handleSilentException(Throwable throwable) {
        Logger.e(TAG, "Silent exception", throwable);
    }

    /**
     * Asks whether to restart the app; on yes runs {@code beforeRestart} and restarts at the home screen.
     * Returns false when the question can't be shown.
     */
    public static boolean warnAndRestart(final Activity activity, int messageId, final Runnable beforeRestart) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        new AlertDialog.Builder(activity)
                .setMessage(messageId)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        beforeRestart.run();
                        activity.startActivity(new Intent(activity, RestartActivity.class));
                        activity.finish();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        return true;
    }

    /** Clears the per-user state of the managers, e.g. after the provider or the user changed. */
    public void resetManagers() {
        mServiceLifecycle.resetManagers();
    }

    /** Loads the signed-in user's sticker sets; on an error the sets stay as they were. */
    public void downloadStickers() {
        final StickersManager stickersManager = get(StickersManager.class);
        stickersManager.getStickerSetsForCurrentUser(new StickersManager.Callback() {
            @Override
            public void onStickersLoaded(StickersResponse response) {
                stickersManager.resetStickersSets();
                stickersManager.setUserStickersWithMoreRecentAndDefaults(response.getStickerSets());
            }

            @Override
            public void onStickersError() {
                Logger.w(TAG, "Stickers could not be loaded");
            }
        });
    }

    public void onActivityCreated(Activity activity) {
        mCurrentActivity = activity;
    }

    public void onActivityResumed(Activity activity) {
        mCurrentActivity = activity;
        get(AlertManager.class).onActivityResumed(activity);
        handler.removeCallbacks(mPauseRunnable);
        setAppPaused(false);
    }

    public void onActivityPaused(Activity activity) {
        if (mCurrentActivity == activity) {
            mCurrentActivity = null;
        }
        handler.removeCallbacks(mPauseRunnable);
        handler.postDelayed(mPauseRunnable, PAUSE_DELAY_MS);
    }

    private void setAppPaused(boolean paused) {
        List<Runnable> toRun = new ArrayList<Runnable>();
        synchronized (mPauseLock) {
            mIsAppPaused = paused;
            if (!paused) {
                toRun.addAll(mWhenRunning);
                mWhenRunning.clear();
                mPauseLock.notifyAll();
            }
        }
        for (Runnable runnable : toRun) {
            handler.post(runnable);
        }
    }

    public boolean isAppPaused() {
        synchronized (mPauseLock) {
            return mIsAppPaused;
        }
    }

    public boolean isRunningInForeground() {
        return !isAppPaused();
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    /** Blocks a background thread until the app is in front again. */
    public void waitIfAppPaused() {
        assertIsNotMainThread();
        synchronized (mPauseLock) {
            while (mIsAppPaused) {
                try {
                    mPauseLock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /** Runs the runnable on the main thread after the delay, or once the app is back in front if it is paused then. */
    public void postWhenRunning(final Runnable runnable, long delayMs) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (mPauseLock) {
                    if (mIsAppPaused) {
                        mWhenRunning.add(runnable);
                        return;
                    }
                }
                runnable.run();
            }
        }, delayMs);
    }

    public void onConnectionLost() {
        Logger.i(TAG, "Connection lost");
        get(CurrentUserManager.class).onLostConnection();
    }

    /** The user's status goes back online and the queued tasks are sent. */
    public void onConnectionIsBack() {
        Logger.i(TAG, "Connection is back");
        get(CurrentUserManager.class).onConnectionIsBack();
        get(TaskQueueManager.class).executeAll();
    }
}
