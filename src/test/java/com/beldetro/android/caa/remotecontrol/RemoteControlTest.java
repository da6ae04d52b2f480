/*
 * Exercises the remote-control manager against TV sets and boxes served on loopback and against a
 * local back end. It covers discovery by SSDP and mDNS, a TV added by address on the settings
 * screen, and channel changes checked through the commands the sets record. It also covers one box
 * family's sign-in and token refresh, a failed recording reported as an alert, and pairing by
 * code. The back end and TV sets start once for the class. Before each test the sets' received
 * commands are cleared, and after it every device the process-wide discovery services found is
 * stopped and removed.
 */
package com.beldetro.android.caa.remotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.beldetro.android.caa.AppDriver;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.config.configservice.ConfigServiceManager;
import com.beldetro.android.caa.notifications.Alert;
import com.beldetro.android.caa.notifications.AlertManager;
import com.beldetro.android.caa.remotecontrol.devices.PairableDevice;
import com.beldetro.android.caa.remotecontrol.devices.PanasonicDevice;
import com.beldetro.android.caa.remotecontrol.devices.RemoteControllableDevice;
import com.beldetro.android.caa.remotecontrol.devices.SkyPlusHDDevice;
import com.beldetro.android.caa.remotecontrol.devices.SonyDevice;
import com.beldetro.android.caa.remotecontrol.devices.xfinity.XfinityDevice;
import com.beldetro.android.caa.remotecontrol.discovery.BonjourDiscoveryListener;
import com.beldetro.android.caa.remotecontrol.discovery.DiscoveryService;
import com.beldetro.android.caa.remotecontrol.discovery.SSDPDiscoveryListener;
import com.beldetro.android.caa.remotecontrol.discovery.XfinityDiscoveryListener;
import com.beldetro.android.caa.ui.settings.OnWifi;
import com.beldetro.android.caa.ui.settings.remotecontrol.RemoteDevicePairingActivity;
import com.beldetro.android.caa.ui.settings.remotecontrol.SettingsRemoteControlActivity;
import com.beldetro.android.caa.utils.SharedPreferencesWrapper;

import epg.EpgChannel;
import epg.EpgProgramme;
import epg.EpgProvider;

import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import backend.SettingsHandler;
import devices.TvSets;

