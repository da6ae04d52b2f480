package com.beldetro.android.caa.home.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.beldetro.android.caa.AppDriver;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.buzz.BuzzManager;
import com.beldetro.android.caa.buzz.model.BuzzItem;
import com.beldetro.android.caa.config.ServerTime;
import com.beldetro.android.caa.home.HomeActivity;

import java.io.IOException;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import backend.BackendServer;

import epg.Epg;
import epg.EpgChannel;
import epg.EpgProgrammeStub;
import epg.GuideFixture;

/**
 * The home guide grid lists the channels, the time slider moves the target time, the genre filter filters;
 * sorted by buzz, the channels go by their programme's buzz on now.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EpgFragmentTest {

    /** Up before the app starts, so its start-up requests (config, server time) are answered. */
    @BeforeClass
    public static void startBackEnd() throws IOException {
        BackendServer.start();
    }

    @Test
    public void theGridFollowsTheSliderAndTheGenreFilter() throws Exception {
        final Epg epg = GuideFixture.loadGuide();
        final HomeActivity home = AppDriver.start(HomeActivity.class,
                new Intent(BeldetroApplication.getInstance(), HomeActivity.class).putExtra(
                        HomeActivity.EXTRAS_FRAGMENT_TO_START_WITH, HomeActivity.HomePanelType.FULL_GUIDE.ordinal()));
        final EpgListView list = (EpgListView) home.findViewById(R.id.epg_list);
        final int channels = epg.getChannels().size();
        assertTrue(AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == channels, 10000));
        // Each row shows its channel's number (its name stands in only while the logo loads).
        String lcn = ((EpgChannel) list.getAdapter().getItem(0)).getLCN();
        assertTrue(AppDriver.texts(home).toString(), AppDriver.texts(home).contains(lcn));
        // Drawn, each row's cell on now holds its programme's title (its first line, where the title wraps).
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
        for (int i = 0; i < list.getChildCount(); i++) {
            EpgProgrammeNonView cell = ((EpgProgrammePager_Default) ((EpgChannelView) list.getChildAt(i)).programmePager).views[1];
            String title = cell.stub.getShortTitleWithYearOfMovie(cell.stubContainer);
            assertTrue(title + " drawn as \"" + cell.titleLines[0] + "\"", !cell.titleLines[0].isEmpty() && title.startsWith(cell.titleLines[0]));
        }

        // A drag on the slider to the left moves the guide later, as the user's finger would.
        EpgTimeSlider slider = (EpgTimeSlider) home.findViewById(R.id.epg_timeslider);
        long before = EpgTargetTime.getTargetTime();
        drag(slider.timeSliderBar, -150);
        assertTrue(EpgTargetTime.getTargetTime() > before + 30 * 60000L);
        home.findViewById(R.id.epg_timeslider_now).performClick();
        assertTrue(EpgTargetTime.isNow(EpgTargetTime.getTargetTime()));
        frames(200);

        // The filter popup lists the genres on now with their channel counts; picking one keeps those channels.
        EpgFragment guide = null;
        for (android.support.v4.app.Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            guide = fragment instanceof EpgFragment ? (EpgFragment) fragment : guide;
        }
        guide.onOptionsItemSelected(new RoboMenuItem(R.id.guide_filter));
        Dialog popup = ShadowDialog.getLatestDialog();
        assertNotNull(popup);
        CheckedTextView genre = firstGenre(popup.getWindow().getDecorView());
        Matcher count = Pattern.compile("(.*) \\((\\d+)\\)").matcher(genre.getText());
        assertTrue(count.matches());
        genre.performClick();
        AppDriver.settle(200);
        assertEquals(Integer.parseInt(count.group(2)), list.getAdapter().getCount());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            EpgChannel channel = (EpgChannel) list.getAdapter().getItem(i);
            EpgProgrammeStub stub = epg.getChannelStubs(channel.getServiceId()).findStubForTime(ServerTime.getInstance().getNow());
            assertTrue(count.group(1).equals(epg.getGenreName(stub.getGenre0()))
                    || count.group(1).equals(epg.getGenreName(stub.getGenre1())));
        }

        // Sliding by hand drops the filter again.
        drag(slider.timeSliderBar, -150);
        assertEquals(0, EpgChannelSort.genreFilter);
        assertEquals(channels, list.getAdapter().getCount());

        // Sorted by buzz, back at now: the channel whose programme on now has the most buzz comes first, its bar filled.
        home.findViewById(R.id.epg_timeslider_now).performClick();
        frames(200);
        guide.onOptionsItemSelected(new RoboMenuItem(R.id.guide_filter));
        ShadowDialog.getLatestDialog().findViewById(R.id.epg_sort_buzz).performClick();
        AppDriver.settle(200);
        BuzzManager buzzManager = BeldetroApplication.get(BuzzManager.class);
        int most = 0;
        for (EpgChannel channel : epg.getChannels()) {
            BuzzItem buzz = buzzManager.getBuzz(epg.getChannelStubs(channel.getServiceId()).findStubForTime(ServerTime.getInstance().getNow()).getBroadcastEventId());
            most = Math.max(most, buzz == null ? 0 : buzz.getCount());
        }
        assertTrue(most > 0);
        EpgProgrammeNonView onNow = ((EpgProgrammePager_Default) ((EpgChannelView) list.getChildAt(0)).programmePager).views[1];
        assertEquals(most, buzzManager.getBuzz(onNow.stub.getBroadcastEventId()).getCount());
        assertEquals(Math.min(most / 100f, 1f), onNow.buzzValue, 0.001f);
    }

    /**
     * Runs the main looper frame by frame, 16 ms apart, as a device's frames come: the slider animates back to now
     * by re-posting itself until its scroll, timed by the clock, ends (2 s).
     */
    private static void frames(int count) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < count; i++) {
            for (int task = 0; task < 50 && !looper.isIdle(); task++) {
                looper.runOneTask();
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
        }
    }

    /** A finger drag across the bar that ends at rest, so it is no fling; the bar lays out its days as it draws. */
    private static void drag(EpgTimeSliderBar bar, int dx) {
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f, x = bar.getWidth() / 2f;
        bar.onExternalTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.onExternalTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx / 3f, y, 0));
        bar.onExternalTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        bar.onExternalTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        bar.onExternalTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x + dx, y, 0));
        AppDriver.settle(200);
    }

    private static CheckedTextView firstGenre(View view) {
        if (view instanceof CheckedTextView && view.getTag() instanceof Integer && view.getId() == View.NO_ID
                && (Integer) view.getTag() != 0) {
            return (CheckedTextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CheckedTextView found = firstGenre(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
