/*
 * Keeps the signed-in user's upcoming booked broadcasts in an in-memory list and drives the
 * booking buttons it is handed. It decides whether a button shows, offers a menu to book one
 * episode or a whole brand, and posts or deletes bookings through the Volley queue. After a change
 * it refreshes the list from the server, and each cache change is announced with a
 * BookingsChangeEvent on the Otto bus. User status events arrive on that bus once start has
 * registered the manager, and stop undoes that registration. When Google Play services are
 * reported unavailable, it also sets and cancels local alarms five minutes before each booked
 * start.
 */
package com.beldetro.android.caa.bookings;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.beldetro.android.caa.AppModule;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.config.BuildType;
import com.beldetro.android.caa.config.ServerTime;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.events.bookings.BookingsChangeEvent;
import com.beldetro.android.caa.notifications.Alert;
import com.beldetro.android.caa.notifications.ToastManager;
import com.beldetro.android.caa.ui.bookings.BookingButtonHost;
import com.beldetro.android.caa.ui.programme.social.SocialPostActivity;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;
import com.beldetro.android.caa.user.CurrentProgrammeManager;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.user.UserStatusChangedEvent;
import com.beldetro.android.caa.utils.Logger;
import com.beldetro.android.caa.utils.LoginChecker;
import com.beldetro.android.caa.utils.TimeUtils;
import com.beldetro.android.caa.utils.collections.Lists;
import com.beldetro.android.caa.utils.collections.Maps;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import epg.Epg;
import epg.EpgProgramme;

import eu.inmite.android.lib.dialogs.SimpleDialogFragment;
import eu.inmite.android.lib.dialogs.SimpleDialogListener;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import misc.AlarmManagerCompat;
import misc.DateUtilsISO8601;
import misc.NetworkHandler;
import misc.Utils;

import tracking.easytracker.beldetro.EasyTracker;

@Singleton
public class BookingManager {

    /**
     * TAG is also the Volley request tag on every request built here, which lets stop cancel all
     * of them with cancelAll(TAG).
     */
    private static final String TAG = BookingManager.class.getSimpleName();

    private static final int NOTIFY_MINUTES_BEFORE = 5;
    /**
     * 5 × 60 × 1000 = 300000 ms. This offset is subtracted from a broadcast's local start time to
     * get the alarm trigger time.
     */
    private static final int NOTIFY_MINUTES_BEFORE_MILLIS = NOTIFY_MINUTES_BEFORE * 60 * 1000;

    // Delay in ms
    private static final int UPDATE_BOOKED_BROADCASTS_DELAY = 10 * 1000;

    /**
     * The same ids are used to add the popup menu items and to tell them apart in the click
     * listener, so the two must stay distinct.
     */
    private static final int ID_THIS_EPISODE = R.id.bookings_context_menu_this_episode;
    private static final int ID_ALL_EPISODES = R.id.bookings_context_menu_all_episodes;

    private final Context mContext;
    private final VolleyRequestQueue mVolleyRequestQueue;
    private final CurrentProgrammeManager mCurrentProgrammeManager;
    private final Bus mBus;
    private final AppPreferences mAppPreferences;
    private final ServiceUrls mServiceUrls;
    private final Epg mEpg;
    private final ToastManager mToastManager;
    private final EasyTracker mEasyTracker;
    private final LoginChecker mLoginChecker;

    /**
     * A single shared Runnable instance lets scheduleBookedBroadcastsUpdate and stop remove a
     * pending refresh, by identity, from both mHandler and NetworkHandler.
     */
    private Runnable loadMyBookedBroadcastsRunnable = new Runnable() {
        @Override
        public void run() {
            loadMyBookedBroadcasts();
        }
    };

    /**
     * Cache of the server's upcoming booked broadcasts. loadMyBookedBroadcasts replaces it
     * wholesale, injectBookedBroadcastManually appends to it, and it is cleared when the user is
     * no longer connected. isBooked, button setup and alarm cancelling all read from it.
     */
    private final List<Booking.BookedBroadcast> mBookedBroadcasts = Lists.newArrayList();

    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs
     * this singleton.
     */
    private final Handler mHandler = new Handler();


    /**
     * 300000 ms is five minutes. A programme is bookable only while the server clock is more than
     * five minutes before its start.
     */
    public static final int BOOKING_BOUNDARY = 300000;


    /**
     * The constructor only stores its collaborators and registers nothing, so start must be called
     * before any bus events reach this object.
     */
    @Inject
    public BookingManager(@AppModule.ForApplication final Context context,
                          final VolleyRequestQueue volleyRequestQueue,
                          final CurrentProgrammeManager currentProgrammeManager,
                          final Bus bus,
                          final AppPreferences appPreferences,
                          final ServiceUrls serviceUrls,
                          final Epg epg,
                          final ToastManager toastManager,
                          final EasyTracker easyTracker,
                          final LoginChecker loginChecker) {
        mContext = context;
        mVolleyRequestQueue = volleyRequestQueue;
        mCurrentProgrammeManager = currentProgrammeManager;
        mBus = bus;
        mAppPreferences = appPreferences;
        mServiceUrls = serviceUrls;
        mEpg = epg;
        mToastManager = toastManager;
        mEasyTracker = easyTracker;
        mLoginChecker = loginChecker;
    }

