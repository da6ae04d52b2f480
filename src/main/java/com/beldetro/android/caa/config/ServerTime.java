/*
 * Keeps an estimate of the server's clock. A Date header fetched from the config service is
 * anchored to the device's monotonic elapsedRealtime counter. The anchor lives in static fields
 * shared by the lazily created singleton, its background ServerTimeTask and the
 * DeviceTimeChangedReceiver. serverTime and its wall-clock timestamp are persisted in shared
 * preferences and restored on the next start. From this, getNow derives the current time and
 * updateLimits derives a seven-day day-aligned window in the configured zone. Listeners, held
 * weakly, hear of clock jumps over two minutes and of time zone changes.
 */
package com.beldetro.android.caa.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.utils.Logger;

import http.HttpRequestSingle;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.inject.Inject;

import misc.AsyncTask;
import misc.Listeners;
import misc.NetworkHandler;

public class ServerTime implements TimeReference {

    /**
     * Length in days of the window updateLimits builds from minEpgTime to maxEpgTime.
     */
    public static final int NUM_ACTIVE_DAYS = 7;
    private static final String PREFS_SERVER_TIME = "serverTime";
    private static final String PREFS_SERVER_TIME_TIMESTAMP = "serverTimeTimestamp";
    private static final int RETRY_PERIOD = 3000;
    /**
     * 2 * 60 * 1000 = 120000 ms, the jump getNow must make after a sync before listeners are told.
     */
    private static final long SIGNIFICANT_TIME_DIFF = 2 * 60 * 1000l; // 2 minutes
    private static final String TAG = ServerTime.class.getSimpleName();
    /**
     * Midnight of today in getTimeZone(), and the same midnight NUM_ACTIVE_DAYS later. Recomputed
     * on construction, after each sync and on a zone change.
     */
    public static long minEpgTime;
    public static long maxEpgTime;
    private static ServerTime instance;
    /**
     * Anchor of the last sync: the server time read, the device wall clock at that moment, and
     * elapsedRealtime at that moment. A serverTime of 0 means no anchor.
     */
    private static long serverTime;
    private static long serverTimeTimestamp;
    private static long serverTimeElapsed;
    private final Listeners<ServerTimeListener> listeners = new Listeners<ServerTimeListener>();
    @Inject
    protected AppPreferences mAppPreferences;
    @Inject
    protected ServiceUrls mServiceUrls;
    private Runnable updateServerTimeRunnable = new Runnable() {
        @Override
        public void run() {
            new ServerTimeTask().execute();
        }
    };
    private TimeZone timeZone;

    /**
     * Private so instances come only from getInstance. It restores the anchor, schedules a network
     * sync and computes the window.
     */
    private ServerTime() {
        final long now = System.currentTimeMillis();
        // Injection must come first, since updateLimits reaches getTimeZone, which reads
        // mAppPreferences.
        BeldetroApplication.inject(this);

        // Restore the server time persisted the last time the app ran.
        final SharedPreferences prefs = BeldetroApplication.getPrefs();
        serverTime = prefs.getLong(PREFS_SERVER_TIME, 0);
        serverTimeTimestamp = prefs.getLong(PREFS_SERVER_TIME_TIMESTAMP, 0);

        Logger.d(TAG, "ServerTime() serverTime=" + (serverTime > 0 ? formatTime(serverTime) : "0"));
        Logger.d(TAG, "ServerTime() serverTimeTimestamp="
                + (serverTimeTimestamp > 0 ? formatTime(serverTimeTimestamp) : "0"));

        // calculate the elapsed realtime corresponding to the last serverTime update
        if (serverTime == 0) {
            serverTimeTimestamp = 0;
            serverTimeElapsed = 0;
            Logger.d(TAG, "ServerTime() has no persisted time.");
        }
        else {
            // This can be negative if the user changes his/her local time.
            serverTimeElapsed = SystemClock.elapsedRealtime() - (now - serverTimeTimestamp);
        }

        Logger.d(TAG, "ServerTime() serverTimeElapsed=" + (serverTimeElapsed / 1000 / 60)
                + "mins");
        Logger.d(TAG, "NOW: " + formatTime(getNow()));
        Logger.d(TAG, "scheduling update to server time");
        // The restored time is used meanwhile. The fetch runs once the network is connected.
        NetworkHandler.runOnMainThreadWhenConnected(updateServerTimeRunnable);

        updateLimits();
    }

