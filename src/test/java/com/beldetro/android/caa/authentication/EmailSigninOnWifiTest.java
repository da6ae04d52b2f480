package com.beldetro.android.caa.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActionBar;
import android.widget.ListView;

import com.beldetro.android.caa.AppDriver;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.home.HomeActivity;
import com.beldetro.android.caa.home.epg.EpgListView;
import com.beldetro.android.caa.setup.SetupScreens;
import com.beldetro.android.caa.ui.settings.OnWifi;
import com.beldetro.android.caa.ui.settings.SettingsActivity;
import com.beldetro.android.caa.ui.settings.channels.SettingsChannelsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

import epg.Epg;

/**
 * On Wi-Fi that reaches the back end only after the app's first start (its config fetch then fails), a returning
 * user who logs in by e-mail from the launcher gets the guide of the bundled config's provider and region.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailSigninOnWifiTest {

    @Test
    public void theGuideLoadsThoughTheFirstStartFoundNoBackEnd() throws Exception {
        // the app's start-up requests find nothing to reach; then the Wi-Fi and the back end are up
        AppDriver.settle(500);
        OnWifi.connect();
        BackendServer.start();
        SetupScreens.register("ada@example.com", "engine-1843", "Ada Lovelace");
        HomeActivity home = (HomeActivity) AppDriver.startNamed(SetupScreens.logInByEmail("ada@example.com", "engine-1843"));
        ActionBar bar = home.getActionBar();
        for (int i = 0; i < bar.getTabCount(); i++) {
            if (home.getString(R.string.drawer_menu_full_guide).contentEquals(bar.getTabAt(i).getText())) {
                bar.getTabAt(i).select();
            }
        }
        AppDriver.settle(200);
        assertEquals(HomeActivity.HomePanelType.FULL_GUIDE, home.getCurrentPanel().getPanelTypeEnum());
        EpgListView list = (EpgListView) home.getCurrentPanel().getFragment().getView().findViewById(R.id.epg_list);
        Epg epg = BeldetroApplication.get(Epg.class);
        assertTrue("guide " + epg.getEpgId(), AppDriver.waitFor(() -> epg.getNumChannels() > 0 && list.getAdapter() != null
                && list.getAdapter().getCount() == epg.getNumChannels(), 30000));

        SettingsActivity settings = AppDriver.start(SettingsActivity.class, SettingsActivity.createIntent(home, null));
        settings.findViewById(R.id.settings_channels).performClick();
        SettingsChannelsActivity channels = (SettingsChannelsActivity) AppDriver.startNamed(AppDriver.nextStarted(settings));
        ListView listed = (ListView) channels.findViewById(R.id.settings_channels_list);
        assertTrue(AppDriver.waitFor(() -> listed.getCount() == epg.getNumChannels(), 10000));
    }
}
