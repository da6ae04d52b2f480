/*
 * A sign-up makes the app create a local account. A booking is then posted straight to the social
 * back end, as if from another device. The test runs the sync adapter by hand the way the
 * framework would and expects an alarm whose intent carries the booked broadcast event id. The
 * booking is made after sign-in's own booking load has had time to end and before the sync, so
 * only the sync can have scheduled the alarm.
 */
package sync.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;

import com.beldetro.android.caa.AppDriver;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.account.ZAccountManager;
import com.beldetro.android.caa.authentication.AuthenticationFacade;
import com.beldetro.android.caa.bookings.BookingAlarmReceiver;
import com.beldetro.android.caa.config.ServerTime;
import com.beldetro.android.caa.home.FeedTests;
import com.beldetro.android.caa.profile.SocialTests;
import com.beldetro.android.caa.user.CurrentUserManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;
import epg.Epg;
import epg.EpgChannelStubs;
import epg.EpgProgrammeStub;
import epg.GuideFixture;

/** The sync the framework runs for the account made at sign-in sets the reminder of a booking made elsewhere. */
@RunWith(RobolectricTestRunner.class)
public class SyncAdapterTest {

    @BeforeClass
    public static void backEnd() throws Exception {
        BackendServer.start();
    }

    @Test
    public void syncSchedulesTheAlarmOfABookingMadeElsewhere() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // granted at install as the manifest asks; with no Play services the app keeps a local account
        shadowOf(app).grantPermissions("android.permission.AUTHENTICATE_ACCOUNTS");
        // The guide must be loaded first because the booked broadcast is picked from its stubs.
        Epg epg = GuideFixture.loadGuide();
        FeedTests.signUp();
        ZAccountManager accounts = BeldetroApplication.get(ZAccountManager.class);
        // The account is looked up by the signed-up user's name.
        Account account = accounts.getAccount(BeldetroApplication.get(CurrentUserManager.class).getCurrentUser().getName());
        assertNotNull(account);

        // booked on another device: a broadcast later on the guide's first channel
        EpgChannelStubs stubs = epg.getChannelStubs(epg.getChannels().get(0).getServiceId());
        long now = ServerTime.getInstance().getNow();
        // Starts from the programme on air ten minutes ahead and steps on by end time plus one ms
        // until one starts at least ten minutes ahead. For example, if the stub found started five
        // minutes from now, the next stub after its end is taken instead.
        EpgProgrammeStub later = stubs.findStubForTime(now + 10 * 60000L);
        while (later.getStartTime() < now + 10 * 60000L) {
            later = stubs.findStubForTime(later.getEndTime() + 1);
        }
        AppDriver.settle(1000); // the load of my bookings that sign-in starts ends first
        // Posted straight to the back end, so the app can only learn of this booking through the
        // sync.
        SocialTests.call("POST", "/connector/2/me/cxabooking", AuthenticationFacade.getAccessToken(),
                "{\"booking_type\":\"BROADCASTEVENT\",\"broadcast_event_id\":\"" + later.getBroadcastEventId() + "\"}");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
        // No alarm yet, so the one found later must come from the sync.
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // the framework binds the sync service and runs the adapter for the account and its authority
        SyncService service = Robolectric.buildService(SyncService.class).create().get();
        // Bound with the sync adapter action, as the framework binds it. The adapter is read by
        // reflection because the service hands out only its binder.
        IBinder binder = service.onBind(new Intent("android.content.SyncAdapter"));
        SyncAdapter adapter = ReflectionHelpers.getField(service, "mSyncAdapter");
        assertSame(adapter.getSyncAdapterBinder(), binder);
        // The client for the account manager's authority is what the framework passes; null would
        // mean no provider answers for it.
        ContentProviderClient provider = app.getContentResolver().acquireContentProviderClient(accounts.getAuthority());
        assertNotNull(provider);
        // Empty extras and a fresh SyncResult, as for a plain scheduled sync.
        adapter.onPerformSync(account, new Bundle(), accounts.getAuthority(), provider, new SyncResult());

        // The sync's work ends asynchronously, so this polls for up to ten seconds.
        assertTrue(AppDriver.waitFor(() -> !alarms.getScheduledAlarms().isEmpty(), 10000));
        Intent fired = shadowOf(alarms.getScheduledAlarms().get(0).operation).getSavedIntent();
        // The alarm's saved intent must name the broadcast booked above.
        assertEquals(later.getBroadcastEventId(), fired.getStringExtra(BookingAlarmReceiver.INTENT_KEY_BROADCAST_EVENT_ID));
    }
}
