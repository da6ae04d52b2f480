/*
 * Schedules synchronised display ads against a start time. addAndConditionallyRun either starts an
 * ad at once or queues it by start cutoff offset, and getAndConditionallyRunAd starts the next due
 * ad when none is running. At most one ad is in progress, held in mAdInProgress; startAdTimer,
 * reached through the ad, schedules an AdFinishTask that clears it after the ad's duration.
 * Listeners get onAdStarted and onAdFinished through the handler, and each finish triggers an
 * attempt to start the next queued ad. Times come from timeReference, which uses the system clock
 * until setStartTime supplies another.
 */
package com.beldetro.android.caa.zeetags;

import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.beldetro.android.caa.config.RelativeTimeReference;
import com.beldetro.android.caa.config.TimeReference;
import com.beldetro.android.caa.utils.Logger;

import data.DataSource;

import java.util.Comparator;
import java.util.PriorityQueue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicReference;

import misc.Listeners;

public class SpotSynchManager extends DataSource {
    public static final String Z_SYNC_DISPLAY_VERSION = "zSyncDisplayV1";
    /**
     * When true, startAdTimer also spawns a thread that logs the seconds left, once a second,
     * while the ad stays in progress.
     */
    private static final boolean DEBUG = true;

    /**
     * Set by the static initializer from the device's build properties.
     */
    public static boolean DISABLE_SPOT_SYNCH;

    private static final String TAG = SpotSynchManager.class.getSimpleName();
    /**
     * Initial capacity of the queue, not a limit: PriorityQueue grows past it.
     */
    private static final int ADS_LIST_MAX_SIZE = 20;

    private Timer mAdTimer;
    private AdFinishTask mAdFinishTask;
    /**
     * The single running ad, or null; startAd fills it only by compareAndSet from null, so a
     * second start is refused.
     */
    private AtomicReference<ZeetagItem> mAdInProgress = new AtomicReference<ZeetagItem>();
    /**
     * The ad whose finish timer is scheduled, or null; guards startAdTimer so a second timer
     * cannot be scheduled while one is pending.
     */
    private AtomicReference<ZeetagItem> mAdTimed = new AtomicReference<ZeetagItem>();
    private Handler mHandler;

    private PriorityQueue<ZeetagItem> mAdsQueue;

    /**
     * Millis on timeReference's clock from which ad offsets are counted; zero until setStartTime
     * is called.
     */
    private long mStartTime;
    /**
     * Replaced together with mStartTime in setStartTime, so isOldAd and canStart compare against
     * the same clock the start time was taken from.
     */
    private TimeReference timeReference = new FallBackTimeReference();

    private final Listeners<AdLifeCycleListener> mListeners = new Listeners<AdLifeCycleListener>();

    static {
        // Spot synch is switched off for this device model
        boolean xZ1Compact = ("C6603".equals(Build.DEVICE) && "Sony".equals(Build.MANUFACTURER));
        if (xZ1Compact) {
            DISABLE_SPOT_SYNCH = true;
            Logger.i(TAG, "SpotSync disabled on this device");
        } else {
            DISABLE_SPOT_SYNCH = false;
        }
    }

    /**
     * Callbacks for the start and the finish of an ad's display.
     */
    public interface AdLifeCycleListener {
        void onAdStarted(ZeetagItem ad);

        void onAdFinished(ZeetagItem ad);
    }

    /**
     * The listener passed here is registered like any added later; handler is where all callbacks
     * and timer finishes are posted.
     */
    public SpotSynchManager(AdLifeCycleListener listener, Handler handler) {
        super("SyncAds");
        mHandler = handler;
        addListener(listener);
        // Ads are ordered by start_cutoff_offset, lowest first, so peek() and poll() return the
        // ad with the smallest offset.
        mAdsQueue = new PriorityQueue<ZeetagItem>(ADS_LIST_MAX_SIZE, new Comparator<ZeetagItem>() {
            @Override
            public int compare(ZeetagItem lhs, ZeetagItem rhs) {
                // compare(30, 90) gives -60, placing the 30-second ad first; equal offsets give 0
                // and leave their relative order unspecified.
                return lhs.getAd().getStart_cutoff_offset() - rhs.getAd().getStart_cutoff_offset();
            }
        });
    }

    public void addListener(AdLifeCycleListener listener) {
        mListeners.add(listener, Listeners.REFTYPE_WEAK);
    }

