/*
 * Fetches extra episode detail for one programme over the network and notifies a listener when it
 * arrives. Constructing an instance schedules it to run on the main thread once the network is
 * connected, and run then executes the task in the background on the high-priority network
 * executor. The HTTP response is gunzipped when needed, parsed into the programme, the programme
 * is marked enriched, and a progress update delivers it to the listener unless the task was
 * cancelled.
 */
package epg;

import com.google.gson.stream.JsonReader;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.utils.Logger;

import http.HttpRequestSingle;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import misc.AsyncTask;
import misc.NetworkHandler;

public class EpgEpisodeEnricher extends misc.AsyncTask<Void, Void, Boolean> implements Runnable {
    EpgProgramme programme;
    Epg.LoadProgrammeListener listener;

    /**
     * Scheduling happens here, so creating the object is enough to start the request once
     * connected; callers do not call execute themselves.
     */
    EpgEpisodeEnricher(EpgProgramme programme, Epg.LoadProgrammeListener listener) {
        super(AsyncTask.NETWORK_EXECUTOR_HI);
        this.programme = programme;
        this.listener = listener;
        NetworkHandler.runOnMainThreadWhenConnected(this);
    }

    @Override
    public void run() {
        execute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = false;
        EpisodeHttpRequest request = new EpisodeHttpRequest();
        request.maxRedirects = 3;
        try {
            String url = BeldetroApplication.get(ServiceUrls.class).getEpgBaseUrlDYN()
                    + "1/episode/" + programme.getEpisodeId() + "/masterbrand/" + programme.getMasterBrandId();
            int status = request.exec(url);
            if (status != 200) {
                Logger.e("zepg", "Http " + status + " from " + url);
            } else {
                result = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            request.close();
        }

        return result;
    }

    @Override
    public void onProgressUpdate(Void... params) {
        if (!isCancelled()) {
            listener.onProgrammeLoaded(programme);
        }
    }

    class EpisodeHttpRequest extends HttpRequestSingle {
        @Override
        protected Object processResponse(int httpStatus, int contentLength,
                                         Map<String, String> headers,
                                         InputStream contentInputStream) throws IOException {

            String encoding = headers.get("Content-Encoding");
            // Only a gzip Content-Encoding is unwrapped; other encodings are handed to the JSON
            // reader as is.
            if (encoding != null && "gzip".equalsIgnoreCase(encoding)) {
                contentInputStream = new GZIPInputStream(contentInputStream);
            }
            JsonReader reader = new JsonReader(new InputStreamReader(contentInputStream));
            try {
                EpgEpisodeEnricher.this.programme.processEnrichedEpisodeJson(reader);
            } finally {
                reader.close();
            }
            // Marked enriched and published only after parsing finishes, since an exception from
            // parsing leaves this method before these lines.
            EpgEpisodeEnricher.this.programme.setIsEnriched(true);
            EpgEpisodeEnricher.this.publishProgress();
            return null;
        }
    }
}