    /**
     * The first call builds the instance, which also starts a server sync.
     */
    public static ServerTime getInstance() {
        if (instance == null) instance = new ServerTime();
        return instance;
    }

    /**
     * Log formatting always uses the fixed GMT+01 zone, not getTimeZone().
     */
    public static String formatTime(long time) {
        final SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+01"));
        return sdf.format(time);
    }

    public void updateServerTime() {
        NetworkHandler.runOnMainThreadWhenConnected(updateServerTimeRunnable);
    }

    private void updateLimits() {
        final Calendar cal = Calendar.getInstance();
        cal.setTimeZone(getTimeZone());

        // Truncates the current estimated time to midnight in the configured zone. At 14:30 on the
        // 3rd, min is 00:00 on the 3rd and max is 00:00 on the 10th.
        cal.setTimeInMillis(getNow());
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        minEpgTime = cal.getTimeInMillis();

        cal.add(Calendar.DAY_OF_YEAR, NUM_ACTIVE_DAYS);
        maxEpgTime = cal.getTimeInMillis();
    }

    public void addTimeUpdatedListener(ServerTimeListener listener) {
        listeners.add(listener, Listeners.REFTYPE_WEAK);
    }

    public void removeTimeUpdatedListener(ServerTimeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Falls back to the device clock without an anchor. Otherwise it adds the monotonic time since
     * sync, so device clock edits don't shift it. With serverTime 10,000,000, serverTimeElapsed
     * 50,000 and elapsedRealtime 80,000, the result is 10,030,000.
     */
    public long getNow() {
        long now;
        if (serverTime == 0)
            now = System.currentTimeMillis();
        else
            now = serverTime + (SystemClock.elapsedRealtime() - serverTimeElapsed);
        return now;
    }

    public Date getNowDate() {
        return new Date(getNow());
    }

    /**
     * @param now the server time
     * @return returns the current system date and time adjusted by the specified serverTime
     */
    public long convertServerTimeToSystemTime(long now) {
        // Shifts a server timestamp by the device-minus-server offset. With the device at 1,000,
        // getNow at 1,200 and an argument of 5,000, the result is 4,800.
        return System.currentTimeMillis() + now - getNow();
    }

    public TimeZone getTimeZone() {
        // Resolved once from the stored zone code, or the device default when none is stored. It
        // is then cached until setTimeZone replaces it.
        if (timeZone == null) {
            String timeZoneCode = mAppPreferences.getTimeZoneCode();
            if (timeZoneCode != null) timeZone = TimeZone.getTimeZone(timeZoneCode);
            else timeZone = TimeZone.getDefault();
        }
        return timeZone;
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
        // Limits are recomputed before the dispatch, so listeners read the new window.
        updateLimits();
        listeners.dispatch(new Listeners.Event<ServerTime.ServerTimeListener>() {
            @Override
            protected void dispatch(ServerTime.ServerTimeListener listener) {
                listener.onEpgLimitsChanged();
            }
        });
    }

    @Override
    public long getCurrentTimeMillis() {
        return getNow();
    }

    @Override
    public TimeReference relativeTo(TimeReference relativeLive) {
        return new RelativeTimeReference(this, relativeLive);
    }

    @Override
    public boolean isPaused() {
        // This reference always advances with real time.
        return false;
    }

    public static interface ServerTimeListener {
        public void onServerTimeChanged();

        public void onEpgLimitsChanged();
    }

    /**
     * Fetches the server clock with a HEAD request to the config service base URL and keeps only
     * the Date response header. The result is applied on the main thread.
     */
    class ServerTimeTask extends AsyncTask<Void, Void, String> {
        String dateHttpHeaderValue;

        HttpRequestSingle req = new HttpRequestSingle() {
            @Override
            protected void writeRequest(int urlStringSize, PrintWriter pw) {
                writeRequest(urlStringSize, pw, "HEAD");
            }

            @Override
            protected Object processResponse(int status, int contentLength,
                    Map<String, String> responseHeaders, InputStream responseBodyIn)
                    throws IOException {
                dateHttpHeaderValue = responseHeaders.get("Date");
                return dateHttpHeaderValue;
            }
        };

        public ServerTimeTask() {
            super(AsyncTask.NETWORK_EXECUTOR_HI);
        }

        @Override
        protected String doInBackground(Void... arg0) {
            try {
                req.exec(mServiceUrls.getConfigServiceBaseUrl());
            } catch (Exception e) {
                // Failures are logged and yield a null header, which onPostExecute treats as a
                // retry case.
                Logger.e(TAG, "ServerTimeTask.doInBackground()", e);
            }
            return dateHttpHeaderValue;
        }

        @Override
        public void onPostExecute(String dateHttpHeaderValue) {
            // With no header, the fetch is retried RETRY_PERIOD (3000 ms) later, again waiting for
            // connectivity.
            if (TextUtils.isEmpty(dateHttpHeaderValue)) {
                BeldetroApplication.handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        NetworkHandler.runOnMainThreadWhenConnected(updateServerTimeRunnable);
                    }
                }, RETRY_PERIOD);
                return;
            }
            // Captured before the anchor changes, so the size of the jump can be measured
            // afterwards.
            final long oldNow = getNow();
            try {
                final SimpleDateFormat timeFormatter = new SimpleDateFormat(
                        "EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
                // Expects the HTTP date form such as "Sun, 06 Nov 1994 08:49:37 GMT".
                serverTime = timeFormatter.parse(dateHttpHeaderValue).getTime();
                Logger.d(TAG, "ServerTimeTask() onPostExecute() serverTime="
                        + formatTime(serverTime));
            } catch (final ParseException e) {
                Logger.e(TAG, "ServerTimeTask() Error parsing config server date:"
                        + dateHttpHeaderValue);
                // An unparsable header leaves the old anchor in place and schedules no retry.
                return;
            }

            // Both clocks are read together, so serverTime, serverTimeTimestamp and
            // serverTimeElapsed describe the same instant.
            serverTimeTimestamp = System.currentTimeMillis();
            serverTimeElapsed = SystemClock.elapsedRealtime();
            Logger.d(TAG, "ServerTimeTask() onPostExecute() serverTimeTimestamp="
                    + formatTime(serverTimeTimestamp));
            Logger.d(TAG, "ServerTimeTask() onPostExecute() serverTimeElapsed="
                    + (serverTimeElapsed / 1000 / 60) + "mins");

            // serverTimeElapsed is not saved, since the constructor rebuilds it from the
            // timestamp.
            final SharedPreferences.Editor editor = BeldetroApplication.getPrefs().edit();
            editor.putLong(PREFS_SERVER_TIME, serverTime);
            editor.putLong(PREFS_SERVER_TIME_TIMESTAMP, serverTimeTimestamp);
            editor.apply();

            updateLimits();

            // Moving from 12:00:00 to 12:03:00 is 180,000 ms, above 120,000, so listeners are
            // notified. A 30-second correction is not.
            if (Math.abs(getNow() - oldNow) > SIGNIFICANT_TIME_DIFF) {
                listeners.dispatch(new Listeners.Event<ServerTimeListener>() {
                    @Override
                    protected void dispatch(ServerTimeListener listener) {
                        listener.onServerTimeChanged();
                    }
                });
            }
        }
    }

    /**
     * Drops the server anchor when the device clock changes, falls back to device time and starts
     * a fresh sync.
     */
    public static class DeviceTimeChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final long newLocalTime = System.currentTimeMillis();
            // Created before the reset, so a fresh instance cannot restore the old anchor over it.
            getInstance();
            // With serverTime at 0, getNow returns System.currentTimeMillis() until the new sync
            // lands.
            serverTime = 0;
            serverTimeTimestamp = 0;
            serverTimeElapsed = 0;
            Logger.d(TAG, "DeviceChangedReceiver() new localtime: " + formatTime(newLocalTime));
            Logger.d(TAG, "NOW: " + formatTime(getInstance().getNow()));
            Logger.d(TAG, "scheduling update to server time");
            // instance is non-null here because getInstance() was called above.
            instance.updateServerTime();
            // Saving zeros makes the next launch start without an anchor instead of restoring the
            // discarded one.
            final SharedPreferences.Editor editor = BeldetroApplication.getPrefs().edit();
            editor.putLong(PREFS_SERVER_TIME, serverTime);
            editor.putLong(PREFS_SERVER_TIME_TIMESTAMP, serverTimeTimestamp);
            editor.apply();
        }
    }
}
