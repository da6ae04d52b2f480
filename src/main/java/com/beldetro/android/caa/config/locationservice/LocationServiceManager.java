/*
 * Looks up a location from web service URLs built by ServiceUrls, for a region id, a zipcode or
 * the device itself. Each lookup becomes a high-priority GET on the shared Volley queue, tagged
 * with the class name so stop can cancel them all at once. The save variants wrap the caller's
 * listener. On a non-null response they store the timezone and region ids in AppPreferences, push
 * the timezone into ServerTime and DateFormatter, post a LocationChangedEvent on the bus and then
 * report success. loadLocationByZipcode skips all of that and hands the raw response to its
 * callback.
 */
package com.beldetro.android.caa.config.locationservice;

import com.squareup.otto.Bus;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.config.ServerTime;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.config.locationservice.model.LocationResponse;
import com.beldetro.android.caa.events.config.LocationChangedEvent;
import com.beldetro.android.caa.utils.DateFormatter;
import com.beldetro.android.caa.utils.Logger;
import com.beldetro.android.caa.utils.comms.GsonZeeRequest;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import java.util.TimeZone;

import javax.inject.Inject;
import javax.inject.Singleton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Manager responsible for communicating with location web services and handling simple responses
 */
@Singleton
public class LocationServiceManager
{
    /**
     * Used as the Volley request tag for every request made here, which is what lets stop cancel
     * them by tag.
     */
    private static final String TAG = LocationServiceManager.class.getSimpleName();

    private final AppPreferences mAppPreference;
    private final ServiceUrls mServiceUrls;
    private final VolleyRequestQueue mVolleyRequestQueue;
    private final Bus mBus;

    @Inject
    public LocationServiceManager(final VolleyRequestQueue volleyRequestQueue, final AppPreferences appPreferences, final ServiceUrls serviceUrls, final Bus bus)
    {
        mAppPreference = appPreferences;
        mServiceUrls = serviceUrls;
        mVolleyRequestQueue = volleyRequestQueue;
        mBus = bus;
    }

    /**
     * Ensure the service requests are stopped
     */
    public void stop()
    {
        // Cancels queued and in-flight requests with this tag; Volley delivers nothing for a
        // cancelled request, so a wrapped SaveLocationListener then gets no callback at all.
        mVolleyRequestQueue.cancelAll(TAG);
    }

    /**
     * Make a request to TVC using a region code
     */
    public void findLocationByRegion(final long regionId, final SaveLocationListener listener)
    {
        String url = mServiceUrls.getLocationServiceUrlForRegion(regionId);
        saveLocation(url, listener);
    }

    /**
     * Make a request to TVC using a zipcode
     */
    public void findLocationByZipcode(final String zipcode, final SaveLocationListener listener)
    {
        String url = mServiceUrls.getLocationServiceUrlForZipcode(zipcode);
        saveLocation(url, listener);
    }

    /**
     * Make a request to TVC for the device's own location
     */
    public void findLocation(final SaveLocationListener listener)
    {
        String url = mServiceUrls.getLocationServiceUrlForTVC();
        saveLocation(url, listener);
    }

    /**
     * Make a request to get information for a zipcode without saving the values
     */
    public void loadLocationByZipcode(final String zipcode, final LocationListener callback)
    {
        String url = mServiceUrls.getLocationServiceUrlForZipcode(zipcode);
        loadLocationAsync(url, callback);
    }

    /**
     * Build the request and save the appropriate settings if a successful result is found
     */
    private void saveLocation(String url, final SaveLocationListener listener)
    {
        // The caller's listener may be null; each branch checks it before calling, and the
        // location values are saved either way.
        loadLocationAsync(url, new LocationListener()
        {
            @Override
            public void onLocationSuccess(LocationResponse location)
            {
                // A successful but null response saves nothing, posts no event and calls neither
                // listener method.
                if (location != null)
                {
                    if (location.getTimezone() != null)
                    {
                        // The raw string is stored, then parsed; TimeZone.getTimeZone returns GMT
                        // for an ID it does not recognise, so ServerTime and DateFormatter would
                        // switch to GMT while the preference keeps the raw string.
                        mAppPreference.setTimeZoneCode(location.getTimezone());
                        TimeZone timeZone = TimeZone.getTimeZone(location.getTimezone());
                        ServerTime.getInstance().setTimeZone(timeZone);
                        DateFormatter.getInstance().setTimeZone(timeZone);
                    }

                    // Each region is saved independently; a response carrying only an ad region
                    // leaves the stored macro region unchanged.
                    if (location.getMacroRegion() != null)
                    {
                        mAppPreference.setMacroRegion(location.getMacroRegion().getId());
                    }

                    if (location.getAdRegion() != null)
                    {
                        mAppPreference.setAdRegion(location.getAdRegion().getId());
                    }

                    // Posted only after every preference write, so subscribers reading
                    // AppPreferences see the new values; it is posted even when all three fields
                    // were null.
                    mBus.post(new LocationChangedEvent());

                    if (listener != null)
                    {
                        listener.onSuccess();
                    }
                }
            }

            @Override
            public void onLocationNotFound()
            {
                if (listener != null)
                {
                    listener.onError();
                }
            }

            @Override
            public void onLocationError()
            {
                if (listener != null)
                {
                    listener.onError();
                }
            }
        });
    }

    /**
     * Load the location asynchronously and return in a callback method
     */
    private void loadLocationAsync(final String url, final LocationListener callback)
    {
        // callback is invoked without a null check, so loadLocationByZipcode needs a non-null
        // callback.
        mVolleyRequestQueue.add(new GsonZeeRequest<LocationResponse>(TAG, Request.Priority.HIGH, Request.Method.GET, url, LocationResponse.class, new Response.Listener<LocationResponse>()
        {
            @Override
            public void onResponse(LocationResponse response)
            {
                callback.onLocationSuccess(response);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                Logger.e("LocationServiceManager", "Error: " + error.getMessage());
                // Stays 0 when the error carries no network response, for example a timeout or no
                // connection, and 0 counts as a general error.
                int statusCode = 0;

                if (error.networkResponse != null)
                {
                    statusCode = error.networkResponse.statusCode;
                }

                // Only an HTTP 404 maps to not-found; a 500, any other status, or 0 goes to
                // onLocationError. The save path reports both cases as onError.
                if (statusCode == 404)
                {
                    callback.onLocationNotFound();
                }
                else
                {
                    callback.onLocationError();
                }
            }
        }));
    }

    /**
     * Raw lookup outcomes: success carries the parsed body, which may be null; not-found means
     * HTTP 404; error covers every other failure.
     */
    public interface LocationListener
    {
        void onLocationSuccess(LocationResponse location);

        void onLocationNotFound();

        void onLocationError();
    }

    /**
     * Outcome of a save lookup; onSuccess comes only after the preferences and the bus event are
     * updated.
     */
    public interface SaveLocationListener
    {
        void onSuccess();

        void onError();
    }
}
