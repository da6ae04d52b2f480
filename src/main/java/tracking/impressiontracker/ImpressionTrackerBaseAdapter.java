/*
 * Adapter base that, before telling the list its data changed or was invalidated, sends the
 * impression counts gathered so far and forgets all tracked views, so counts never carry over to
 * new data.
 */
package tracking.impressiontracker;

import android.widget.BaseAdapter;

public abstract class ImpressionTrackerBaseAdapter<T extends ImpressionTrackerPayload> extends BaseAdapter {

    protected final ImpressionTrackerManager<T> mImpressionTrackerManager;

    public ImpressionTrackerBaseAdapter(ImpressionTrackerManager<T> impressionTrackerManager) {
        mImpressionTrackerManager = impressionTrackerManager;
    }

    @Override
    public void notifyDataSetChanged() {
        restartImpressionTracking();
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        restartImpressionTracking();
        super.notifyDataSetInvalidated();
    }

    /**
     * Pauses first, since in debug mode sending or clearing throws while polling, and resumes only
     * if it had been running.
     */
    private void restartImpressionTracking() {
        boolean wasRunning = mImpressionTrackerManager.isRunning();

        if (wasRunning) {
            mImpressionTrackerManager.pause();
        }

        mImpressionTrackerManager.sendTrackingAndResetSeenCount();
        mImpressionTrackerManager.clear();

        if (wasRunning) {
            mImpressionTrackerManager.resume();
        }
    }

}
