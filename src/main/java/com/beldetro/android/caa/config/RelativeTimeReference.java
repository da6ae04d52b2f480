/*
 * Reports the time of one TimeReference minus another, so 5000 and 2000 give 3000. It counts as
 * paused only when both are paused, and relativeTo nests this inside a new one.
 */
package com.beldetro.android.caa.config;

/**
 * A TimeReference which is relative to another
 */
public class RelativeTimeReference implements TimeReference {

    private TimeReference ref;
    private TimeReference to;

    public RelativeTimeReference(TimeReference ref, TimeReference to) {
        this.ref = ref;
        this.to = to;
    }

    @Override
    public long getCurrentTimeMillis() {
        return ref.getCurrentTimeMillis() - to.getCurrentTimeMillis();
    }

    @Override
    public TimeReference relativeTo(TimeReference to) {
        return new RelativeTimeReference(this, to);
    }

    @Override
    public boolean isPaused() {
        return ref.isPaused() && to.isPaused();
    }
}
