/*
 * Parses a search service JSON response into SearchResult groups by matching the returned brand
 * and episode ids against the programmes held in the injected Epg. processResponse walks the
 * top-level object and hands each of the four known sections to parseSection. It appends what each
 * returns to a shared response list and pushes that section's results to an optional progress
 * listener as soon as it is parsed. Callers read the whole list through getResponse once the
 * request has run. The Epg field is filled by BeldetroApplication.inject in the constructor,
 * before any response is processed.
 */
package search;

import android.annotation.SuppressLint;

import com.google.gson.stream.JsonReader;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.ServerTime;
import com.beldetro.android.caa.utils.Logger;
import com.beldetro.android.caa.utils.collections.Lists;

import epg.Epg;
import epg.EpgChannel;
import epg.EpgChannelStubs;
import epg.EpgChunkStubs;
import epg.EpgProgrammeStub;

import http.HttpRequestSingle;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.inject.Inject;

import misc.Utils;

public class SearchHttpRequest extends HttpRequestSingle {
    /**
     * Accumulates results across all sections in the order the sections appear in the response,
     * and is never cleared.
     */
    private final List<SearchResult> mResponse = Lists.newArrayList();
    /**
     * Held weakly so a pending request does not keep the listener alive; once the listener has
     * been collected, progress updates are dropped.
     */
    private final WeakReference<ProgressListener> mProgressListener;

    public SearchHttpRequest(ProgressListener progressListener) {
        BeldetroApplication.inject(this);
        mProgressListener = new WeakReference<>(progressListener);
    }

    public SearchHttpRequest() {
        // With no listener the weak reference wraps null, so publishResults does nothing and
        // results are only available through getResponse.
        this(null);
    }

    @Inject
    Epg mEpg;

