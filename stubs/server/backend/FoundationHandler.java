package backend;

import java.io.IOException;

/** The back-end stand-in's endpoints for the foundation part. */
final class FoundationHandler implements BackendServer.Part {

    @Override
    public boolean serve(BackendServer.Call call) throws IOException {
        return false;
    }
}
