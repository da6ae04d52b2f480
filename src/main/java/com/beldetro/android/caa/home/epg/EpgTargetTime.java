/*
 * Holds the single EPG target time as static state shared by every view and notifies registered
 * listeners when it changes. A change can first ask each listener whether it needs a big scroll,
 * and the combined answer goes to all of them. Server time updates let a target near now follow
 * the clock, and EPG limit changes clamp the target into range.
 */
package com.beldetro.android.caa.home.epg;

import com.beldetro.android.caa.config.ServerTime;

import java.util.ArrayList;
import java.util.List;

public class EpgTargetTime {
    
    public interface TargetTimeChangedListener {
        public void onTargetTimeChanged(long newTargetTime, boolean isBigScroll, boolean isScrollByUser);
        public boolean requiresBigScroll(long newTargetTimeMillis);
    }
    
    /**
     * Five minutes in milliseconds; drag times are floored to it, and it sets the window used by
     * isNow.
     */
    public static final int MIN_TIME_STEP_SIZE = 5 * 60 * 1000; 
    
    static ServerTime.ServerTimeListener serverTimeListener = new ServerTime.ServerTimeListener() {
        @Override
        public void onServerTimeChanged() {
            adjustTargetTime();
        }

        @Override
        public void onEpgLimitsChanged() {
            // Clamped into the range from minEpgTime up to, but not including, maxEpgTime, without
            // big scrolls.
            if (targetTime < ServerTime.minEpgTime) {
                setTargetTime(ServerTime.minEpgTime, false, false);
            } else if (targetTime >= ServerTime.maxEpgTime) {
                setTargetTime(ServerTime.maxEpgTime - 1, false, false);
            }
        }
    };

    /**
     * Starts at server time now when the class loads.
     */
    static long targetTime = ServerTime.getInstance().getNow();

    private static final List<TargetTimeChangedListener> targetTimeChangedListeners;
    
    static {
        ServerTime.getInstance().addTimeUpdatedListener(serverTimeListener);
        targetTimeChangedListeners = new ArrayList<EpgTargetTime.TargetTimeChangedListener>();
    }
    
    public static void addTargetTimeChangedListener(TargetTimeChangedListener tcl) {
        if (tcl != null && !targetTimeChangedListeners.contains(tcl)) {
            targetTimeChangedListeners.add(tcl);
        }
    }
    
    public static void removeTargetTimeChangedListener(TargetTimeChangedListener tcl) {
        targetTimeChangedListeners.remove(tcl);
    }

    public static long getTargetTime() {
        return targetTime;
    }

    static void setTargetTimeToNow(boolean isScrollByUser) {
        setTargetTime(ServerTime.getInstance().getNow(), true, isScrollByUser);
    }

    static boolean setTargetTime(long newTargetTime, boolean allowBigScrolls, boolean isScrollByUser) {
        // Setting the same value notifies no one.
        if (targetTime != newTargetTime) {
            targetTime = newTargetTime;
            
            boolean isBigScroll = false;
            
            // Big scrolls are considered only when the caller allows them; any listener answering
            // true makes the change a big scroll for every listener.
            if (allowBigScrolls) {
                for (TargetTimeChangedListener tcl : targetTimeChangedListeners) {
                    isBigScroll |= tcl.requiresBigScroll(targetTime);
                }
            }
            
            for (TargetTimeChangedListener tcl : targetTimeChangedListeners) {
                tcl.onTargetTimeChanged(targetTime, isBigScroll, isScrollByUser);
            }
        }
        return true;
    }

    static boolean isNow(long time) {
        long diff = time - ServerTime.getInstance().getNow();
        // True when the time is strictly within five minutes of now, on either side.
        return Math.abs(diff) < MIN_TIME_STEP_SIZE;
    }

    static void adjustTargetTime() {
        // A target up to five minutes behind now moves to now, with big scrolls allowed: now minus
        // 2 minutes moves, now plus 2 minutes stays, and now minus 10 minutes stays.
        if (isNow(targetTime) && targetTime < ServerTime.getInstance().getNow()) {
            setTargetTimeToNow(false);
        }
    }
}