    /**
     * Otto delivers UserStatusChangedEvent to onUserStatusChangedEvent only after this
     * registration.
     */
    public void start() {
        mBus.register(this);
    }

    /**
     * Besides unregistering, this removes a refresh queued on either path: the delayed mHandler
     * post or the wait-for-connection NetworkHandler post. It then cancels in-flight requests
     * tagged with TAG so that their listeners do not fire.
     */
    public void stop() {
        mBus.unregister(this);
        NetworkHandler.removeCallbacks(loadMyBookedBroadcastsRunnable);
        mHandler.removeCallbacks(loadMyBookedBroadcastsRunnable);
        mVolleyRequestQueue.cancelAll(TAG);
    }

    /**
     * On CONNECTED, the booked list is fetched without delay, as soon as a connection exists. Any
     * other status empties the cache and posts a change event, so listeners redraw with nothing
     * booked.
     */
    @Subscribe
    public void onUserStatusChangedEvent(final UserStatusChangedEvent event) {

        final CurrentUserManager.UserStatus newStatus = event.getUserStatus();
        switch (newStatus) {
            case CONNECTED:
                // Don't update the booked broadcasts when the user disconnects
                // Instead we just clear the booked broadcasts to ensure nothing lurks around
                scheduleBookedBroadcastsUpdate(false);
                break;
            default:
                mBookedBroadcasts.clear();
                notifyBookingsChanged();
                break;
        }
    }

    private void notifyBookingsChanged() {
        mBus.post(new BookingsChangeEvent());
    }

    /**
     * Every button state change goes through this method so that a null host is simply skipped.
     */
    private void safelyHandleBookingState(final BookingButtonHost button, final BookingButtonHost.BookingState state) {
        if (button != null) {
            button.updateBookingState(state);
        }
    }

    /**
     * Loads the EPG programme first, because the booking body needs its channel service id and
     * broadcast event id, and a brand booking may need its brand id. The button stays in LOADING
     * until the post succeeds or fails, or until the programme turns out to be missing.
     */
    public void bookProgramme(final BookableProgramme bookableProgramme,
                              final BookingButtonHost button,
                              final BookingLocation loc,
                              final BookingSource src,
                              final boolean isBrandBooking) {
        safelyHandleBookingState(button, BookingButtonHost.BookingState.LOADING);
        mEpg.bindProgramme(bookableProgramme.getBroadcastEventId(), new Epg.LoadProgrammeListener() {

            @Override
            public void onProgrammeLoaded(final EpgProgramme program) {
                // The listener unbinds itself on either outcome, because it only needs one answer
                // from the Epg.
                mEpg.unbindProgramme(this);
                final Booking booking = new Booking();
                booking.epg_id = mEpg.getEpgId();
                booking.service_id = program.getChannelServiceId();
                booking.broadcast_event_id = program.getBroadcastEventId();
                booking.notify_minutes_before = NOTIFY_MINUTES_BEFORE;
                booking.tvc = mAppPreferences.getTVC();
                booking.macro_region = mAppPreferences.getMacroRegion();
                booking.timezone = mAppPreferences.getTimeZoneCode();

                // Brand id precedence is the bookable programme's own id, then the EPG
                // programme's. With neither, nothing can be posted: the error toast shows and the
                // button returns to UNBOOKED without any request being sent.
                if (isBrandBooking) {
                    booking.booking_type = Booking.BookingType.BRAND;
                    if (!TextUtils.isEmpty(bookableProgramme.getBrandId())) {
                        booking.brand_id = bookableProgramme.getBrandId();
                    } else if (!TextUtils.isEmpty(program.getBrandId())) {
                        booking.brand_id = program.getBrandId();
                    } else {
                        mToastManager.showBookingPostError();
                        safelyHandleBookingState(button, BookingButtonHost.BookingState.UNBOOKED);
                        return;
                    }
                } else {
                    booking.booking_type = Booking.BookingType.BROADCASTEVENT;
                }

                // program.isNew() is passed through so that the success path can decide whether to
                // show the repeat alert.
                postBooking(booking, button, program.isNew(), loc, src);
            }

            @Override
            public void onProgrammeNotFound() {
                mEpg.unbindProgramme(this);
                mToastManager.showBookingPostError();
                safelyHandleBookingState(button, BookingButtonHost.BookingState.UNBOOKED);
            }
        }, false);
    }

