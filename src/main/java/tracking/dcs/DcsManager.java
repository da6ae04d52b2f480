/*
 * Turns app events from the Otto bus into DCS analytics records and posts them to the DCS service
 * through the Volley queue. start registers the manager on the bus so the four @Subscribe handlers
 * receive click, brand-page and user-profile events; each handler builds an interaction or
 * impression payload and passes it on. Interactions are stamped with shared attributes and posted
 * at once, one per request, while impressions are stamped, collected in a pending list and posted
 * in batches. stop unregisters first and then flushes any pending impressions, so the bus delivers
 * no more events once the final flush starts.
 */
package tracking.dcs;

import android.content.Context;
import android.util.Log;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.beldetro.android.caa.AppModule;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.config.ServerTime;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.entity.json.EntityResponse;
import com.beldetro.android.caa.events.entity.EntityImpressionEvent;
import com.beldetro.android.caa.events.feed.FeedvertClickEvent;
import com.beldetro.android.caa.events.feed.UgcClickEvent;
import com.beldetro.android.caa.events.profile.UserProfileEvent;
import com.beldetro.android.caa.home.feed.json.FeedContentType;
import com.beldetro.android.caa.utils.comms.RhetoricalZeeRequest;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Singleton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import misc.DateUtilsISO8601;

import tracking.dcs.events.DcsBaseEvent;
import tracking.dcs.events.DcsImpression;
import tracking.dcs.events.DcsImpressionEvent;
import tracking.dcs.events.DcsInteraction;
import tracking.dcs.events.DcsInteractionEvent;
import tracking.easytracker.beldetro.GaFeature;

/**
 * DCS Analytics manager to listen to and broadcast impression and interaction events to the DCS api.
 */
@Singleton
public class DcsManager {

    private static final String TAG = DcsManager.class.getSimpleName();

    /**
     * Sent as the version field of every event by addCommonAttributes.
     */
    private static final String JSON_VERSION = "0.1";

    /**
     * Batch size determines the number of impression events posted to the server at a time.
     */
    private static final int BATCH_SIZE = 10;

    private static final boolean DEBUG = true;

    /**
     * Pending impressions, shared by trackImpressionEvent and the error callback in
     * sendImpressionEvents. A copy of the list is passed as the request body.
     */
    private final List<DcsImpressionEvent> mImpressionEvents = new ArrayList<DcsImpressionEvent>(BATCH_SIZE);
    private final Context mContext;
    private final AppPreferences mAppPreferences;
    private final ServiceUrls mServiceUrls;
    private final VolleyRequestQueue mVolleyRequestQueue;
    private final Bus mBus;

    @Inject
    public DcsManager(@AppModule.ForApplication Context context, AppPreferences appPreferences, ServiceUrls serviceUrls, VolleyRequestQueue volleyRequestQueue, Bus bus) {
        mContext = context;
        mAppPreferences = appPreferences;
        mServiceUrls = serviceUrls;
        mVolleyRequestQueue = volleyRequestQueue;
        mBus = bus;
    }

    public void start() {
        mBus.register(this);
    }

    public void stop() {
        // Unregistering first stops new events from arriving before the forced flush empties the
        // pending list.
        mBus.unregister(this);

        //Send with force flag to ensure any remaining impressions in the queue are sent.
        sendImpressionEvents(true);
    }


    /**
     * Interactions skip batching: each one is stamped with category interaction and posted as its
     * own low-priority request, with no listeners passed.
     */
    private void trackInteractionEvent(DcsInteractionEvent e) {
        addCommonAttributes(e, true);

        String url = mServiceUrls.getDcsInteractionUrl();
        RhetoricalZeeRequest request = new RhetoricalZeeRequest(TAG, Request.Priority.LOW, Request.Method.POST, url);
        request.setBody(e);
        mVolleyRequestQueue.add(request);

        Log.v(TAG, "DcsInteractionEvent");
        Log.v(TAG, e.toString());
    }

    /**
     * Stamps the impression, appends it to the pending list, then checks for a full batch; this
     * unforced check posts only once BATCH_SIZE events are waiting.
     */
    private void trackImpressionEvent(DcsImpressionEvent e) {
        addCommonAttributes(e, false);
        mImpressionEvents.add(e);
        sendImpressionEvents(false);

        Log.v(TAG, "DcsImpressionEvent");
        Log.v(TAG, e.toString());
    }

