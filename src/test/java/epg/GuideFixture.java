package epg;

import static org.junit.Assert.assertTrue;

import com.beldetro.android.caa.AppDriver;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.locationservice.LocationServiceManager;

import java.io.IOException;

import backend.BackendServer;

/** Brings the app's guide up as the setup's TV provider screen does: the back end's first provider and region. */
public final class GuideFixture {

    private GuideFixture() {
    }

    /** Chooses the provider and region, then waits until every channel has its programme on now. */
    public static Epg loadGuide() throws IOException {
        BackendServer.start();
        final EpgProviderRegionManager manager = BeldetroApplication.get(EpgProviderRegionManager.class);
        final boolean[] loaded = new boolean[1];
        manager.loadProvidersAndRegions(new EpgProviderRegionManager.EpgProviderLoadCallback() {
            @Override public void onProvidersLoadSuccess() { loaded[0] = true; }
            @Override public void onProvidersLoadErrorNoInternet() { }
            @Override public void onProvidersLoadError() { }
        });
        assertTrue("providers", AppDriver.waitFor(() -> loaded[0], 10000));
        manager.setSelectedProviderAndRegion(manager.getProviders().get(0), true, false, manager.getRegions().get(0),
                new LocationServiceManager.SaveLocationListener() {
                    @Override public void onSuccess() { }
                    @Override public void onError() { }
                });
        final Epg epg = BeldetroApplication.get(Epg.class);
        assertTrue("guide", AppDriver.waitFor(() -> epg.getNumChannels() == 6 && allOnNow(epg), 30000));
        return epg;
    }

    private static boolean allOnNow(Epg epg) {
        for (EpgChannel channel : epg.getChannels()) {
            if (epg.getCurrentProgrammeOnChannel(channel) == null) {
                return false;
            }
        }
        return true;
    }
}
