package com.beldetro.android.caa.bookings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.allavel.libs.undobar.UndoBar;
import com.beldetro.android.caa.AppDriver;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.config.ServerTime;
import com.beldetro.android.caa.home.FeedTests;
import com.beldetro.android.caa.taskqueues.TaskQueueManager;
import com.beldetro.android.caa.taskqueues.bookings.BookingsDeleteTaskQueue;
import com.beldetro.android.caa.taskqueues.bookings.BookingsDeleteTaskService;
import com.beldetro.android.caa.ui.profile.detail.bookings.ProfileBookingsActivity;
import com.beldetro.android.caa.ui.programme.ProgrammeActivity;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.utils.TimeUtils;
import com.beldetro.android.caa.widget.ZCheckableButton;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPopupMenu;

import backend.BackendServer;
import epg.Epg;
import epg.EpgChannel;
import epg.EpgChannelStubs;
import epg.EpgProgrammeStub;
import epg.GuideFixture;

/**
 * A broadcast booked from its page reminds before it starts, is listed in my bookings, and is unbooked; booked
 * again, it is deleted from my bookings, kept by Undo, and gone from the back end once the undo bar goes.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingsTest {

    @BeforeClass
    public static void backEnd() throws Exception {
        BackendServer.start();
    }

    @Test
    public void bookedBroadcastRemindsIsListedAndIsUnbooked() throws Exception {
        Epg epg = GuideFixture.loadGuide();
        FeedTests.signUp();
        Application app = RuntimeEnvironment.getApplication();
        BookingManager bookings = BeldetroApplication.get(BookingManager.class);

        // a broadcast starting later on the guide's first channel (past the watching margin, where its page offers
        // "watching" instead), opened from the guide and booked with its page's reminder button ("this episode")
        EpgChannel channel = epg.getChannels().get(0);
        EpgChannelStubs stubs = epg.getChannelStubs(channel.getServiceId());
        long now = ServerTime.getInstance().getNow();
        EpgProgrammeStub next = stubs.findStubForTime(now + TimeUtils.WATCHING_MARGIN_MS + 10 * 60000L);
        while (next.getStartTime() < now + TimeUtils.WATCHING_MARGIN_MS + 10 * 60000L) {
            next = stubs.findStubForTime(next.getEndTime() + 1);
        }
        final EpgProgrammeStub later = next;
        Activity guide = Robolectric.buildActivity(Activity.class).setup().get();
        ProgrammeActivity.startForProgrammeFromEPG(guide, later.getBroadcastEventIdInt(), channel.getServiceId());
        final Activity page = AppDriver.startNamed(AppDriver.nextStarted(guide));
        final ZCheckableButton remind = page.findViewById(R.id.programme_button_future_remind);
        assertTrue(AppDriver.waitFor(remind::isShown, 30000));
        remind.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.bookings_context_menu_this_episode));
        assertTrue(AppDriver.waitFor(() -> bookings.isBooked(later.getBroadcastEventId()) && remind.isChecked(), 10000));

        // the list is reloaded ten seconds later, and the reminder set five minutes before the start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
        assertTrue(AppDriver.waitFor(() -> !alarms.getScheduledAlarms().isEmpty(), 10000));
        Intent fired = shadowOf(alarms.getScheduledAlarms().get(0).operation).getSavedIntent();
        assertEquals(later.getBroadcastEventId(), fired.getStringExtra(BookingAlarmReceiver.INTENT_KEY_BROADCAST_EVENT_ID));
        Booking.BookedBroadcast booked = bookings.findBookedBroadcast(later.getBroadcastEventId());
        assertNotNull(booked.getTitle());

        // at its time the alarm's receiver shows the reminder
        app.sendBroadcast(fired);
        NotificationManager notifications = (NotificationManager) app.getSystemService(NotificationManager.class);
        assertTrue(AppDriver.waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty(), 10000));
        Notification reminder = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(booked.getTitle() + " starts soon on " + channel.getName(),
                reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // my bookings list it
        String me = BeldetroApplication.get(CurrentUserManager.class).getCurrentUser().getId();
        final Activity mine = AppDriver.start(ProfileBookingsActivity.class,
                new Intent(app, ProfileBookingsActivity.class).putExtra(ProfileBookingsActivity.INTENT_EXTRA_USER_ID, me));
        assertTrue(AppDriver.texts(mine).toString(), AppDriver.waitFor(() -> AppDriver.texts(mine).contains(booked.getTitle()), 10000));

        // unbooked from its page: the button is off again and the reminder is cancelled
        remind.performClick();
        assertTrue(AppDriver.waitFor(() -> !remind.isChecked() && !bookings.isBooked(later.getBroadcastEventId()), 10000));
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // booked again (my bookings reload with it), then deleted there: Undo brings the row back and takes the task
        // off the queue
        remind.performClick();
        menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.bookings_context_menu_this_episode));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(mine).contains(booked.getTitle()), 10000));
        BookingsDeleteTaskQueue queue = BeldetroApplication.get(TaskQueueManager.class).getBookingsDeleteTaskQueue();
        deleteFirstBooking(mine);
        assertTrue(AppDriver.waitFor(() -> !AppDriver.texts(mine).contains(booked.getTitle()) && queue.size() == 1, 10000));
        View undo = mine.findViewById(com.allavel.libs.undobar.R.id.undoBar);
        assertEquals("Booking deleted", ((TextView) undo.findViewById(com.allavel.libs.undobar.R.id.message)).getText().toString());
        undo.findViewById(com.allavel.libs.undobar.R.id.button).performClick();
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(mine).contains(booked.getTitle()), 10000));
        assertEquals(0, queue.size());

        // deleted again and the bar let go: its service sends the delete, and the bookings reloaded from the back end
        // no longer hold it
        deleteFirstBooking(mine);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(UndoBar.DEFAULT_DURATION_MS));
        Intent started = shadowOf(app).getAllStartedServices().stream()
                .filter(i -> i.getComponent().getClassName().equals(BookingsDeleteTaskService.class.getName())).findFirst().get();
        Robolectric.buildService(BookingsDeleteTaskService.class, started).create().startCommand(0, 1);
        assertTrue(AppDriver.waitFor(() -> queue.size() == 0 && !bookings.isBooked(later.getBroadcastEventId()), 10000));
    }

    @Test
    public void seriesBookedForAllEpisodesShowsItsChannelInMyBookings() throws Exception {
        Epg epg = GuideFixture.loadGuide();
        FeedTests.signUp();
        EpgChannel channel = epg.getChannels().get(0);
        EpgProgrammeStub later = epg.getChannelStubs(channel.getServiceId())
                .findStubForTime(ServerTime.getInstance().getNow() + 3 * 3600000L);
        Activity guide = Robolectric.buildActivity(Activity.class).setup().get();
        ProgrammeActivity.startForProgrammeFromEPG(guide, later.getBroadcastEventIdInt(), channel.getServiceId());
        Activity page = AppDriver.startNamed(AppDriver.nextStarted(guide));
        ZCheckableButton remind = page.findViewById(R.id.programme_button_future_remind);
        assertTrue(AppDriver.waitFor(remind::isShown, 30000));
        remind.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.bookings_context_menu_all_episodes));
        assertTrue(AppDriver.waitFor(remind::isChecked, 10000));

        // my bookings list the series with the channel of its next broadcast
        String me = BeldetroApplication.get(CurrentUserManager.class).getCurrentUser().getId();
        Activity mine = AppDriver.start(ProfileBookingsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ProfileBookingsActivity.class).putExtra(ProfileBookingsActivity.INTENT_EXTRA_USER_ID, me));
        ListView list = mine.findViewById(R.id.list);
        int first = list.getHeaderViewsCount();
        assertTrue(AppDriver.waitFor(() -> list.getItemAtPosition(first) instanceof Booking, 10000));
        String next = ((Booking) list.getItemAtPosition(first)).next_upcoming_broadcast_event.getChannelName();
        assertTrue(AppDriver.texts(mine).toString(), AppDriver.texts(mine).stream().anyMatch(t -> t.endsWith(" \u2022 " + next)));
    }

    /** Selects the first row of my bookings with a long press and picks Delete from the action bar. */
    private static void deleteFirstBooking(Activity mine) {
        ListView list = mine.findViewById(R.id.list);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        AppDriver.settle(100);
        FeedTests.findText(mine.getWindow().getDecorView(), "Delete").performClick();
    }
}