    /**
     * Posts when at least BATCH_SIZE events are pending, or when forced with at least one. An empty
     * list sends nothing even when forced. For example, the 10th impression triggers a post, and
     * on stop() 3 pending impressions are posted as one batch.
     */
    private void sendImpressionEvents(boolean force) {
        int size = mImpressionEvents.size();
        if (size >= BATCH_SIZE || (force && size > 0)) {
            // The batch is copied before clearing, so the request body and the error callback keep
            // these events while the shared list is emptied and refilled by later impressions.
            final List<DcsImpressionEvent> batch = new ArrayList<DcsImpressionEvent>(mImpressionEvents);
            mImpressionEvents.clear();
            String url = mServiceUrls.getDcsImpressionsUrl();
            // Unlike interactions, this request gets both callbacks: success only logs, and
            // failure re-inserts the batch at the front, keeping older events ahead of newer ones.
            // If 3 events arrive while a 10-event batch fails, the list becomes those 10 followed
            // by the 3, and the next impression brings it to 14, which triggers another post.
            RhetoricalZeeRequest request = new RhetoricalZeeRequest(TAG, Request.Priority.LOW, Request.Method.POST, url,
                    new RhetoricalZeeRequest.RhetoricalListener() {

                        @Override
                        public void onResponse() {
                            if (DEBUG) {
                                Log.v(TAG, "Impression events sent");
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failed post puts its events back, to be sent with the next batch.
                            mImpressionEvents.addAll(0, batch);
                        }
                    });
            request.setBody(batch);
            mVolleyRequestQueue.add(request);

            Log.v(TAG, String.format("Sending %d impression events...", batch.size()));
        }
    }

    /**
     * Adds common DCS parameters to the request
     *
     * @param e the event to add attributes to
     */
    private void addCommonAttributes(DcsBaseEvent e, boolean isInteraction) {

        // Every event gets the same seven shared fields plus a category; only the category depends
        // on the isInteraction flag.
        e.setVersion(JSON_VERSION);
        e.setUserId(mAppPreferences.getUid());
        e.setClientVersion(mAppPreferences.getAppVersionVariable());
        // The device label is read from a boolean resource: true reports tablet, false reports
        // phone.
        e.setDevice(mContext.getResources().getBoolean(R.bool.analytics_report_as_tablet) ? "tablet" : "phone");
        // The timestamp comes from ServerTime's current time, formatted by DateUtilsISO8601.
        e.setTimestamp(DateUtilsISO8601.formatTime(ServerTime.getInstance().getNow()));
        e.setTvc(mAppPreferences.getTVC());
        // A fresh random UUID gives each record a distinct nonce, even for two otherwise identical
        // events.
        e.setNonce(UUID.randomUUID().toString());
        e.setCategory(isInteraction ? "interaction" : "impression");
    }


    /**
     * Listener methods
     */

    @Subscribe
    public void onEvent(UgcClickEvent e) {
        // Both click handlers build a feed-item interaction with the item's id and a content type,
        // then post it at once through trackInteractionEvent; they differ only in action name and
        // content type.
        DcsInteraction dcsInteraction = new DcsInteraction("ugc_click");
        dcsInteraction.setKind("feeditem");
        dcsInteraction.setFeedItemId(e.getFeedItemId());
        dcsInteraction.setContentType(FeedContentType.NEWS_FEED);

        trackInteractionEvent(new DcsInteractionEvent(GaFeature.UGC, e.getGaLocation(), dcsInteraction));
    }

    @Subscribe
    public void onEvent(FeedvertClickEvent e) {
        DcsInteraction dcsInteraction = new DcsInteraction("feedvert_click");
        dcsInteraction.setKind("feeditem");
        dcsInteraction.setFeedItemId(e.getFeedItemId());
        dcsInteraction.setContentType(FeedContentType.FEEDVERT);

        trackInteractionEvent(new DcsInteractionEvent(GaFeature.UGC, e.getGaLocation(), dcsInteraction));
    }

    @Subscribe
    public void onEvent(EntityImpressionEvent e) {
        // Brand-page impressions carry the feed and brand ids from the event's entity response and
        // join the batched impression list.
        EntityResponse response = e.getEntityResponse();

        DcsImpression dcsImpression = new DcsImpression();
        dcsImpression.setKind("brandpage");
        dcsImpression.setFeedId(response.getFeedId());
        dcsImpression.setBrandId(response.getBrandId());

        trackImpressionEvent(new DcsImpressionEvent(GaFeature.BRAND_PAGE, e.getGaLocation(), dcsImpression));
    }

    @Subscribe
    public void onEvent(UserProfileEvent e) {
        // User-profile impressions record only the event's user id before being batched like
        // brand-page ones.
        DcsImpression dcsImpression = new DcsImpression();
        dcsImpression.setKind("userprofile");
        dcsImpression.setUserId(e.getUserId());

        trackImpressionEvent(new DcsImpressionEvent(GaFeature.USER_PROFILE, e.getGaLocation(), dcsImpression));
    }
}