    /**
     * Sends the booking as the POST body at IMMEDIATE priority. On success, the response (not the
     * request) becomes the cached entry and the source of tracking data.
     */
    private void postBooking(final Booking booking,
                             final BookingButtonHost button,
                             final boolean isNewProgramme,
                             final BookingLocation loc,
                             final BookingSource src) {

        final String url = BookingUrls.getCxaPostUrl();
        final BookingRequest<Booking> bookingPostRequest = new BookingRequest<Booking>(
                TAG,
                Request.Priority.IMMEDIATE,
                Request.Method.POST,
                url,
                Booking.class,
                new Response.Listener<Booking>() {

                    @Override
                    public void onResponse(final Booking response) {

                        // Read from the request rather than the response, so the repeat-alert test
                        // follows what the user chose in the menu.
                        final boolean isBrandBooking = booking.getBookingType() == Booking.BookingType.BRAND;
                        mToastManager.showBookingPostSuccess();

                        final BookingButtonHost.BookingState bookingState = BookingButtonHost.BookingState.BOOKED;
                        bookingState.type = response.booking_type;

                        safelyHandleBookingState(button, BookingButtonHost.BookingState.BOOKED);

                        // The repeat alert appears only for a brand booking of a programme not
                        // marked new, and only when the TV code differs from Australia's.
                        if (isBrandBooking //Alert shows repeat alert only on brand booking
                                && !isNewProgramme
                                && !mAppPreferences.getTVC().equals(BuildType.AUSTRALIA.getTVC())) {
                            showRepeatAlert(response);
                        }

                        //the response might not include a beid
                        if (TextUtils.isEmpty(response.broadcast_event_id)) {
                            response.broadcast_event_id = booking.broadcast_event_id;
                        }

                        // On the show page, the share dialog records whether the booking was
                        // shared, and button.getZeeActivityBase() is called, so the host must be
                        // non-null there. Everywhere else, the booking is tracked at once as not
                        // shared.
                        if (loc == BookingLocation.SHOW_PAGE) {
                            showShareBookingDialog(button.getZeeActivityBase(), response, loc, src);
                        } else {

                            trackBookingRegister(response, loc, src, false);
                        }
                        // The response is added to the cache straight away so the booking counts
                        // as booked immediately. A full reload is then queued for ten seconds
                        // later to replace the list with the server's copy.
                        injectBookedBroadcastManually(response, booking.getBroadcastEventId());
                        scheduleBookedBroadcastsUpdate(true);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        mToastManager.showBookingPostError();
                        safelyHandleBookingState(button, BookingButtonHost.BookingState.UNBOOKED);
                    }
                });

        // The body is set before add, because the queue may start sending as soon as the request
        // is added.
        bookingPostRequest.setBody(booking);
        mVolleyRequestQueue.add(bookingPostRequest);
    }