    public void removeListener(AdLifeCycleListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Until this is called the start time is 0, so on the system clock every valid ad already
     * counts as old and is never queued or started.
     */
    public void setStartTime(final long startTime, final TimeReference timeReference) {
        mStartTime = startTime;
        this.timeReference = timeReference;
    }

    /**
     * Returns the running ad without starting anything; null when idle.
     */
    public ZeetagItem get() {
        return mAdInProgress.get();
    }

    //Post condition: means spot synch has been launched
    public boolean addAndConditionallyRun(ZeetagItem ad) {
        boolean adStarted = false;
        purge();
        if (isAValidAd(ad)) {
            // The back-reference lets the ad later call startAdTimer and cancelAd on this manager.
            ad.setSpotSynchManager(this);
            boolean canStart = canStart(ad);
            int queueSize = mAdsQueue.size();
            if (queueSize == 0 && canStart) {
                adStarted = true;
                startAd(ad);
            } else {
                Logger.d(TAG, "Valid ad not starting: ads queue size: " + queueSize + ", canStartAd: " + canStart);
                // An ad that is merely early, or blocked by a running ad, is kept; one past its
                // end is dropped. Example: offset 60 s and duration 30 s expire 90,000 ms after
                // the start time.
                if (!isOldAd(ad)) {
                    Logger.d(TAG, "Not old, so queuing");
                    mAdsQueue.offer(ad);
                }
            }
            Logger.d(TAG, "- ad " + ad.getTitle() + ", " + (adStarted ? "started" : "not started"));
        } else {
            Logger.d(TAG, ad.getTitle() + " not a valid ad");
        }
        return adStarted;
    }

    /**
     * Returns the running ad if there is one; otherwise looks at the earliest queued ad and, if
     * canStart passes, removes and starts it. A head that is not yet due is returned still queued
     * and unstarted, and an empty queue gives null.
     */
    public ZeetagItem getAndConditionallyRunAd() {
        ZeetagItem ad = null;
        purge();
        if (mAdInProgress.get() == null) {
            // Peek, not poll, so an ad that is not yet due stays at the head.
            ad = mAdsQueue.peek();
            if (canStart(ad)) {
                Logger.d(TAG, "starting ad");
                ad = mAdsQueue.poll();
                startAd(ad);
            }
        } else {
            ad = mAdInProgress.get();
        }
        return ad;
    }

    /**
     * Checks in order: non-null, nothing running, not expired, and the clock at or past
     * mStartTime, logging only the first failed check. The ad's own offset is not compared with
     * the clock here; only the shared start time is.
     */
    private boolean canStart(ZeetagItem ad) {
        long now = timeReference.getCurrentTimeMillis();
        boolean canStart = false;
        if (ad == null) {
            Logger.d(TAG, "Can't start a null ad");
        } else if (mAdInProgress.get() != null) {
            Logger.d(TAG, "Ad already in progress: " + mAdInProgress.get().getTitle());
        } else if (isOldAd(ad)) {
            Logger.d(TAG, "Ad is old");
        } else if (now < mStartTime) {
            Logger.d(TAG, "Ad isnt due for another " + ((mStartTime - now) / 1000) + " seconds");
        } else {
            canStart = true;
        }
        return canStart;
    }

    /**
     * Resets to idle without notifying listeners: empties the queue, forgets the running and timed
     * ads, and cancels any finish timer that has not yet run.
     */
    public void clear() {
        mAdsQueue.clear();
        mAdInProgress.set(null);
        mAdTimed.set(null);
        if (mAdTimer != null) {
            mAdTimer.cancel();
            mAdTimer = null;
        }
        if (mAdFinishTask != null) {
            mAdFinishTask.cancel();
            mAdFinishTask = null;
        }
    }

    /**
     * An ad is old once the clock passes start time plus offset plus duration, i.e. its whole slot
     * has ended. Example: start 1,000,000 ms, offset 60 s, duration 30 s gives a cutoff of
     * 1,090,000 ms, so at 1,090,001 it is old. Multiplying by 1000L keeps the sum in long
     * arithmetic. Expects ad and its SyncAdItem to be non-null.
     */
    public boolean isOldAd(ZeetagItem ad) {
        long now = timeReference.getCurrentTimeMillis();
        return (now > mStartTime + (ad.getAd().getStart_cutoff_offset() * 1000L) + (ad.getAd().getDuration_seconds() * 1000L));
    }

    /**
     * Removes expired ads from the head until an unexpired one or an empty queue is reached; ads
     * behind an unexpired head stay for later calls even if they have expired.
     */
    private void purge() {
        ZeetagItem ad = mAdsQueue.peek();
        while (ad != null && isOldAd(ad)) {
            Logger.d(TAG, "purging " + ad.getTitle());
            mAdsQueue.poll();
            ad = mAdsQueue.peek();
        }
    }

    /**
     * Claims mAdInProgress only if it is empty, so a start while another ad runs logs an error and
     * leaves the running ad in place; the started notification goes out only on success. Invalid
     * ads are ignored without a log.
     */
    private void startAd(ZeetagItem zeetag) {
        if (isAValidAd(zeetag)) {
            Logger.d(TAG, "Starting ad");
            if (mAdInProgress.compareAndSet(null, zeetag)) {
                Logger.d(TAG, "Set ad in progress: " + zeetag.getTitle());
                SpotSynchManager.this.notifyListenersOfAdStarted(zeetag);
            } else {
                Log.e(TAG, "Attempting to start ad when one already in progress");
            }
        }
    }

    /**
     * Releases the slot only if this exact ad is the one running. The finish task is cancelled and
     * listeners are told of the finish only when mAdFinishTask is non-null; otherwise the slot is
     * cleared with no onAdFinished sent.
     */
    public void cancelAd(ZeetagItem zeetag) {
        if (isAValidAd(zeetag)) {
            Logger.d(TAG, "Cancelling ad");
            if (!mAdInProgress.compareAndSet(zeetag, null)) {
                Log.e(TAG, "Attempting to cancel ad when not in progress");
            } else if (mAdFinishTask != null) {
                mAdFinishTask.cancel();
                mAdInProgress.set(null);
                mAdTimed.set(null);
                SpotSynchManager.this.notifyListenersOfAdFinished(zeetag);
            }
        }
    }

    /**
     * Schedules the finish half a second after the ad's duration, e.g. 30 s gives 30,500 ms, and
     * only when no other ad is timed. Each call creates a new Timer with its own background
     * thread.
     */
    public void startAdTimer(final ZeetagItem ad) {
        if (!mAdTimed.compareAndSet(null, ad)) {
            Logger.d(TAG, "Cannot set ad. Timer already in progress");
        } else {
            Logger.d(TAG, "Starting timer for ad: " + ad.getTitle());
            mAdTimer = new Timer();
            mAdFinishTask = new AdFinishTask(ad);
            mAdTimer.schedule(mAdFinishTask, (ad.getAd().getDuration_seconds() * 1000) + 500);
            if (DEBUG) {
                new Thread() {
                    public void run() {
                        // Logs a countdown once a second until the ad leaves mAdInProgress, as
                        // when AdFinishTask or cancelAd clears it.
                        long finishTime = System.currentTimeMillis() + ad.getAd().getDuration_seconds() * 1000;
                        while (mAdInProgress.get() == ad) {
                            long remaining = (finishTime - System.currentTimeMillis()) / 1000;
                            Logger.d(TAG, ad.getTitle() + ": " + remaining + " seconds to go");
                            try {
                                Thread.sleep(1000);
                            } catch (Exception e) {
                                // Nothing to do
                            }
                        }
                        Log.d(TAG, "mAdInProgress=" + mAdInProgress.get());
                    }
                }.start();
            }
        }
    }

    /**
     * Valid means a SyncAdItem with positive duration and start cutoff offset and a type equal to
     * Z_SYNC_DISPLAY_VERSION ignoring case. A null item or an offset of 0 fails, so no ad can be
     * set at the very start time.
     */
    public boolean isAValidAd(ZeetagItem zItem) {
        boolean result = false;
        if (zItem != null) {
            SyncAdItem item = zItem.getAd();
            if (item != null && item.getDuration_seconds() > 0 && item.getStart_cutoff_offset() > 0 && Z_SYNC_DISPLAY_VERSION.equalsIgnoreCase(item.getType())) {
                result = true;
            }
        }
        return result;
    }

    //NOTE: all events will be notified on the handler's thread.
    private void notifyListenersOfAdStarted(final ZeetagItem ad) {

        Logger.d(TAG, ad.getTitle() + " ad started");

        mHandler.post(new Runnable() {

            @Override
            public void run() {
                mListeners.dispatch(new Listeners.Event<AdLifeCycleListener>() {

                    @Override
                    protected void dispatch(AdLifeCycleListener listener) {
                        listener.onAdStarted(ad);
                    }
                });
            }
        });
    }

    //NOTE: all events will be notified on the handler's thread.
    private void notifyListenersOfAdFinished(final ZeetagItem ad) {

        Logger.d(TAG, ad.getTitle() + " ad finished");

        mHandler.post(new Runnable() {

            @Override
            public void run() {
                mListeners.dispatch(new Listeners.Event<AdLifeCycleListener>() {

                    @Override
                    protected void dispatch(AdLifeCycleListener listener) {
                        listener.onAdFinished(ad);
                    }
                });
            }
        });

        // Starts the next queued ad at once; its start notification is posted after this finish
        // one, so listeners on the handler see the finish first.
        getAndConditionallyRunAd();
    }

    /**
     * Same as clear; registered listeners stay registered.
     */
    public void destroy() {
        clear();
    }

    //--------------------------------------------------------------------------------------------------------
    //TIMER TASKS
    //--------------------------------------------------------------------------------------------------------

    class AdFinishTask extends TimerTask {

        private ZeetagItem ad;

        public AdFinishTask(ZeetagItem ad) {
            this.ad = ad;
        }

        /**
         * Fires on the Timer's thread, so it only posts; the state reset and the finish
         * notification run on the handler thread, in order with other posted work.
         */
        @Override
        public void run() {
            //Finish the ad on the handler's thread
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.d(TAG, "Ad finished");
                    mAdInProgress.set(null);
                    mAdTimed.set(null);
                    SpotSynchManager.this.notifyListenersOfAdFinished(ad);
                }
            });
        }
    }

    /**
     * Wall-clock TimeReference used until setStartTime supplies one; it never reports paused, and
     * relativeTo wraps it in a RelativeTimeReference.
     */
    class FallBackTimeReference implements TimeReference {

        @Override
        public long getCurrentTimeMillis() {
            return System.currentTimeMillis();
        }

        @Override
        public TimeReference relativeTo(TimeReference timeReference) {
            return new RelativeTimeReference(this, timeReference);
        }

        @Override
        public boolean isPaused() {
            return false;
        }
    }

}