    @Override
    protected Object processResponse(final int httpStatus,
                                     final int contentLength,
                                     final Map<String, String> headers,
                                     InputStream contentInputStream)
            throws IOException {
        String encoding = headers.get("Content-Encoding");
        // Responses marked gzip, in any letter case, are unwrapped before JSON parsing.
        if(encoding != null && "gzip".equalsIgnoreCase(encoding)) {
            contentInputStream = new GZIPInputStream(contentInputStream);
        }
        JsonReader reader = new JsonReader(new InputStreamReader(contentInputStream));
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if("results".equals(name)) {
                    Collection<SearchResult> generalResults = parseSection(reader);
                    mResponse.addAll(generalResults);
                    publishResults(generalResults);
                } else if("featured".equals(name)) {
                    Collection<SearchResult> featuredResults = parseSection(reader);
                    mResponse.addAll(featuredResults);
                    publishResults(featuredResults);
                } else if("characters".equals(name)) {
                    Collection<SearchResult> characterResults = parseSection(reader);
                    mResponse.addAll(characterResults);
                    publishResults(characterResults);
                } else if("description".equals(name)) {
                    Collection<SearchResult> descriptionResults = parseSection(reader);
                    mResponse.addAll(descriptionResults);
                    publishResults(descriptionResults);
                } else {
                    // Unknown keys are skipped whole, including any nested value, so the reader
                    // stays on the next name.
                    reader.skipValue();
                }
            }
        }
        catch (IOException ioe) {
            Logger.e("SearchTask", "IOException reading search results", ioe);
            /*
             * If there's a problem reading the JSON data, log it and keep whatever was parsed so far.
             */
        }
        finally {
            // The possibly gzip-wrapped stream is closed whether parsing succeeded or not. A
            // NumberFormatException from a non-numeric id is not caught here and escapes after the
            // close.
            Utils.safeCloseInputStream(contentInputStream);
        }
        // Null is returned because results are delivered through the listener and mResponse, not
        // as the processed value.
        return null;
    }

    private void publishResults(Collection<SearchResult> results) {
        ProgressListener progressListener = mProgressListener.get();
        if (progressListener != null) {
            progressListener.onProgressUpdate(results);
        }
    }

    static public interface ProgressListener {
        public void onProgressUpdate(Collection<SearchResult> results);
    }

    @SuppressLint("UseSparseArrays")
    private Collection<SearchResult> parseSection(JsonReader reader) throws IOException {
        /*
         * First pass over search data from search service:
         *  populate brandIds, with the brands that we're looking for
         *  (a list of brand ids and the reason why that brand appeared in the search results)
         *  populate brandEpisodes, mapping for each brand a list of episode ids
         *  (restricts we need to place on some of the brand-to-programme matches)
         */
        HashMap<Integer, String> brandIds = new HashMap<>();
        // Example: [{"id":"7","type":"episode","brand_id":"3","reason":"r"},
        // {"id":"5","type":"brand","reason":"s"}] yields brandIds {3:r, 5:s} and brandEpisodes
        // {3:[7]}. Brand 5 then allows every episode, and brand 3 allows only episode 7.
        HashMap<Integer, ArrayList<Integer>> brandEpisodes = new HashMap<>();
        reader.beginArray();
        while (reader.hasNext()) {
            reader.beginObject();
            int id = 0;
            String type = null;
            int brandId = 0;
            String reason = null;
            while (reader.hasNext()) {
                String name = reader.nextName();
                if("id".equals(name)) {
                    // Ids arrive as JSON strings and are parsed base 10; a non-numeric value
                    // throws NumberFormatException, which ends the whole parse.
                    id = Integer.parseInt(reader.nextString(), 10);
                } else if("type".equals(name)) {
                    type = reader.nextString();
                } else if("reason".equals(name)) {
                    reason = reader.nextString();
                } else if("brand_id".equals(name)) {
                    brandId = Integer.parseInt(reader.nextString(), 10);
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            // Entries without a type, or with id 0, are dropped; 0 is also the value when id is
            // absent.
            if (type != null && id != 0) {
                if("episode".equals(type)) {
                    // A later episode of the same brand overwrites the stored reason, and an
                    // episode without brand_id is filed under brand 0.
                    brandIds.put(brandId, reason);
                    ArrayList<Integer> episodes = brandEpisodes.get(brandId);
                    if (episodes == null) {
                        episodes = new ArrayList<>();
                    }
                    episodes.add(id);
                    brandEpisodes.put(brandId, episodes);
                } else if("brand".equals(type)) {
                    brandIds.put(id, reason);
                }
            }
        }
        reader.endArray();

        /*
         * Now, iterate over the current EPG, looking for programmes that match the brands and episodes that we want.
         *
         * First, get list of channels to check against
         */
        List<EpgChannel> channels = mEpg.getChannels();

        /*
         * Collect the stubs of every channel.
         */
        List<EpgChannelStubs> allChannelStubs = new ArrayList<>();
        for(EpgChannel channel: channels) {
            EpgChannelStubs channelStubs = mEpg.getChannelStubs(channel.getServiceId());
            allChannelStubs.add(channelStubs);
        }

        /*
         * For each chunk on each channel, get the matching stubs
         */
        List<EpgProgrammeStub> matchingProgrammeStubs = new ArrayList<>();
        Map<String, SearchResult> resultsByTitle = new HashMap<>();
        for (EpgChannelStubs channelStubs : allChannelStubs) {
            EpgChannel channel = mEpg.getChannelByChannelServiceId(channelStubs.getServiceId());
            List<EpgChunkStubs> allChunkStubs = channelStubs.getAllChunkStubs();
            for(EpgChunkStubs chunkStubs : allChunkStubs) {
                // The stub list is reused across chunks, so it is cleared before getMatchingStubs
                // fills it again.
                matchingProgrammeStubs.clear();
                try {
                    // The wanted brand ids and the current server time are passed to
                    // getMatchingStubs, which fills matchingProgrammeStubs.
                    chunkStubs.getMatchingStubs(null, null, brandIds.keySet(), matchingProgrammeStubs, ServerTime.getInstance().getNow());
                    for (EpgProgrammeStub stub : matchingProgrammeStubs) {
                        /*
                         * If brandEpisodes has a list for this brand id, then it was due to a search
                         * result with type=episode.  We need to make sure that we only allow matches
                         * with episodes whose ids match.
                         */
                        ArrayList<Integer> allowedEpisodes = brandEpisodes.get(Integer.valueOf(stub.getBrandId()));
                        // The stub's brand id string is parsed to an Integer to match the map
                        // keys. A non-numeric one throws; the catch below logs it, and the rest of
                        // that chunk is skipped.
                        if (allowedEpisodes == null || allowedEpisodes.contains(stub.getEpisodeId())) {
                            String title = stub.getBrandTitle(chunkStubs);
                            // Results are merged by brand title, so matches from different
                            // channels share one SearchResult. Its logo and image come from the
                            // first channel and stub seen, and its channel field is null.
                            SearchResult result = resultsByTitle.get(title);
                            if (result == null) {
                                String reason = brandIds.get(Integer.valueOf(stub.getBrandId()));
                                result = new SearchResult(stub.getBrandId(), title, channel.getLogo(), stub.getImageTemplate(chunkStubs), null, reason);
                                resultsByTitle.put(title, result);
                            }
                            result.addProgramme(stub, chunkStubs, channel, false);
                        }
                    }
                } catch(Exception ex) {
                    // A failure in one chunk is logged and the search goes on with the next chunk;
                    // results already added from that chunk stay.
                    Logger.w("zepg", "Exception while searching EPG: " + ex);
                }
            }
        }
        /* Finally, return the resultsByTitle hash map values */
        return resultsByTitle.values();
    }

    List<SearchResult> getResponse() {
        // Returns the live list, not a copy; SearchSimilarShowsTask reads it after a 200 status.
        return mResponse;
    }
}
