package backend;

import java.io.IOException;

/** The back-end stand-in's endpoints for the programme part. */
final class ProgrammeHandler implements BackendServer.Part {

    @Override
    public boolean serve(BackendServer.Call call) throws IOException {
        return false;
    }
}