/**
 * The remote control finds the TV sets and boxes on the network (SSDP and mDNS stand-ins
 * on loopback), one is added by hand, and channel changes and recordings reach the Sony, Panasonic,
 * Sky and Xfinity devices the app has.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlTest {

    /**
     * The app's single manager, whose discovery services outlive each test.
     */
    private RemoteControlManager mManager;
    /**
     * Preferences that hold the chosen provider and the preferred device.
     */
    private AppPreferences mPrefs;

    @BeforeClass
    public static void devices() throws Exception {
        BackendServer.start();
        TvSets.start();
    }

    @Before
    public void setUp() {
        // The recorded commands are cleared so each test's list starts empty.
        TvSets.clear();
        OnWifi.connect();
        mManager = BeldetroApplication.get(RemoteControlManager.class);
        mPrefs = BeldetroApplication.get(AppPreferences.class);
    }

    @After
    public void tearDown() throws Exception {
        // Lets commands still in flight arrive before the devices are stopped.
        AppDriver.settle(300);
        // The discovery services are the process's own: what they found goes with this test's app.
        for (DiscoveryService service : mManager.getDiscoveryServices()) {
            // The device list is copied because removeDevice changes the service's own list during
            // the loop.
            for (RemoteControllableDevice device : new ArrayList<RemoteControllableDevice>(service.getDevices())) {
                device.stop();
                service.removeDevice(device);
            }
            if (service.isStarted()) {
                service.stop(true);
            }
        }
        // Only the box test sets these, and clearing them keeps later connections from going
        // through the proxy.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * The provider and country decide which devices a discovery reports; under au, the box class
     * found only in the uk stays unfound.
     */
    private void useProvider(long id, String name, String tvc) {
        // The config fetched at start stores its own country (TVC): the test's country goes in after it.
        assertTrue(AppDriver.waitFor(() -> BeldetroApplication.get(ConfigServiceManager.class).getConfigCaa() != null, 10000));
        BeldetroApplication.get(SharedPreferencesWrapper.class).saveString(SharedPreferencesWrapper.SharedPreferencesKey.TVC, tvc, false);
        mPrefs.setUserProvider(new EpgProvider(id, name));
    }

    /**
     * A channel that carries only the given logical channel number.
     */
    private static EpgChannel channel(String lcn) {
        EpgChannel channel = new EpgChannel();
        channel.addLCN(lcn);
        return channel;
    }

    /**
     * Waits up to 10 s for the manager to report the type, then returns the first device whose
     * class is exactly that type, so a subclass would not match.
     */
    private RemoteControllableDevice awaitDevice(final Class<? extends RemoteControllableDevice> type) {
        assertTrue(type.getSimpleName(), AppDriver.waitFor(() -> mManager.hasFoundDevice(type), 10000));
        for (RemoteControllableDevice device : mManager.getDevices()) {
            if (device.getClass() == type) {
                return device;
            }
        }
        return null;
    }

    @Test
    public void ssdpFindsTheTvsTheFirstIsPreferredAndChangesChannel() throws Exception {
        useProvider(2, "Foxtel", "au");
        SSDPDiscoveryListener ssdp = mManager.getDiscoveryServiceForClass(SSDPDiscoveryListener.class);
        // Discovery searches loopback, where the TV sets answer.
        ssdp.start(mManager, InetAddress.getLoopbackAddress());
        awaitDevice(SonyDevice.class);
        // Both TVs must be found; the second one is kept so it can be made preferred.
        RemoteControllableDevice panasonic = awaitDevice(PanasonicDevice.class);
        assertFalse("Sky is only found in the UK", mManager.hasFoundDevice(SkyPlusHDDevice.class));
        // The test chose no device, so the preferred one was set by the manager on the first find.
        assertNotNull("the first TV found is preferred", mPrefs.getRemotePreferredDevice());
        AlertManager alerts = BeldetroApplication.get(AlertManager.class);
        // The find also raises an alert for the user.
        assertTrue("the user is told", AppDriver.waitFor(() -> alerts.getNextAlert() != null, 5000));

        // Making the second TV preferred sends the channel change to it alone.
        panasonic.setPreferredDevice();
        mManager.changeChannel(channel("7"));
        // The count is awaited first so the list is not compared while commands are still
        // arriving; channel 7 reaches this TV as the three commands listed, in that order.
        assertTrue(AppDriver.waitFor(() -> TvSets.received().size() == 3, 10000));
        assertEquals(Arrays.asList("panasonic NRC_D0-ONOFF", "panasonic NRC_D0-ONOFF", "panasonic NRC_D7-ONOFF"), TvSets.received());
    }

    @Test
    public void aTvAddedByHandTakesKeyPressesAndAWrongAddressIsReported() throws Exception {
        useProvider(2, "Foxtel", "au");
        SettingsRemoteControlActivity activity = AppDriver.start(SettingsRemoteControlActivity.class,
                new Intent(BeldetroApplication.getInstance(), SettingsRemoteControlActivity.class));
        // The add-TV button opens a dialog, so its views are looked up in the latest dialog's
        // window.
        activity.findViewById(R.id.settings_remotecontrol_addtv).performClick();
        AppDriver.settle(200);
        View popup = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        EditText ip = (EditText) popup.findViewById(R.id.settings_remotecontrol_manual_ip);
        Button add = (Button) popup.findViewById(R.id.settings_remotecontrol_manual_add);

        // A loopback address where no TV serves, so the search ends in the not-found view.
        ip.setText("127.0.0.2");
        add.performClick();
        assertTrue("not found shown", AppDriver.waitFor(() -> popup.findViewById(R.id.settings_remotecontrol_manual_notfoundview).isShown(), 10000));

        // Try again returns the dialog to its input, and the same field and button are reused.
        popup.findViewById(R.id.settings_remotecontrol_manual_try_again).performClick();
        // The address the TV sets serve on; the device found here is the one whose commands are
        // checked.
        ip.setText("127.0.0.1");
        add.performClick();
        RemoteControllableDevice sony = awaitDevice(SonyDevice.class);
        sony.setPreferredDevice();
        // Channel 12 arrives as three commands, in the order listed below.
        mManager.changeChannel(channel("12"));
        assertTrue(AppDriver.waitFor(() -> TvSets.received().size() == 3, 10000));
        assertEquals(Arrays.asList("sony AAAAAQAAAAEAAAAAAw==", "sony AAAAAQAAAAEAAAABAw==", "sony AAAAAQAAAAEAAABlAw=="),
                TvSets.received());
        // A logical channel number containing a letter makes the change fail and return false.
        assertFalse("a channel number that isn't a number fails", sony.changeChannelToLCN("4a"));
    }

    @Test
    public void skyChangesChannelByItsServiceIdAndReportsTheChannelBack() throws Exception {
        // Java's standard proxy properties send the app's plain HTTP requests through the local
        // back end; tearDown clears them again.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(BackendServer.PORT));
        useProvider(3, "Sky", "uk");
        SSDPDiscoveryListener ssdp = mManager.getDiscoveryServiceForClass(SSDPDiscoveryListener.class);
        ssdp.start(mManager, InetAddress.getLoopbackAddress());
        // A one-element array, because the anonymous listener can only capture effectively final
        // locals.
        final boolean[] updated = new boolean[1];
        // the manager holds its listeners weakly: this one is kept to the end, where it is removed
        RemoteProgrammeChangeListener listener = new RemoteProgrammeChangeListener() {
            @Override public void onRemoteDetectionStarted() { }
            // Only this callback sets the flag; the others ignore their events.
            @Override public void onRemoteProgrammeChanged(RemoteProgrammeSource source) { updated[0] = true; }
            @Override public void onRemotePaused(RemoteProgrammeSource source) { }
            @Override public void onRemoteResumed(RemoteProgrammeSource source) { }
            @Override public void onRemoteStatusChanged(RemoteProgrammeSource source) { }
        };
        BeldetroApplication.get(RemoteProgrammeManager.class).addListener(listener);
        // The preferred box listens to its events (it subscribes 5 s after it starts).
        RemoteControllableDevice sky = awaitDevice(SkyPlusHDDevice.class);
        // The box is made preferred and started by hand, and because it subscribes 5 s after
        // starting, the wait allows 20 s.
        sky.setPreferredDevice();
        sky.start();
        assertTrue(AppDriver.waitFor(() -> TvSets.received().contains("sky subscribed"), 20000));

        // Channel 3 must reach the box as its service id, which appears in the recorded command.
        mManager.changeChannel(channel("3"));
        assertTrue(AppDriver.waitFor(() -> TvSets.received().contains("sky xsi://7d2"), 10000));
        // The flag is set only by the listener's programme-change callback, so this proves an
        // event from the box came through.
        assertTrue("the box's event reached the app", AppDriver.waitFor(() -> updated[0], 20000));
        // Removing the listener and stopping the box keep them from outliving the test.
        BeldetroApplication.get(RemoteProgrammeManager.class).removeListener(listener);
        sky.stop();
    }

    @Test
    public void bonjourFindsTheTivoAndChangesChannel() throws Exception {
        // The box checked here is expected under this provider in the uk.
        useProvider(4, "Virgin Media", "uk");
        BonjourDiscoveryListener bonjour = mManager.getDiscoveryServiceForClass(BonjourDiscoveryListener.class);
        // mDNS discovery, again on loopback.
        bonjour.start(mManager, InetAddress.getLoopbackAddress());
        RemoteControllableDevice tivo = awaitDevice(com.beldetro.android.caa.remotecontrol.devices.TiVoDevice.class);
        // The box's unique identifier is the TSN that TvSets advertises.
        assertEquals(TvSets.TIVO_TSN, tivo.getUniqueIdentifier());
        tivo.setPreferredDevice();
        mManager.changeChannel(channel("101"));
        // The channel arrives as one set-channel command naming the number.
        assertTrue(AppDriver.waitFor(() -> TvSets.received().contains("tivo SETCH 101"), 10000));
    }

    @Test
    public void xfinitySignInTunesTheBoxAndRefreshesAnExpiredToken() throws Exception {
        // The sign-in flow is tried with this provider and country, and with the support flag
        // saved as true.
        useProvider(1003, "Comcast Xfinity", "us");
        BeldetroApplication.get(SharedPreferencesWrapper.class).saveBoolean(
                SharedPreferencesWrapper.SharedPreferencesKey.XFINITY_REMOTECONTROL_SUPPORTED, true, false);
        XfinityDiscoveryListener xfinity = mManager.getDiscoveryServiceForClass(XfinityDiscoveryListener.class);
        final boolean[] signedIn = new boolean[1];
        // The setup view holds the sign-in web view, and its callback marks the sign-in as done.
        com.beldetro.android.caa.ui.settings.remotecontrol.RemoteDiscoverySetupView view = xfinity.getSetupView(BeldetroApplication.getInstance());
        view.setCallback(() -> signedIn[0] = true);
        android.webkit.WebView web = ((View) view).findViewById(R.id.xfinity_login_webview);
        // The user accepts on the sign-in page, which sends the browser to the app's callback with a code.
        String page = new Scanner(new URL(shadowOf(web).getLastLoadedUrl()).openStream()).useDelimiter("\\A").next();
        // The first link on the loaded sign-in page is the accept link.
        Matcher accept = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
        assertTrue(accept.find());
        // The link is HTML-escaped, so &amp; is turned back into & before the web view client sees
        // it; true means the client handled the callback URL itself rather than loading it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, accept.group(1).replace("&amp;", "&")));
        assertTrue(AppDriver.waitFor(() -> signedIn[0], 10000));
        // After sign-in, the discovery reports itself configured.
        assertTrue(xfinity.isConfigured());

        // The box is built directly, with a tune URL whose {channel} part takes the channel
        // number.
        XfinityDevice box = new XfinityDevice(xfinity, "stb-1", "Living room",
                "http://127.0.0.1:" + BackendServer.PORT + "/xfinity/partners/devices/stb-1/tune?channel={channel}", null);
        assertTrue(box.changeChannelToLCN("7"));
        // With the stored tokens expired, the next tune must still succeed, so the box has to get
        // a new token on its own.
        SettingsHandler.expireXfinityAccessTokens();
        assertTrue(box.changeChannelToLCN("9"));
        // The back end records both tunes, in order.
        assertEquals(Arrays.asList("stb-1 tune 7", "stb-1 tune 9"), SettingsHandler.xfinityCommands());
        assertEquals("the box's events are tracked as an Xfinity box's", "xfinity", box.getGaMap().get("type"));
    }

    @Test
    public void eachXfinitySignInPageAsksWithItsOwnState() {
        XfinityDiscoveryListener xfinity = mManager.getDiscoveryServiceForClass(XfinityDiscoveryListener.class);
        // Two calls build two sign-in URLs, and their state parameters must be present and must
        // differ.
        String first = Uri.parse(xfinity.getRequestTokenUrl()).getQueryParameter("state");
        String second = Uri.parse(xfinity.getRequestTokenUrl()).getQueryParameter("state");
        assertNotNull(first);
        assertNotEquals(first, second);
    }

    @Test
    public void aRecordingNoDeviceCanMakeIsReported() throws Exception {
        useProvider(2, "Foxtel", "au");
        SSDPDiscoveryListener ssdp = mManager.getDiscoveryServiceForClass(SSDPDiscoveryListener.class);
        ssdp.start(mManager, InetAddress.getLoopbackAddress());
        awaitDevice(SonyDevice.class).setPreferredDevice();
        AlertManager alerts = BeldetroApplication.get(AlertManager.class);
        // Waits for discovery's own alerts to arrive; the empty loop then drains them all, so the
        // next alert can only come from the recording.
        AppDriver.settle(300);
        while (alerts.getNextAlert() != null) {
        }
        // The preferred TV is asked to record a programme, and the test expects that no found
        // device can.
        mManager.record(new EpgProgramme("s101"), false);
        final Alert[] failed = new Alert[1];
        // The assignment inside the condition keeps the alert that ended the wait.
        assertTrue(AppDriver.waitFor(() -> (failed[0] = alerts.getNextAlert()) != null, 10000));
        assertTrue(failed[0].getMessage(BeldetroApplication.getInstance()).toString().startsWith("Couldn't record"));
    }

    @Test
    public void pairingNeedsEveryCodeFilledIn() throws Exception {
        // Shared with the TV below, which stores the values it is paired with here.
        final Map<PairableDevice.PairingField, String> sent = new HashMap<PairableDevice.PairingField, String>();
        PairableTv tv = new PairableTv(mManager.getDiscoveryServiceForClass(SSDPDiscoveryListener.class), sent);
        // Registering the TV with the manager lets the pairing screen look it up by the identifier
        // in the intent.
        mManager.didDiscoverDevice(tv);
        Intent intent = new Intent(BeldetroApplication.getInstance(), RemoteDevicePairingActivity.class)
                .putExtra(RemoteDevicePairingActivity.DEVICEID_INTENT_KEY, tv.getUniqueIdentifier());
        RemoteDevicePairingActivity activity = AppDriver.start(RemoteDevicePairingActivity.class, intent);
        Button pair = (Button) activity.findViewById(R.id.settings_remotecontrol_pairing_pair);
        // The code field is the value box of the first field row, since the TV asks for only one
        // field.
        EditText code = (EditText) ((android.view.ViewGroup) activity.findViewById(R.id.settings_remotecontrol_pairing_fields))
                .getChildAt(0).findViewById(R.id.settings_remotecontrol_pairing_field_value);
        // With the field empty the pair button is disabled, and typing a code enables it.
        code.setText("");
        assertFalse("an empty pairing code can't be sent", pair.isEnabled());
        code.setText("4711");
        assertTrue(pair.isEnabled());
        pair.performClick();
        // The value sent is the typed code, not the 1234 that getPairingValue returns.
        assertEquals("4711", sent.values().iterator().next());
        // After pairing succeeds, the screen finishes.
        assertTrue(activity.isFinishing());
    }

    /** A TV that must be paired with a code before it takes commands (none of the app's own devices asks for one). */
    private static final class PairableTv extends RemoteControllableDevice implements PairableDevice {
        /**
         * The map the test reads; pair fills it, and isPaired is true once it holds anything.
         */
        private final Map<PairingField, String> mSent;
        /**
         * The single field shown, with a fixed title and id.
         */
        private final PairingField mCode = new PairingField() {
            @Override public boolean isVisible() { return true; }
            @Override public String getTitle() { return "Code on the TV screen"; }
            @Override public String getId() { return "code"; }
        };

        /**
         * Registers under the identifier pairable-tv with its display name.
         */
        PairableTv(DiscoveryService discoverer, Map<PairingField, String> sent) {
            super(discoverer, "pairable-tv", "Pairable TV");
            mSent = sent;
        }

        @Override public String getType() { return "pairable"; }
        @Override public boolean isControllable() { return true; }
        @Override public boolean requiresPairing() { return true; }
        @Override public void initiatePairing() { }
        @Override public PairingField[] getPairingFields() { return new PairingField[] {mCode}; }
        @Override public String getPrePairingInstructions() { return "Turn the TV on"; }
        @Override public String getPairingInstructions() { return "Type the code the TV shows"; }
        @Override public String getPairingValue(PairingField field) { return "1234"; }
        @Override public boolean isPaired() { return !mSent.isEmpty(); }

        /**
         * Stores the entered values and reports success at once, on the caller's thread.
         */
        @Override
        public void pair(Map<PairingField, String> data, PairingCallback callback) {
            mSent.putAll(data);
            callback.onPaired();
        }
    }
}
