package epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.beldetro.android.caa.AppDriver;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.ServerTime;
import com.beldetro.android.caa.config.locationservice.LocationServiceManager;

import data.DiskCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** Providers, regions and channels load; the day chunks download, are cached on disk and decode. */
@RunWith(RobolectricTestRunner.class)
public class EpgGuideTest {

    /** Up before the app starts, so its start-up requests (config, server time) are answered. */
    @BeforeClass
    public static void startBackEnd() throws IOException {
        BackendServer.start();
    }

    @Test
    public void choosingAProviderAndRegionFillsTheGuideFromTheBackEnd() throws IOException {
        final Epg epg = GuideFixture.loadGuide();
        assertEquals(5, epg.getChannels().size());
        assertEquals(null, epg.getChannelByChannelServiceId("s106"));

        final EpgProviderRegionManager manager = BeldetroApplication.get(EpgProviderRegionManager.class);
        final EpgProvider[] provider = new EpgProvider[1];
        final EpgRegion[] region = new EpgRegion[1];
        manager.loadProvidersAndRegions(new EpgProviderRegionManager.EpgProviderLoadCallback() {
            @Override public void onProvidersLoadSuccess() {
                provider[0] = manager.getProviders().get(1);
                region[0] = manager.getRegions().get(1);
            }
            @Override public void onProvidersLoadErrorNoInternet() { }
            @Override public void onProvidersLoadError() { }
        });
        assertTrue(AppDriver.waitFor(() -> provider[0] != null, 30000));
        assertEquals("Foxtel", provider[0].getName());
        assertEquals("Melbourne", region[0].getName());

        // As the setup's provider screen does; the guide reloads for the new provider and region, whose lineup also
        // has the pay channel.
        manager.setSelectedProviderAndRegion(provider[0], true, false, region[0],
                new LocationServiceManager.SaveLocationListener() {
                    @Override public void onSuccess() { }
                    @Override public void onError() { }
                });
        assertTrue(AppDriver.waitFor(() -> "p1002:r11".equals(epg.getEpgId())
                && epg.getCurrentProgrammeOnChannel(epg.getChannelByChannelServiceId("s106")) != null, 30000));

        List<String> names = new ArrayList<String>();
        for (EpgChannel channel : epg.getChannels()) {
            names.add(channel.getName());
        }
        assertEquals(6, names.size());
        assertTrue(names.contains("Kookaburra Kids"));

        // The programme on now comes back from the stub's six-bit packed title, on a day chunk also cached on disk.
        EpgChannel sport = epg.getChannelByChannelServiceId("s106");
        EpgProgrammeStub onNow = epg.getCurrentProgrammeOnChannel(sport);
        EpgChunkStubs day = epg.getChunkStubsForProgrammeStub(sport, onNow);
        assertTrue(onNow.getBrandTitle(day), onNow.getBrandTitle(day).matches(
                "Footy Tonight|Cricket Highlights|Bluegum Morning"));
        long now = ServerTime.getInstance().getNow();
        assertTrue(onNow.getStartTime() <= now && now < onNow.getEndTime());

        String dateId = Epg.getChunkDateIdFromDateValue(onNow.getStartTime());
        assertTrue(AppDriver.waitFor(() -> new File(epg.getFilePath(dateId + "/s106.dat")).exists(), 10000));
        final EpgChunk cached = new EpgChunk(epg, "s106", "cached", dateId);
        cached.bind(() -> true);
        assertTrue(AppDriver.waitFor(cached::hasDataInMemory, 20000));
        EpgProgramme programme = cached.findProgrammeForTime(onNow.getStartTime());
        assertNotNull(programme);
        assertEquals(onNow.getBroadcastEventIdInt(), programme.getBroadcastEventIdInt());
        assertEquals(onNow.getBrandTitle(day), programme.getTitle());
    }

    @Test
    public void aLookupCacheCutShortIsDroppedAndTheLookupStillTakesChannels() throws IOException {
        final Epg epg = GuideFixture.loadGuide();
        // A lookup file whose write was cut short: the version header and one byte.
        FileOutputStream out = new FileOutputStream(epg.getFilePath("lookup.dat"));
        out.write(new byte[] {0, 0, 0, 2, 1});
        out.close();
        EpgLookup lookup = new EpgLookup(epg);
        // Once the disk thread has taken a later job, the failed read is over; the looper then runs what it posted.
        DiskCache.readSync(epg.getFilePath("none.dat"));
        AppDriver.settle(200);
        assertNotNull(lookup.getChannelStubs("s106", true));
    }
}
