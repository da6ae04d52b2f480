/*
 * Exercises BookingManager, taken from the application's registry, through four of its rules: the
 * bookable window measured from ServerTime, reminder alarms, a failed booking reported to a
 * recording button host, and how a broadcast event id is read from different tag objects. Booked
 * broadcasts are built with startingAt. Only the failed-booking test starts the back end. Start
 * times are taken from ServerTime.getNow, so they are in server time, and the alarm's trigger is
 * compared only after converting to system time.
 */
package com.beldetro.android.caa.bookings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;

import com.beldetro.android.caa.AppDriver;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.ServerTime;
import com.beldetro.android.caa.ui.bookings.BookingButtonHost;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import backend.BackendServer;

/** The booking rules: when a programme can be booked, when its reminder is set, a failed booking, what an id is read from. */
@RunWith(RobolectricTestRunner.class)
public class BookingRulesTest {

    /**
     * Builds a booked broadcast whose booking id is "b" followed by the event id. A start of zero
     * or less leaves start null, so startingAt("1", 0) has no start time at all.
     */
    private static Booking.BookedBroadcast startingAt(String broadcastEventId, long start) {
        Booking.BookedBroadcast bbc = new Booking.BookedBroadcast();
        bbc.broadcastevent_id = broadcastEventId;
        bbc.booking_id = "b" + broadcastEventId;
        bbc.start = start > 0 ? new Date(start) : null;
        return bbc;
    }

    @Test
    public void onlyProgrammesStartingMoreThanFiveMinutesAheadAreBookable() {
        BookingManager bookings = BeldetroApplication.get(BookingManager.class);
        long now = ServerTime.getInstance().getNow();
        // Each bound is checked a minute away from the edge rather than at it. No start time, or a
        // minute in the past, is not bookable. A minute inside BOOKING_BOUNDARY is not bookable,
        // and a minute past it is.
        assertFalse(bookings.isInBookableTimeFrame(startingAt("1", 0)));
        assertFalse(bookings.isInBookableTimeFrame(startingAt("2", now - 60000)));
        assertFalse(bookings.isInBookableTimeFrame(startingAt("3", now + BookingManager.BOOKING_BOUNDARY - 60000)));
        assertTrue(bookings.isInBookableTimeFrame(startingAt("4", now + BookingManager.BOOKING_BOUNDARY + 60000)));
    }

    @Test
    public void remindersAreSetFiveMinutesBeforeStartAndFireOnlyForKnownBookings() {
        Application app = RuntimeEnvironment.getApplication();
        BookingManager bookings = BeldetroApplication.get(BookingManager.class);
        long now = ServerTime.getInstance().getNow();
        // The second broadcast starts an hour ahead. The first starts two minutes ahead, inside
        // the boundary, and so gets no alarm.
        long start = now + 60 * 60000L;
        bookings.scheduleAlarms(Arrays.asList(startingAt("111", now + 2 * 60000L), startingAt("222", start)));

        // the one starting within the boundary gets none
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).getScheduledAlarms();
        assertEquals(1, alarms.size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // Expected trigger: the start converted to system time, minus five minutes. A start at now
        // plus 60 minutes gives about now plus 55 minutes, and any gap under 1000 ms is accepted.
        long expected = ServerTime.getInstance().convertServerTimeToSystemTime(start) - 5 * 60000L;
        assertTrue(expected + " vs " + alarm.getTriggerAtMs(), Math.abs(expected - alarm.getTriggerAtMs()) < 1000);
        // The alarm's pending intent carries the broadcast event id extra; "222" shows the alarm
        // belongs to the later broadcast.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("222", fired.getStringExtra(BookingAlarmReceiver.INTENT_KEY_BROADCAST_EVENT_ID));

        // no booking of this broadcast is known any more: no notification
        new BookingAlarmReceiver().onReceive(app, fired);
        // The receiver is called directly with the alarm's own intent, so an empty notification
        // list depends only on what the receiver does with that id.
        assertTrue(shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    @Test
    public void aBroadcastTheGuideCannotFindIsNotBookedAndItsButtonTurnsBackOff() throws Exception {
        // Booking sends a request, so this test starts the back end itself.
        BackendServer.start();
        BookingManager bookings = BeldetroApplication.get(BookingManager.class);
        final List<BookingButtonHost.BookingState> states = new ArrayList<BookingButtonHost.BookingState>();
        // A host that records each booking state it is given, in order. Its other callbacks do
        // nothing or return null.
        BookingButtonHost button = new BookingButtonHost() {
            @Override public void setBookingButtonVisibility(int visibility) { }
            @Override public void setOnBookingButtonClickListener(View.OnClickListener listener) { }
            @Override public void updateBookingState(BookingButtonHost.BookingState state) { states.add(state); }
            @Override public View getBookingButtonAnchorView() { return null; }
            @Override public ZeeActivityBase getZeeActivityBase() { return null; }
        };
        // Booked from the feed location for a start an hour ahead, well past the bookable
        // boundary, so the time rule does not stop it.
        bookings.bookProgramme(startingAt("999999", ServerTime.getInstance().getNow() + 60 * 60000L), button,
                BookingManager.BookingLocation.FEED, null, false);
        // Waits for exactly two states, LOADING and then UNBOOKED, and compares them in order as
        // the button's path when the booking fails.
        assertTrue(AppDriver.waitFor(() -> states.size() == 2, 10000));
        assertEquals(Arrays.asList(BookingButtonHost.BookingState.LOADING, BookingButtonHost.BookingState.UNBOOKED), states);
        // After the failure nothing is booked under that event id.
        assertFalse(bookings.isBooked("999999"));
    }

    @Test
    public void broadcastEventIdOfABrandBookingIsItsNextBroadcasts() {
        BookingManager bookings = BeldetroApplication.get(BookingManager.class);
        Booking brand = new Booking();
        brand.booking_type = Booking.BookingType.BRAND;
        // A brand booking with neither an event id nor a next broadcast yields null.
        assertNull(bookings.getBroadcastEventIdFromTag(brand));
        brand.next_upcoming_broadcast_event = startingAt("333", 1);
        // With only a next broadcast set, that broadcast's event id is used.
        assertEquals("333", bookings.getBroadcastEventIdFromTag(brand));
        brand.broadcast_event_id = "444";
        // Once broadcast_event_id is set it wins over the next broadcast's: "444" rather than
        // "333".
        assertEquals("444", bookings.getBroadcastEventIdFromTag(brand));
        // A booked broadcast given as the tag yields its own event id. Any other object, here a
        // String, yields null.
        assertEquals("555", bookings.getBroadcastEventIdFromTag(startingAt("555", 1)));
        assertNull(bookings.getBroadcastEventIdFromTag("not a booking"));
    }
}
