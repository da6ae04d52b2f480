package com.beldetro.android.caa.config;

/**
 * Similar to System.currentTimeMillis(). Depending on the implementation, time may or may not be
 * tracked by the system clock.
 */
public interface TimeReference {

    /**
     * Similar to System.currentTimeMillis
     * 
     * @return the current adjusted time in ms
     */
    public long getCurrentTimeMillis();

    /**
     * @param other the other time reference to compare to
     * @return a time reference relative to the other time reference
     */
    public TimeReference relativeTo(TimeReference other);

    /**
     * ServerTime always returns false.
     */
    public boolean isPaused();

}
