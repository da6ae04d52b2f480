/*
 * Wraps a JsonUpdater that fetches this download's data, and can hold back starting it until
 * another download has data. The constructors create the updater, register this download with it
 * and bind this object as its own data listener. start either goes straight to the updater or,
 * while the dependency's state is still 0, records a pending start. A listener bound on the
 * dependency replays that start once the dependency's state is no longer 0, and stop cancels both
 * the updater and any pending start.
 */
package data;

import com.beldetro.android.caa.utils.Logger;

import misc.AsyncTask;

/**
 * Simple download of json object data, driven by a JsonUpdater and
 * optionally waiting for another download to have data before starting.
 */
public abstract class SimpleDownload extends Download implements DataSource.DataListener {

    protected JsonUpdater updater;
    protected Download dependsOnDownload;
    protected DataSource.DataListener dependsOnListener;
    protected boolean startPending;
    /**
     * Force flag of the most recent deferred start; each deferred call overwrites it, so only the
     * last one is replayed.
     */
    protected boolean startPendingForceFlag;

    public SimpleDownload(String id, AsyncTask.CustomExecutor targettedExecutor) {
        // The cache path defaults to the id plus ".dat" (id "news" gives "news.dat"), with an
        // autorefresh period of 0.
        this(id, id + ".dat", 0, targettedExecutor);
    }

    public SimpleDownload(String id, int autorefreshPeriod, AsyncTask.CustomExecutor targettedExecutor) {
        this(id, id + ".dat", autorefreshPeriod, targettedExecutor);
    }

    public SimpleDownload(String id, String cachedFilePath, int autorefreshPeriod, AsyncTask.CustomExecutor targettedExecutor) {
        super(id, cachedFilePath);
        updater = new JsonUpdater(id, targettedExecutor);
        updater.autorefreshPeriod = autorefreshPeriod;
        updater.addDownload(this);
        bind(this);
    }

    public void setDependsOn(SimpleDownload aDependsOnDownload) {
        dependsOnDownload = aDependsOnDownload;
        dependsOnListener = new DataSource.DataListener() {
            @Override
            public boolean onDataChanged() {
                if (dependsOnDownload.state != 0 && startPending) {
                    // data loaded, dependency is met.
                    Logger.d("zdata", id + " executing start() that was pending until " +  dependsOnDownload.id + " got data");
                    // Cleared before start() so later data changes on the dependency do not start
                    // this download again.
                    startPending = false;
                    start(startPendingForceFlag);
                }
                return true;
            }
        };
        dependsOnDownload.bind(dependsOnListener);
    }

    public void start(boolean force) {
        Logger.d("zdata", "start(" + force + ") for " + id);
        // state 0: the dependency has no data yet
        if (dependsOnDownload != null &&  dependsOnDownload.state == 0) {
            Logger.d("zdata", id + " suspending start() until dependency download " +  dependsOnDownload.id + " has valid data");
            startPending = true;
            startPendingForceFlag = force;
        } else {
            updater.start(force);
        }
    }

    public void stop() {
        Logger.d("zdata", "stop() for " + id);
        updater.stop();
        // Dropping the pending start means a dependency that gets data after stop() will not
        // restart this download.
        startPending = false;
        startPendingForceFlag = false;
    }

    @Override
    public boolean onDataChanged() {
        return true;
    }

    public void addUpdateListener(JsonUpdater.UpdateListener updateListener) {
        updater.addUpdateListener(updateListener);
    }

    public void removeUpdateListener(JsonUpdater.UpdateListener updateListener) {
        updater.removeUpdateListener(updateListener);
    }

}
