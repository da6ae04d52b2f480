package epg;

import static org.junit.Assert.assertTrue;

import com.beldetro.android.caa.AppDriver;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.ServerTime;

import java.io.IOException;

import backend.BackendServer;

/** Waits for the guide the app starts on: the config's default provider and region (Freeview, Sydney). */
public final class GuideFixture {

    private GuideFixture() {
    }

    /** Waits until every channel of the lineup has its programme on now. */
    public static Epg loadGuide() throws IOException {
        BackendServer.start();
        final Epg epg = BeldetroApplication.get(Epg.class);
        boolean loaded = AppDriver.waitFor(() -> epg.getNumChannels() > 0 && allOnNow(epg), 30000);
        StringBuilder state = new StringBuilder("guide " + epg.getEpgId() + " at " + ServerTime.getInstance().getNow() + ":");
        for (EpgChannel channel : epg.getChannels()) {
            state.append(' ').append(channel.getServiceId()).append('=').append(epg.getCurrentProgrammeOnChannel(channel) != null);
        }
        assertTrue(state.toString(), loaded);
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
