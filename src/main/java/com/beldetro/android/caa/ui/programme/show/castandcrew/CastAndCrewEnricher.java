/*
 * Fetches a topic's JSON from its topic URL on a network executor and has the topic parse it, then
 * records success on the topic and reports it to a listener. Construction alone starts the work.
 * The constructor registers the instance with NetworkHandler, which calls run on the main thread
 * once connected, and run calls execute. doInBackground issues the request, the inner request
 * class unwraps gzip bodies and hands a JsonReader to fillTopic, and onPostExecute stores the
 * outcome before calling the listener.
 */
package com.beldetro.android.caa.ui.programme.show.castandcrew;

import com.google.gson.stream.JsonReader;
import com.beldetro.android.caa.utils.Logger;

import http.HttpRequestSingle;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import misc.AsyncTask;
import misc.NetworkHandler;

/**
 * Fetches from the internet and populates the information for one topic
 */
public class CastAndCrewEnricher extends AsyncTask<Void, Void, Boolean> implements Runnable {

    private static final String TAG = CastAndCrewEnricher.class.getSimpleName();
    private static final boolean DEBUG = false;

    private CastAndCrewTopic mTopic;
    private EnrichedListener mListener;

    public interface EnrichedListener {
        public void enrichedSuccessfully(boolean enriched);
    }

    CastAndCrewEnricher(CastAndCrewTopic topic,
                        EnrichedListener listener) {
        super(NETWORK_EXECUTOR_HI);

        // The fields are assigned before registering with NetworkHandler, because run may be
        // invoked as soon as the network is connected.
        mTopic = topic;
        mListener = listener;

        //run once the network is connected
        NetworkHandler.runOnMainThreadWhenConnected(this);
    }

    @Override
    public void run() {
        execute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        CastAndCrewHttpRequest req = new CastAndCrewHttpRequest();

        // the topicUrl is set as the http request
        String url = mTopic.getTopicUrl();
        req.maxRedirects = 2;
        try {
            int status = req.exec(url);
            // Only 200 counts as success; any other status, even another 2xx, logs and yields
            // false.
            if (status == HttpURLConnection.HTTP_OK) {
                //processResponse has been called to populate the mTopic
                return true;
            } else {
                Logger.e(TAG, "Http " + status + " from " + url);
                return false;
            }

        } catch (IOException e) {
            // An IOException falls through to the final return false, so onPostExecute still runs
            // and the listener hears false.
            e.printStackTrace();
        } finally {
            req.close();
        }
        return false;
    }

    @Override
    public void onPostExecute(Boolean result) {
        // The result is stored on the topic first, so the listener and later readers of the topic
        // see the same value.
        mTopic.mEnriched = result;
        if (mListener != null) {
            mListener.enrichedSuccessfully(mTopic.mEnriched);
        }
    }

    class CastAndCrewHttpRequest extends HttpRequestSingle {

        @Override
        protected Object processResponse(int httpStatus, int length, Map<String, String> headers, InputStream in) throws IOException {

            String contentEncoding = headers.get("Content-Encoding");
            // Only a gzip Content-Encoding, in any letter case, wraps the stream; other encodings
            // are parsed as is.
            if ((contentEncoding != null) && "gzip".equalsIgnoreCase(contentEncoding)) {
                in = new GZIPInputStream(in);
            }
            JsonReader reader = new JsonReader(new InputStreamReader(in));
            try {
                // The value fillTopic returns becomes the response result. The reader, and with it
                // the stream, is closed even when parsing throws.
                return mTopic.fillTopic(reader);
            } finally {
                reader.close();
            }
        }
    }
}
