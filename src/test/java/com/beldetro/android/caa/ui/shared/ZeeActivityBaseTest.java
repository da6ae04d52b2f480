package com.beldetro.android.caa.ui.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.beldetro.android.caa.AppDriver;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.bookings.BookingManager;
import com.beldetro.android.caa.config.NavigationController;
import com.beldetro.android.caa.home.HomeActivity;
import com.beldetro.android.caa.setup.SetupActivity;
import com.beldetro.android.caa.setup.SetupActivityFullScreen;
import com.beldetro.android.caa.utils.LoginChecker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import backend.BackendServer;

/**
 * The base screen every screen stands on (here the timing game the testing settings start)
 * keeps signed-out users out, shows its action bar, menu and drawer, and the shared dialogs show
 * and answer on it.
 */
@RunWith(RobolectricTestRunner.class)
public class ZeeActivityBaseTest {

    private Intent gameIntent;

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
        // Animations off, as on a test device: the game's needle would otherwise turn through its
        // 100000 spins while the looper idles.
        ValueAnimator.class.getMethod("setDurationScale", float.class).invoke(null, 0f);
        gameIntent = new Intent(RuntimeEnvironment.getApplication(), TimingGameActivity.class);
    }

    @After
    public void tearDown() {
        // The navigation mode is the app's own (static) setting: back to its default.
        NavigationController.instance().setUsingSlidingDrawer(NavigationController.SLIDE_IS_APP_DEFAULT, false);
    }

    @Test
    public void signedOutUserIsSentToSignUp() {
        TimingGameActivity game = AppDriver.start(TimingGameActivity.class, gameIntent);

        Intent next = AppDriver.nextStarted(game);
        assertEquals(SetupActivityFullScreen.class.getName(), next.getComponent().getClassName());
        assertTrue(game.isFinishing());
    }

    @Test
    public void signUpKeepsTheLinkTheScreenWasStartedFor() {
        gameIntent.putExtra(ZeeActivityBase.EXTRAS_LAUNCH_URI, "beamly://tv/show/4001");
        TimingGameActivity game = AppDriver.start(TimingGameActivity.class, gameIntent);

        Intent next = AppDriver.nextStarted(game);
        assertEquals("beamly://tv/show/4001", next.getStringExtra(SetupActivity.INTENT_KEY_URI_ON_COMPLETION));
    }

    @Test
    public void screenShowsItsBarMenuDrawerAndDialogs() {
        NavigationController.instance().setUsingSlidingDrawer(true, false);
        LoginChecker.addIsProtectedByLoginExtraToIntent(gameIntent, false);
        TimingGameActivity game = AppDriver.start(TimingGameActivity.class, gameIntent);
        assertTrue(!game.isFinishing() && game.getActionBar().isShowing());

        // The game answers a tap on the needle with a score (a needle that has stopped spinning is
        // started by the first tap and stopped by the second).
        View needle = game.findViewById(R.id.b);
        TextView score = (TextView) game.findViewById(R.id.score);
        needle.performClick();
        if (score.getVisibility() != View.VISIBLE) {
            needle.performClick();
        }
        assertEquals(View.VISIBLE, score.getVisibility());
        assertTrue(((TextView) game.findViewById(R.id.result)).getText().length() > 0);

        // The menu's settings item opens the settings.
        game.onOptionsItemSelected(new RoboMenuItem(R.id.settings));
        assertEquals("com.beldetro.android.caa.ui.settings.SettingsActivity", AppDriver.nextStarted(game).getComponent().getClassName());

        // The drawer lists the app's sections; picking one goes home to it.
        ListView drawer = (ListView) game.findViewById(R.id.listview);
        drawer.performItemClick(null, MenuDrawerFragment.MenuDrawerItem.DISCOVER.ordinal(), 0);
        Intent home = AppDriver.nextStarted(game);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(HomeActivity.HomePanelType.DISCOVER.ordinal(), home.getIntExtra("fragmentToStart", -1));

        // A confirmation dialog of the app shows on the screen and its button answers.
        final boolean[] confirmed = new boolean[1];
        BeldetroApplication.get(BookingManager.class).showBookingsDeleteDialog(game, new BookingManager.BookingsDeleteCallback() {
            @Override
            public void onDeletionConfirmed() {
                confirmed[0] = true;
            }
        });
        AppDriver.settle(200);
        DialogFragment dialog = (DialogFragment) game.getSupportFragmentManager().findFragmentByTag("simple_dialog");
        assertNotNull(dialog);
        assertEquals(game.getString(R.string.bookings_delete_dialog_title),
                ((TextView) dialog.getDialog().findViewById(android.R.id.title)).getText().toString());
        ((Button) dialog.getDialog().findViewById(android.R.id.button1)).performClick();
        assertTrue(confirmed[0]);
    }
}
