/*
 * Drives the app's LocationServiceManager against the locally started back end and checks the
 * preferences and ServerTime after each lookup. The find helper turns the callback-style lookup
 * into a blocking call: the listener writes "saved" or "error" into a shared slot, and the helper
 * polls that slot for up to ten seconds. The single test relies on order. It first waits for the
 * start-up lookup, and then each lookup overwrites the regions the previous one left, so the
 * failing postcode is checked against the region that "4000" set.
 */
package com.beldetro.android.caa.config.locationservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.beldetro.android.caa.AppDriver;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.config.ServerTime;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** The default region at start, then a region or postcode, set the time zone and the macro and ad regions; an unknown postcode is reported. */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceManagerTest {

    @BeforeClass
    public static void startBackEnd() throws Exception {
        // BeforeClass runs once before any test, so the server is up before the app's start-up
        // lookup and the first find.
        BackendServer.start();
    }

    private static String find(boolean byRegion, String where) {
        // A one-element array, because the anonymous listener can only capture effectively final
        // locals; null in it means no callback has arrived yet.
        final String[] outcome = new String[1];
        LocationServiceManager.SaveLocationListener listener = new LocationServiceManager.SaveLocationListener() {
            @Override
            public void onSuccess() {
                outcome[0] = "saved";
            }

            @Override
            public void onError() {
                outcome[0] = "error";
            }
        };
        LocationServiceManager locations = BeldetroApplication.get(LocationServiceManager.class);
        if (byRegion) {
            // With byRegion true, where is a region id parsed as a long (for example "11" becomes
            // 11L); a non-numeric value throws NumberFormatException before any lookup starts.
            locations.findLocationByRegion(Long.parseLong(where), listener);
        } else {
            locations.findLocationByZipcode(where, listener);
        }
        // Fails the test if neither callback fires within 10000 ms.
        assertTrue(AppDriver.waitFor(() -> outcome[0] != null, 10000));
        return outcome[0];
    }

    @Test
    public void regionAndPostcodeSetZoneAndRegions() {
        final AppPreferences prefs = BeldetroApplication.get(AppPreferences.class);
        // at start the config's default region (Sydney) is looked up
        assertTrue(AppDriver.waitFor(() -> "syd".equals(prefs.getAdRegion()), 10000));
        assertEquals("saved", find(true, "11"));
        assertEquals("Australia/Melbourne", prefs.getTimeZoneCode());
        // The zone is checked in two places, the stored preference and ServerTime's own time zone,
        // so a lookup has to update both.
        assertEquals("Australia/Melbourne", ServerTime.getInstance().getTimeZone().getID());
        assertEquals("vic", prefs.getMacroRegion());
        assertEquals("mel", prefs.getAdRegion());

        assertEquals("saved", find(false, "4000"));
        assertEquals("bne", prefs.getAdRegion());
        // "0000" is a postcode the back end doesn't know, so the listener gets onError and the ad
        // region stays "bne" from the previous lookup.
        assertEquals("error", find(false, "0000"));
        assertEquals("bne", prefs.getAdRegion());
    }
}