    /**
     * Shows the alert two seconds later through mHandler. The image URL joins the EPG image base,
     * a literal {width}x{height}/ segment and the response's image template; filling in the size
     * placeholders is left to Alert.
     */
    private void showRepeatAlert(final Booking response) {

        // Delay in ms before the alert is shown
        final int delay = 2000;

        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {

                new Alert()
                        .setMessage(R.string.alert_booking_repeat_info)
                        .setImageUrl(mServiceUrls.getEpgImageBaseUrl()
                                + "{width}x{height}/"
                                + response.image_template)
                        .show();
            }
        }, delay);
    }

    /**
     * Builds a cache entry from the POST response, taking the broadcast event id from the argument
     * when the response has none. If the entry still lacks a booking id or a broadcast event id,
     * it is neither cached nor announced.
     */
    private void injectBookedBroadcastManually(final Booking newBooking, final String broadcast_event_id) {

        final Booking.BookedBroadcast bbc = new Booking.BookedBroadcast();
        bbc.booking_type = newBooking.booking_type;
        bbc.booking_id = newBooking.booking_id;
        bbc.broadcastevent_id = newBooking.broadcast_event_id;
        if (bbc.broadcastevent_id == null) {
            bbc.broadcastevent_id = broadcast_event_id;
        }
        if (isDeletable(bbc)) {
            mBookedBroadcasts.add(bbc);
            notifyBookingsChanged();
        }
    }

    /**
     * Cancels any refresh already queued on either path before queuing one, so each call leaves at
     * most one refresh pending. When delayed is true, the refresh waits
     * UPDATE_BOOKED_BROADCASTS_DELAY (10 s) on mHandler. When false, it is handed to
     * NetworkHandler to run on the main thread once a connection exists.
     */
    public void scheduleBookedBroadcastsUpdate(final boolean delayed) {
        NetworkHandler.removeCallbacks(loadMyBookedBroadcastsRunnable);
        mHandler.removeCallbacks(loadMyBookedBroadcastsRunnable);
        if (delayed) {
            mHandler.postDelayed(loadMyBookedBroadcastsRunnable, UPDATE_BOOKED_BROADCASTS_DELAY);
        } else {
            NetworkHandler.runOnMainThreadWhenConnected(loadMyBookedBroadcastsRunnable);
        }
    }

    /**
     * Rebuilds a minimal Booking (id, broadcast event id and type) from the cached entry, because
     * the delete URL needs the booking id. If no deletable cache entry matches, an error toast
     * shows and the button is set back to BOOKED with no request sent.
     */
    private void deleteBookingByBeid(final String broadcast_event_id,
                                     final BookingButtonHost button,
                                     final BookingLocation loc,
                                     final BookingSource src) {
        final Booking.BookedBroadcast broadcast = findBookedBroadcast(broadcast_event_id);
        if (!isDeletable(broadcast)) {
            mToastManager.showBookingDeleteError();
            safelyHandleBookingState(button, BookingButtonHost.BookingState.BOOKED);
            return;
        }
        final Booking booking = new Booking();
        booking.booking_id = broadcast.booking_id;
        booking.broadcast_event_id = broadcast_event_id;
        booking.booking_type = broadcast.booking_type;

        deleteBooking(booking, button, loc, src);
    }

    /**
     * On success, the cache is reloaded rather than edited locally. The cancelAlarms call that
     * follows searches the cached list, which still holds the deleted entry because the reload's
     * response arrives later through the queue.
     */
    private void deleteBooking(final Booking booking,
                               final BookingButtonHost button,
                               final BookingLocation loc,
                               final BookingSource src) {

        final String url = BookingUrls.getDeleteUrl(booking.getBookingId());
        safelyHandleBookingState(button, BookingButtonHost.BookingState.LOADING);
        final BookingRequest<Booking> bookingDeleteRequest = new BookingRequest<Booking>(
                TAG,
                Request.Priority.IMMEDIATE,
                Request.Method.DELETE,
                url,
                Booking.class,
                new Response.Listener<Booking>() {

                    @Override
                    public void onResponse(final Booking response) {
                        mToastManager.showBookingDeleteSuccess();
                        safelyHandleBookingState(button, BookingButtonHost.BookingState.UNBOOKED);
                        scheduleBookedBroadcastsUpdate(false);
                        cancelAlarms(booking.getBookingId());
                        trackBookingDeregister(booking, loc, src);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        mToastManager.showBookingDeleteError();
                        safelyHandleBookingState(button, BookingButtonHost.BookingState.BOOKED);
                    }
                });

        mVolleyRequestQueue.add(bookingDeleteRequest);
    }

    /**
     * A null body keeps the old cache but still posts a change event, and alarms are scheduled
     * only from a non-null list. On failure, a NoConnectionError posts nothing, while any other
     * error posts a change event over the existing cache.
     */
    private void loadMyBookedBroadcasts() {
        final String url = BookingUrls.getMeUpcomingUrl();
        // The anonymous TypeToken subclass keeps the generic element type at run time, so Gson
        // parses each element as a BookedBroadcast.
        final Type type = new TypeToken<List<Booking.BookedBroadcast>>() {}.getType();

        final BookingRequest<List<Booking.BookedBroadcast>> bookedBroadcastsRequest = new BookingRequest<List<Booking.BookedBroadcast>>(
                TAG,
                Request.Priority.NORMAL,
                Request.Method.GET,
                url,
                type,
                new Response.Listener<List<Booking.BookedBroadcast>>() {

                    @Override
                    public void onResponse(final List<Booking.BookedBroadcast> response) {
                        if (response != null) {
                            mBookedBroadcasts.clear();
                            mBookedBroadcasts.addAll(response);
                        }
                        notifyBookingsChanged();
                        if (response != null) {
                            scheduleAlarms(response);
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        if (!(error instanceof NoConnectionError)) {
                            notifyBookingsChanged();
                        }
                    }
                });

        mVolleyRequestQueue.add(bookedBroadcastsRequest);
    }

    /**
     * The caller supplies the URL. A null parsed body is reported through onBookingsError, the
     * same as a request failure, so each completed request ends in exactly one of the two callback
     * methods.
     */
    public void getBookings(final String url, final BookingsCallback callback) {
        final Type type = new TypeToken<List<Booking>>() {}.getType();
        final BookingRequest<List<Booking>> bookingsRequest = new BookingRequest<List<Booking>>(
                TAG,
                Request.Priority.HIGH,
                Request.Method.GET,
                url,
                type,
                new Response.Listener<List<Booking>>() {

                    @Override
                    public void onResponse(final List<Booking> response) {
                        if (response == null) {
                            callback.onBookingsError();
                        } else {
                            callback.onBookingsLoaded(response);
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        callback.onBookingsError();
                    }
                });
        mVolleyRequestQueue.add(bookingsRequest);
    }

    /**
     * Same pattern for a single Summary object: a null body or an error both lead to
     * onBookingsSummaryError.
     */
    public void getBookingsSummary(final String url, final BookingsSummaryCallback callback) {

        final BookingRequest<Booking.Summary> summaryRequest = new BookingRequest<Booking.Summary>(
                TAG,
                Request.Priority.HIGH,
                Request.Method.GET,
                url,
                Booking.Summary.class,
                new Response.Listener<Booking.Summary>() {

                    @Override
                    public void onResponse(final Booking.Summary response) {
                        if (response == null) {
                            callback.onBookingsSummaryError();
                        } else {
                            callback.onBookingsSummaryLoaded(response);
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        callback.onBookingsSummaryError();
                    }
                });
        mVolleyRequestQueue.add(summaryRequest);
    }

    public boolean isBooked(final String broadcast_event_id) {
        return findBookedBroadcast(broadcast_event_id) != null;
    }

    /**
     * Linear scan of the cache on broadcastevent_id. A null or empty id returns null without
     * scanning, and if there are duplicates the first entry wins.
     */
    public Booking.BookedBroadcast findBookedBroadcast(final String broadcast_event_id) {
        if (!TextUtils.isEmpty(broadcast_event_id)) {
            for (final Booking.BookedBroadcast bbc : mBookedBroadcasts) {
                if (broadcast_event_id.equals(bbc.broadcastevent_id)) {
                    return bbc;
                }
            }
        }
        return null;
    }

    /**
     * Example: a start of 1000000 ms gives a boundary of 700000, so the programme is bookable only
     * while server time is below 700000. A start time of zero or less is never bookable.
     */
    public boolean isInBookableTimeFrame(final BookableProgramme programme) {
        boolean isInTimeFrame = false;
        if (programme.getStartTime() > 0) {
            final long boundary = programme.getStartTime() - BOOKING_BOUNDARY;
            if (ServerTime.getInstance().getNow() < boundary) {
                isInTimeFrame = true;
            }
        }
        return isInTimeFrame;
    }

    /**
     * A cache entry needs both ids: booking_id builds the delete URL and broadcastevent_id is the
     * lookup key.
     */
    private boolean isDeletable(final Booking.BookedBroadcast bbc) {
        return bbc != null && bbc.booking_id != null && bbc.broadcastevent_id != null;
    }


    /**
     * Maps presence in the cache to BOOKED, carrying the cached booking type, and absence to
     * UNBOOKED.
     */
    private BookingButtonHost.BookingState getBookingState(final String broadcast_event_id) {
        final Booking.BookedBroadcast booked = findBookedBroadcast(broadcast_event_id);
        final boolean isBooked = booked != null;

        BookingButtonHost.BookingState state;
        if (isBooked) {
            state = BookingButtonHost.BookingState.BOOKED;
            state.type = booked.booking_type;
        } else {
            state = BookingButtonHost.BookingState.UNBOOKED;
        }
        return state;
    }

    public void setupBookingButton(final BookingButtonHost button,
                                   final BookableProgramme programme,
                                   final BookingLocation loc) {
        setupBookingButton(button, programme, loc, null);
    }

    /**
     * The button is hidden unless the programme starts more than BOOKING_BOUNDARY after server
     * time and allows at least one kind of booking.
     */
    public void setupBookingButton(final BookingButtonHost button,
                                   final BookableProgramme programme,
                                   final BookingLocation loc,
                                   final BookingSource src) {
        if (isInBookableTimeFrame(programme)
                && (programme.isBroadcastEventBookable() || programme.isBrandBookable())) {
            setupBookingButton(button, programme, loc, src, false);
        } else {
            button.setBookingButtonVisibility(View.GONE);
        }
    }

    /**
     * Entity pages skip the time-frame check, so a programme already on air can still show its
     * button. That case is handled later by hiding the single-episode menu item.
     */
    public void setupBookingButtonForEntityPage(final BookingButtonHost button, final BookableProgramme programme) {
        if (programme.isBroadcastEventBookable() || programme.isBrandBookable()) {
            setupBookingButton(button, programme, BookingLocation.FEED, null, true);
        } else {
            button.setBookingButtonVisibility(View.GONE);
        }
    }

    /**
     * The state shown is read from the cache once, at setup. The click path looks the cache up
     * again at click time, so a later refresh changes what a click does even if the button has not
     * been redrawn.
     */
    private void setupBookingButton(final BookingButtonHost button,
                                    final BookableProgramme programme,
                                    final BookingLocation loc,
                                    final BookingSource src,
                                    final boolean isEntityPage) {
        final BookingButtonHost.BookingState state = getBookingState(programme.getBroadcastEventId());

        button.setBookingButtonVisibility(View.VISIBLE);
        button.updateBookingState(state);
        button.setOnBookingButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // The booking flow continues only when the login checker reports that the user has
                // connections; otherwise the click has no effect.
                mLoginChecker.checkUserConnected(v.getContext(), new LoginChecker.LoginCheckerCallback() {

                    @Override
                    public void onUserHasConnections() {
                        handleBookingButtonClick(button.getZeeActivityBase(), button, programme, loc, src, isEntityPage);
                    }

                    @Override
                    public void onUserDoesNotHaveConnections() {
                        // Do nothing
                    }
                });
            }
        });
    }

    /**
     * An unbooked programme opens the booking menu. A booked one is deleted: a brand booking first
     * asks for confirmation, while a single-episode booking is deleted without asking.
     */
    private void handleBookingButtonClick(final ZeeActivityBase activity,
                                          final BookingButtonHost button,
                                          final BookableProgramme programme,
                                          final BookingLocation loc,
                                          final BookingSource src,
                                          final boolean isEntityPage) {

        final Booking.BookedBroadcast booking = findBookedBroadcast(programme.getBroadcastEventId());
        if (booking == null) {
            showContextualBookingMenu(programme, button, loc, src, isEntityPage);
        } else {
            final boolean isBrandBooking = booking.booking_type == Booking.BookingType.BRAND;
            if (isBrandBooking) {
                showBookingsDeleteDialog(activity, new BookingsDeleteCallback() {

                    @Override
                    public void onDeletionConfirmed() {
                        deleteBookingByBeid(programme.getBroadcastEventId(), button, loc, src);
                    }
                });
            } else {
                deleteBookingByBeid(programme.getBroadcastEventId(), button, loc, src);
            }
        }
    }

    private void showContextualBookingMenu(final BookableProgramme programme,
                                           final BookingButtonHost button,
                                           final BookingLocation loc,
                                           final BookingSource src,
                                           final boolean isEntityPage) {

        final View anchor = button.getBookingButtonAnchorView();
        // The popup is anchored at the host's anchor view; items are added below, each with its
        // visibility decided per programme.
        final PopupMenu popupMenu = new PopupMenu(anchor.getContext(), anchor);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                boolean isBrandBooking;
                switch (item.getItemId()) {
                    case ID_THIS_EPISODE:
                        isBrandBooking = false;
                        break;

                    case ID_ALL_EPISODES:
                        isBrandBooking = true;
                        break;

                    // Any item id other than the two known ones books a single episode.
                    default:
                        isBrandBooking = false;
                        break;
                }
                bookProgramme(programme, button, loc, src, isBrandBooking);
                return true;
            }
        });

        // Create the menu content
        final Menu menu = popupMenu.getMenu();

        final MenuItem bookThisEpisodeItem = menu.add(Menu.NONE, ID_THIS_EPISODE, 0, R.string.bookings_context_menu_this_episode);
        // Hidden when the programme does not allow single-event booking, or on an entity page
        // while the programme is on now.
        bookThisEpisodeItem.setVisible(isBroadcastEventBookable(programme, isEntityPage));

        final int bookAllEpisodesTextResId;
        String tvc = mAppPreferences.getTVC();
        // A TV code of "au" (ignoring case) selects the "all episodes" wording; every other code
        // gets "all new episodes".
        if(tvc.equalsIgnoreCase("au")) {
            bookAllEpisodesTextResId = R.string.bookings_context_menu_all_episodes;
        } else {
            bookAllEpisodesTextResId = R.string.bookings_context_menu_all_new_episodes;
        }
        final MenuItem bookAllEpisodesItem = menu.add(Menu.NONE, ID_ALL_EPISODES, 0, bookAllEpisodesTextResId);
        // Shown only when brand booking is allowed. If both items are hidden, the menu still opens
        // with no entries.
        bookAllEpisodesItem.setVisible(programme.isBrandBookable());

        popupMenu.show();
    }

    private boolean isBroadcastEventBookable(final BookableProgramme programme, final boolean isEntityPage) {
        final boolean isBroadcasteventBookable = programme.isBroadcastEventBookable();
        final boolean isEntityPageOnNow = isEntityPage && TimeUtils.isProgrammeOnNow(programme);
        return isBroadcasteventBookable && !isEntityPageOnNow;
    }

    /**
     * A null activity skips the dialog and confirms at once, so the delete goes ahead without
     * asking. With an activity, only the positive button calls back; cancelling does nothing.
     */
    public void showBookingsDeleteDialog(final ZeeActivityBase activity, final BookingsDeleteCallback callback) {
        if (activity == null) {
            // Not within a context with a fragment manager - bit of a hack
            callback.onDeletionConfirmed();
        } else {
            final FragmentManager fragmentManager = activity.getSupportFragmentManager();
            SimpleDialogFragment.createBuilder(activity, fragmentManager)
                    .setTitle(R.string.bookings_delete_dialog_title)
                    .setMessage(R.string.bookings_delete_dialog_message)
                    .setPositiveButtonText(R.string.delete)
                    .setNegativeButtonText(R.string.bookings_delete_dialog_cancel)
                    .setListener(new SimpleDialogListener() {

                        @Override
                        public void onPositiveButtonClicked(final int requestCode) {
                            callback.onDeletionConfirmed();
                        }
                    }).show();
        }
    }

    /**
     * When there is no activity, or it is paused, the booking is tracked as not shared and no
     * dialog appears. Otherwise tracking waits for the user's choice and records whether they
     * picked share.
     */
    public void showShareBookingDialog(final ZeeActivityBase activity,
                                       final Booking booking,
                                       final BookingLocation loc,
                                       final BookingSource src) {
        if (!isActivityAvailableForDialog(activity)) {
            trackBookingRegister(booking, loc, src, false);
        } else {
            final FragmentManager fragmentManager = activity.getSupportFragmentManager();
            SimpleDialogFragment.createBuilder(activity, fragmentManager)
                    .setTitle(R.string.bookings_share_dialog_title)
                    .setMessage(R.string.bookings_share_dialog_message)
                    .setPositiveButtonText(R.string.bookings_share_dialog_share)
                    .setNegativeButtonText(R.string.bookings_share_dialog_cancel)
                    .setListener(new SimpleDialogListener() {

                        @Override
                        public void onPositiveButtonClicked(final int requestCode) {
                            super.onPositiveButtonClicked(requestCode);
                            final String broadcastEventId = getBroadcastEventIdFromBooking(booking);
                            final boolean isBrandBooking = booking.booking_type == Booking.BookingType.BRAND;
                            SocialPostActivity.startForBookingShare(activity, broadcastEventId, isBrandBooking);
                            trackBookingRegister(booking, loc, src, true);
                        }

                        @Override
                        public void onNegativeButtonClicked(final int requestCode) {
                            super.onNegativeButtonClicked(requestCode);
                            trackBookingRegister(booking, loc, src, false);
                        }
                    }).show();
        }
    }

    private boolean isActivityAvailableForDialog(final ZeeActivityBase activity) {
        return activity != null && !activity.isPaused();
    }

    /**
     * Precedence is the booking's own broadcast event id, then its next upcoming broadcast event's
     * id, then the programme currently held by CurrentProgrammeManager. Returns null when none of
     * these has one.
     */
    private String getBroadcastEventIdFromBooking(final Booking booking) {

        final String broadcast_event_id;
        if (booking.broadcast_event_id != null) {
            broadcast_event_id = booking.broadcast_event_id;
        } else if (booking.next_upcoming_broadcast_event != null
                && booking.next_upcoming_broadcast_event.broadcastevent_id != null) {
            broadcast_event_id = booking.next_upcoming_broadcast_event.broadcastevent_id;
        } else {
            final EpgProgramme currentProgramme = mCurrentProgrammeManager.getCurrentProgramme();
            if (currentProgramme != null && currentProgramme.getBroadcastEventId() != null) {
                broadcast_event_id = currentProgramme.getBroadcastEventId();
            } else {
                broadcast_event_id = null;
            }
        }
        return broadcast_event_id;
    }

    /**
     * Chooses by the tag's runtime class. A Booking uses its own id, falling back to its next
     * upcoming broadcast event's id; a BookedBroadcast uses its id; anything else gives null.
     */
    public String getBroadcastEventIdFromTag(final Object tag) {
        String broadcastEventId = null;
        if (tag.getClass().isAssignableFrom(Booking.class)) {
            final Booking booking = (Booking) tag;
            broadcastEventId = booking.broadcast_event_id;
            if (broadcastEventId == null) {
                if (booking.next_upcoming_broadcast_event != null) {
                    broadcastEventId = booking.next_upcoming_broadcast_event.broadcastevent_id;
                }
            }

        } else if (tag.getClass().isAssignableFrom(Booking.BookedBroadcast.class)) {
            final Booking.BookedBroadcast bookedBroadcast = (Booking.BookedBroadcast) tag;
            broadcastEventId = bookedBroadcast.broadcastevent_id;
        }

        return broadcastEventId;
    }

    /**
     * Brand bookings with an empty brand_id are not tracked at all. Every other booking sends one
     * register event with the fields below, adding src only when it is given.
     */
    private void trackBookingRegister(final Booking booking,
                                      final BookingLocation loc,
                                      final BookingSource src,
                                      final boolean hasShared) {
        final Map<String, Object> gaParams = Maps.newHashMap();

        final boolean isBrandBooking = booking.booking_type == Booking.BookingType.BRAND;
        if (!isBrandBooking || !TextUtils.isEmpty(booking.brand_id)) {
            gaParams.put("bkid", booking.booking_id);
            gaParams.put("beid", booking.broadcast_event_id);
            gaParams.put("epid", booking.episode_id);
            gaParams.put("brid", booking.brand_id);
            gaParams.put("typ", isBrandBooking ? "all-series" : "broadcast");
            gaParams.put("zs", booking.service_id);
            gaParams.put("loc", loc.toString());
            gaParams.put("shr", hasShared);
            if (src != null) {
                gaParams.put("src", src.toString());
            }
            mEasyTracker.trackEvent(EasyTracker.GaEvent.BOOK_TO_WATCH_REGISTER, gaParams);
        }
    }

    /**
     * Unlike register, this always tracks an event. A missing broadcast event id is sent as "-1".
     */
    public void trackBookingDeregister(final Booking booking, final BookingLocation loc, final BookingSource src) {
        final Map<String, Object> gaParams = Maps.newHashMap();

        final boolean isBrandBooking = booking.getBookingType() == Booking.BookingType.BRAND;
        String beid = booking.getBroadcastEventId();
        gaParams.put("bkid", booking.getBookingId());
        if (beid == null) {
            beid = "-1";
        }
        gaParams.put("beid", beid);
        gaParams.put("typ", isBrandBooking ? "all-series" : "broadcast");
        gaParams.put("loc", loc.toString());

        if (src != null) {
            gaParams.put("src", src.toString());
        }
        mEasyTracker.trackEvent(EasyTracker.GaEvent.BOOK_TO_WATCH_DEREGISTER, gaParams);
    }

    public interface BookingsCallback {

        void onBookingsLoaded(List<Booking> bookings);

        void onBookingsError();
    }

    public interface BookingsSummaryCallback {

        void onBookingsSummaryLoaded(Booking.Summary bookingsSummary);

        void onBookingsSummaryError();
    }

    public interface BookingsDeleteCallback {

        void onDeletionConfirmed();
    }

    /**
     * Runs only when Play services are reported unavailable, and entries outside the bookable
     * window are skipped. Example: a start converted to local time of 1000000 ms triggers at
     * 700000 ms. RTC_WAKEUP lets the alarm wake the device.
     */
    public void scheduleAlarms(final List<Booking.BookedBroadcast> bbcs) {

        if (!mAppPreferences.isGooglePlayServicesAvailable()) {
            final AlarmManagerCompat alarmManager = new AlarmManagerCompat(mContext);
            for (final Booking.BookedBroadcast bbc : bbcs) {
                if (!isInBookableTimeFrame(bbc)) {
                    Logger.v(TAG, "Skipping alarm schedule (" + bbc + ")");
                    continue;
                }
                final Intent alarmIntent = getAlarmIntent(mContext, bbc);
                final PendingIntent pendingIntent = getAlarmPendingIntent(mContext, alarmIntent, bbc);

                // Trigger time in ms & system time
                final long localStartTime = ServerTime.getInstance().convertServerTimeToSystemTime(bbc.getStartTime());
                final long triggerTime = localStartTime - NOTIFY_MINUTES_BEFORE_MILLIS;

                alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
                Logger.v(TAG, "Scheduling alarm: " + bbc + " " + DateUtilsISO8601.formatTime(localStartTime));
            }
        }
    }

    /**
     * Rebuilds, from the cached entries with this booking id, the same intent and request code
     * used when scheduling. AlarmManager.cancel only removes an alarm whose PendingIntent matches.
     */
    public void cancelAlarms(final String bookingId) {

        if (!mAppPreferences.isGooglePlayServicesAvailable()) {
            //No need to use the compat version to cancel
            final AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

            for (final Booking.BookedBroadcast bbc : mBookedBroadcasts) {
                if (bbc.booking_id.equals(bookingId)) {
                    final Intent alarmIntent = getAlarmIntent(mContext, bbc);
                    final PendingIntent pendingIntent = getAlarmPendingIntent(mContext, alarmIntent, bbc);
                    alarmManager.cancel(pendingIntent);
                    Logger.v(TAG, "Cancelling alarm: " + bbc);
                }
            }
        }
    }

    /**
     * Android ignores extras when comparing PendingIntents, so this id only carries data to the
     * receiver; alarms are told apart by the request code.
     */
    private Intent getAlarmIntent(final Context context, final Booking.BookedBroadcast bbc) {
        final Intent intent = new Intent(context, BookingAlarmReceiver.class);
        intent.putExtra("broadcastEventId", bbc.broadcastevent_id);
        return intent;
    }

    private PendingIntent getAlarmPendingIntent(final Context context, final Intent alarmIntent, final Booking.BookedBroadcast bbc) {
        // Create and set the pendingIntent
        // Each booking should have a different requestCode for its pending intent, Else
        // if you cancel the first booking all will be cancelled.
        final int requestCode = Utils.safelyParseInt(bbc.broadcastevent_id);
        // With FLAG_UPDATE_CURRENT, scheduling the same broadcast event again reuses the existing
        // PendingIntent and updates its extras, and setting it again replaces the earlier trigger
        // time.
        return PendingIntent.getBroadcast(context, requestCode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * toString returns the label, which tracking sends as the "loc" value.
     */
    public static enum BookingLocation {

        BRAND("brand"),
        FEED("feed"),
        SHOW_PAGE("show-page"),
        FULL_GUIDE("guide-full"),
        BOOKINGS_PAGE("bookings-page"),
        FEED_SCHEDULE("feed-schedule"),
        TV_ROOM("tv-room"),
        TV_PICKS("tvpicks"),
        ACTIVITY_STREAM("activity-stream"),
        UPCOMING_REPEATED_SHOWS("upcoming-repeated-shows"),
        ME("me"),
        MY_GUIDE("guide-my");

        private String label;

        private BookingLocation(final String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * Labels sent as "src" in tracking events. The source may be null, and the key is then left
     * out.
     */
    public static enum BookingSource {

        RECOMMEND("recommend"),
        FOLLOWING("following"),
        TVROOM("tvroom"),
        BOOKINGS("bookings");

        private String label;

        private BookingSource(final String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }
}
