package backend;

import java.io.IOException;

/** The back-end stand-in's endpoints for the launch: the config service. */
final class FoundationHandler implements BackendServer.Part {

    /** The config the service hands out; a test may replace it. */
    static volatile String sConfig;

    @Override
    public boolean serve(BackendServer.Call call) throws IOException {
        if (call.is("GET", "/config/config.json")) {
            call.json(200, sConfig != null ? sConfig : BackendServer.data("foundation/config.json"));
            return true;
        }
        return false;
    }
}
