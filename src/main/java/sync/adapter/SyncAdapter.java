/*
 * Fetches the signed-in user's upcoming booked broadcasts whenever the Android sync framework runs
 * this adapter, and hands them to the booking manager to schedule alarms. Both constructors pull
 * the URL config, the Volley queue and the booking manager from the application's object graph.
 * onPerformSync then starts the queue, builds the URL from a connector base URL and the current
 * access token, and enqueues a GET request. The request completes asynchronously after
 * onPerformSync returns, so results arrive only through the success or error callback, and both
 * callbacks call stopIfAppPaused on the shared queue.
 */
package sync.adapter;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.authentication.AuthenticationFacade;
import com.beldetro.android.caa.bookings.Booking;
import com.beldetro.android.caa.bookings.BookingManager;
import com.beldetro.android.caa.bookings.BookingRequest;
import com.beldetro.android.caa.bookings.BookingUrls;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Syncs a user's bookings with the server and schedules alarms for the returned booked broadcasts.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {

    private static final String TAG = SyncAdapter.class.getSimpleName();

    private ServiceUrls mServiceUrls;
    private VolleyRequestQueue mVolleyRequestQueue;
    private BookingManager mBookingManager;

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        init();
    }

    public SyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
        init();
    }

    /**
     * Shared by both constructors so that each instance has its three dependencies before the
     * framework calls onPerformSync.
     */
    private void init() {
        mServiceUrls = BeldetroApplication.get(ServiceUrls.class);
        mVolleyRequestQueue = BeldetroApplication.get(VolleyRequestQueue.class);
        mBookingManager = BeldetroApplication.get(BookingManager.class);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        logSync();
        // Started before the request is added; both callbacks below call stopIfAppPaused
        // afterwards, so every sync ends with that check whether it succeeds or fails.
        mVolleyRequestQueue.start();

        String url = getUrl();
        // An anonymous TypeToken subclass keeps the full generic type List<BookedBroadcast>, which
        // erasure would otherwise lose, so the request can be given the element type.
        Type typeBroadcasts = new TypeToken<List<Booking.BookedBroadcast>>() {
        }.getType();
        BookingRequest<List<Booking.BookedBroadcast>> request = new BookingRequest<List<Booking.BookedBroadcast>>(TAG, Request.Priority.NORMAL, Request.Method.GET, url, typeBroadcasts,
                new Response.Listener<List<Booking.BookedBroadcast>>() {

                    @Override
                    public void onResponse(List<Booking.BookedBroadcast> response) {
                        Log.v(TAG, response.size() + " booked broadcasts synced");
                        mBookingManager.scheduleAlarms(response);
                        mVolleyRequestQueue.stopIfAppPaused();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error syncing user bookings");
                mVolleyRequestQueue.stopIfAppPaused();
            }
        });
        mVolleyRequestQueue.add(request);
    }

    private void logSync() {
        // Pattern letter k gives the hour as 1 to 24 rather than 0 to 23.
        SimpleDateFormat sdf = new SimpleDateFormat("d/M/y k:mm:ss", Locale.getDefault());
        String now = sdf.format(new Date());
        Log.v(TAG, "onPerformSync() " + now);
    }

    private String getUrl() {
        String connectorBaseUrl = mServiceUrls.getConnectorUrl(2);
        String accessToken = AuthenticationFacade.getAccessToken();
        return BookingUrls.getMeUpcomingUrl(connectorBaseUrl, accessToken);
    }
}
