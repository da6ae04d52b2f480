package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * The back-end stand-in's endpoints for the epg part: providers, regions and genres; the EPG index, fingerprints
 * and day chunks the app's EpgIndex, EpgFingerprints and EpgChunksUpdater ask for; TMS broadcasts and episode
 * enrichment; EPG images; search (blended, paged, predictions, selections, the older recommendations search and
 * similar shows) and image upload.
 *
 * The guide comes from data/epg/guide.json, which holds no times: each channel's cycle of brands is laid end to end
 * from a fixed anchor, so the schedule is the same at every request for the same instant, and the days served run
 * from yesterday to three days ahead of the server's clock (UTC days, as the app's chunk date ids are). A free
 * provider's lineup leaves out the pay channels; search still knows them, and the app drops what its guide lacks.
 */
final class EpgHandler implements BackendServer.Part {

    static final long DAY = 24L * 60 * 60 * 1000;
    /** Days served around today: the chunk for each UTC day from today - 1 to today + 3. */
    static final int FIRST_DAY = -1, LAST_DAY = 3;
    /** Schedules are laid from here, so a given instant always shows the same programme. */
    private static final long ANCHOR = 1704067200000L; // 2024-01-01T00:00:00Z

    private static final Pattern CHUNK = Pattern.compile("/epgcdn/([^/]+)/service/([^/]+)/(\\d{4})/(\\d{2})/(\\d{2})");
    private static final Pattern EPG = Pattern.compile("/epgdyn/1/epg/([^/]+)(/lineup/fingerprints)?");
    private static final Pattern EPISODE = Pattern.compile("/epgdyn/1/episode/(\\d+)/masterbrand/([^/]+)");
    private static final Pattern IMAGE = Pattern.compile("/epgImages/(\\d+)x(\\d+)/(.+)");
    private static final Pattern UPLOAD = Pattern.compile("/upload/upload/1/([a-z-]+)");
    private static final Pattern UPLOADED = Pattern.compile("/upload/images/(\\d+)\\.jpg(:[a-z-]+)?");
    private static final Pattern RECOMMEND = Pattern.compile("/recommendations/1/(episode|brand)/(\\d+)");

    /** Posted search selections, newest last; the top searches start with them. */
    static final List<String[]> sSelections = new CopyOnWriteArrayList<String[]>();
    /** Uploaded images, by id. */
    static final Map<Integer, byte[]> sUploads = new java.util.concurrent.ConcurrentHashMap<Integer, byte[]>();
    private static final AtomicInteger sNextUpload = new AtomicInteger(1);

    private static JsonObject sGuide;

    static synchronized JsonObject guide() throws IOException {
        if (sGuide == null) {
            sGuide = new JsonParser().parse(BackendServer.data("epg/guide.json")).getAsJsonObject();
        }
        return sGuide;
    }

    @Override
    public boolean serve(BackendServer.Call call) throws IOException {
        String p = call.path;
        if (!(p.startsWith("/epg") || p.startsWith("/tms/") || p.startsWith("/msp/search/")
                || p.startsWith("/recommendations/1/search") || RECOMMEND.matcher(p).matches() || p.startsWith("/upload/"))) {
            return false;
        }
        JsonObject g = guide();
        Matcher m;
        if (call.is("GET", "/epgcdn/1/au/providers") || call.is("GET", "/epgdyn/1/which-catalogue")) {
            call.json(200, g.get("providers").toString());
        } else if (call.is("GET", "/epgcdn/1/au/regions")) {
            call.json(200, g.get("regions").toString());
        } else if (call.method.equals("GET") && p.matches("/epgcdn/1/[a-z]+/[^/]+/masterproviders")) {
            call.json(200, g.get("masterproviders").toString());
        } else if (call.method.equals("GET") && p.matches("/epgcdn/1/[a-z]+/genres")) {
            call.json(200, g.get("genres").toString());
        } else if ((m = EPG.matcher(p)).matches()) {
            call.json(200, m.group(2) == null ? index(g, m.group(1)) : fingerprints(g, m.group(1), System.currentTimeMillis()));
        } else if ((m = CHUNK.matcher(p)).matches()) {
            String dateId = m.group(3) + m.group(4) + m.group(5);
            JsonObject channel = channelBy(g, "service_id", m.group(2));
            if (channel == null || !m.group(1).equals(fingerprint(g, m.group(2), dateId))) {
                call.json(404, "{\"error\":\"no such chunk\"}");
            } else {
                call.json(200, chunk(g, channel, dateValue(dateId)).toString());
            }
        } else if ((m = EPISODE.matcher(p)).matches()) {
            JsonObject episode = episode(g, Integer.parseInt(m.group(1)), call);
            call.json(episode == null ? 404 : 200, episode == null ? "{\"error\":\"no such episode\"}" : episode.toString());
        } else if (call.is("GET", "/tms/channelbroadcasts.json")) {
            JsonObject airing = tmsBroadcast(g, call.query, System.currentTimeMillis());
            call.json(airing == null ? 404 : 200, airing == null ? "{\"error\":\"not found\"}" : airing.toString());
        } else if (call.is("GET", "/tms/broadcastevents.json")) {
            call.json(200, broadcastEvents(g, call.query.get("episode"), System.currentTimeMillis()).toString());
        } else if (call.method.equals("GET") && (m = IMAGE.matcher(p)).matches()) {
            call.send(200, "image/png", png(Math.min(Integer.parseInt(m.group(1)), 640),
                    Math.min(Integer.parseInt(m.group(2)), 640), m.group(3).hashCode()));
        } else if (call.is("GET", "/msp/search/2/blended-search")) {
            call.json(200, blended(g, call.query.get("q"), call).toString());
        } else if (call.is("GET", "/msp/search/2/search")) {
            call.json(200, paged(g, call.query.get("q"), call.query.get("tag"), call.query.get("start"), call).toString());
        } else if (call.is("GET", "/msp/search/2/predictions")) {
            call.json(200, predictions(g, call.query.get("q"), call).toString());
        } else if (call.is("POST", "/msp/search/2/selections")) {
            JsonObject selection = new JsonParser().parse(call.body).getAsJsonObject();
            sSelections.add(new String[] {string(selection, "q"), string(selection, "doc_id")});
            call.json(200, "{}");
        } else if (call.is("GET", "/recommendations/1/search")) {
            call.json(200, oldSearch(g, call.query.get("q")).toString());
        } else if ((m = RECOMMEND.matcher(p)).matches()) {
            call.json(200, similar(g, m.group(1).equals("brand") ? m.group(2) : call.query.get("brand")).toString());
        } else if (call.method.equals("POST") && (m = UPLOAD.matcher(p)).matches()) {
            upload(call, m.group(1));
        } else if (call.method.equals("GET") && (m = UPLOADED.matcher(p)).matches()) {
            byte[] image = sUploads.get(Integer.parseInt(m.group(1)));
            if (image == null) {
                call.json(404, "{\"error\":\"no such image\"}");
            } else {
                call.send(200, "image/jpeg", image);
            }
        } else {
            return false;
        }
        return true;
    }

    // ---------------------------------------------------------------------------------------------------------------
    // The guide

    /** The channels an EPG id ("p1001:r10", or a provider id alone) carries: a free provider has no pay channels. */
    static List<JsonObject> lineup(JsonObject g, String epgId) {
        Matcher m = Pattern.compile("p?(\\d+).*").matcher(epgId);
        boolean free = false;
        if (m.matches()) {
            for (JsonElement e : g.getAsJsonArray("providers")) {
                free |= e.getAsJsonObject().get("id").getAsString().equals(m.group(1))
                        && "free".equals(string(e.getAsJsonObject(), "type"));
            }
        }
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : g.getAsJsonArray("channels")) {
            JsonObject c = e.getAsJsonObject();
            if (!(free && c.has("pay") && c.get("pay").getAsBoolean())) {
                out.add(c);
            }
        }
        return out;
    }

    /** The lineup's channels, in the shape EpgChannel reads. */
    static String index(JsonObject g, String epgId) {
        JsonArray channels = new JsonArray();
        for (JsonObject c : lineup(g, epgId)) {
            JsonObject out = new JsonObject();
            for (String key : new String[] {"channel_id", "channel_name", "service_id", "display_order", "masterbrand_id",
                    "lcns", "hd_lcns"}) {
                out.add(key, c.get(key));
            }
            out.addProperty("timeshift", 0);
            out.addProperty("logo", "logos/" + string(c, "service_id") + ".png");
            channels.add(out);
        }
        return channels.toString();
    }

    /** Each service's day chunks and their fingerprints, in the shape EpgFingerprints reads. */
    static String fingerprints(JsonObject g, String epgId, long now) {
        JsonObject services = new JsonObject();
        long today = now - Math.floorMod(now, DAY);
        for (JsonObject c : lineup(g, epgId)) {
            String serviceId = string(c, "service_id");
            JsonObject days = new JsonObject();
            for (int d = FIRST_DAY; d <= LAST_DAY; d++) {
                String dateId = dateId(today + d * DAY);
                days.addProperty(dateId, fingerprint(g, serviceId, dateId));
            }
            services.add(serviceId, days);
        }
        JsonObject out = new JsonObject();
        out.addProperty("epg_schedule_fingerprint", Integer.toHexString(g.toString().hashCode()));
        out.add("services", services);
        return out.toString();
    }

    /** Changes only with the data file, the service and the day. */
    static String fingerprint(JsonObject g, String serviceId, String dateId) {
        CRC32 crc = new CRC32();
        crc.update((g.toString() + "|" + serviceId + "|" + dateId).getBytes(StandardCharsets.UTF_8));
        return "f" + Long.toHexString(crc.getValue());
    }

    /** One airing of a channel's cycle. */
    static final class Airing {
        JsonObject channel, brand, episode;
        long start, end;
        int broadcastEventId;
    }

    /** The channel's airings that start within [from, to). */
    static List<Airing> airings(JsonObject g, JsonObject channel, long from, long to) {
        List<Airing> out = new ArrayList<Airing>();
        JsonArray cycle = channel.getAsJsonArray("cycle");
        long cycleLength = 0;
        for (JsonElement b : cycle) {
            cycleLength += brand(g, b.getAsInt()).get("minutes").getAsLong() * 60000L;
        }
        int channelIndex = 0;
        JsonArray channels = g.getAsJsonArray("channels");
        while (!channels.get(channelIndex).equals(channel)) {
            channelIndex++;
        }
        long round = Math.floorDiv(from - ANCHOR, cycleLength);
        long t = ANCHOR + round * cycleLength;
        for (int i = 0; t < to; i++) {
            JsonObject brand = brand(g, cycle.get(i % cycle.size()).getAsInt());
            long length = brand.get("minutes").getAsLong() * 60000L;
            if (t >= from) {
                Airing a = new Airing();
                a.channel = channel;
                a.brand = brand;
                JsonArray episodes = brand.getAsJsonArray("episodes");
                long occurrence = round + i / cycle.size();
                a.episode = episodes.get((int) Math.floorMod(occurrence + channelIndex, (long) episodes.size())).getAsJsonObject();
                a.start = t;
                a.end = t + length;
                // Five-minute units keep the id in an int and unique per channel.
                a.broadcastEventId = (int) ((t / 300000L) % 10000000L) * 10 + channelIndex;
                out.add(a);
            }
            t += length;
        }
        return out;
    }

    /** All channels' airings over the days served. */
    static List<Airing> allAirings(JsonObject g, long now) {
        long today = now - Math.floorMod(now, DAY);
        List<Airing> out = new ArrayList<Airing>();
        for (JsonElement c : g.getAsJsonArray("channels")) {
            out.addAll(airings(g, c.getAsJsonObject(), today + FIRST_DAY * DAY, today + (LAST_DAY + 1) * DAY));
        }
        return out;
    }

    /** A day's programmes of one channel, in the shape EpgProgramme reads from a chunk. */
    static JsonArray chunk(JsonObject g, JsonObject channel, long day) {
        JsonArray out = new JsonArray();
        for (Airing a : airings(g, channel, day, day + DAY)) {
            JsonObject p = new JsonObject();
            p.addProperty("bce", a.broadcastEventId);
            p.addProperty("b", "bc" + a.broadcastEventId);
            p.addProperty("start", a.start / 1000);
            p.addProperty("end", a.end / 1000);
            p.addProperty("img", "shows/" + a.brand.get("id").getAsInt() + ".png");
            p.addProperty("eid", a.episode.get("id").getAsInt());
            p.addProperty("brand_id", a.brand.get("id").getAsInt());
            p.addProperty("title", string(a.brand, "title"));
            if (!string(a.episode, "title").isEmpty()) {
                p.addProperty("etitle", string(a.episode, "title"));
            }
            p.addProperty("desc", string(a.brand, "desc"));
            p.addProperty("color", string(a.brand, "color"));
            p.addProperty("is_live", a.brand.has("live") && a.brand.get("live").getAsBoolean());
            p.addProperty("is_new", a.brand.has("new") && a.brand.get("new").getAsBoolean());
            if (a.brand.has("year")) {
                p.addProperty("ryear", a.brand.get("year").getAsInt());
            }
            p.add("g", a.brand.get("genres"));
            JsonArray booking = new JsonArray();
            booking.add(new com.google.gson.JsonPrimitive("bce"));
            booking.add(new com.google.gson.JsonPrimitive("brand"));
            p.add("booking_types", booking);
            out.add(p);
        }
        return out;
    }

    /** An episode's details, in the shape EpgProgramme.processEnrichedEpisodeJson reads. */
    static JsonObject episode(JsonObject g, int episodeId, BackendServer.Call call) throws IOException {
        for (JsonElement b : g.getAsJsonArray("brands")) {
            JsonObject brand = b.getAsJsonObject();
            JsonArray episodes = brand.getAsJsonArray("episodes");
            for (int i = 0; i < episodes.size(); i++) {
                JsonObject e = episodes.get(i).getAsJsonObject();
                if (e.get("id").getAsInt() != episodeId) {
                    continue;
                }
                int brandId = brand.get("id").getAsInt();
                JsonObject out = new JsonObject();
                out.addProperty("episode_id", Integer.toString(episodeId));
                out.addProperty("title", string(e, "title").isEmpty() ? string(brand, "title") : string(e, "title"));
                out.addProperty("image", "shows/" + brandId + ".png");
                out.addProperty("description", string(brand, "desc"));
                out.addProperty("episode_number", Integer.toString(i + 1));
                JsonObject series = new JsonObject();
                series.addProperty("series_number", 1);
                series.addProperty("total_episodes", episodes.size());
                out.add("series", series);
                JsonArray credits = new JsonArray();
                for (JsonElement personId : brand.getAsJsonArray("people")) {
                    JsonObject person = person(g, personId.getAsString());
                    JsonObject credit = new JsonObject();
                    credit.addProperty("id", "credit-" + personId.getAsString() + "-" + brandId);
                    credit.addProperty("name", string(person, "name"));
                    credit.addProperty("role", string(person, "role"));
                    credit.addProperty("feed_id", personId.getAsString());
                    credit.addProperty("image_template", "people/" + personId.getAsString() + "-{aspect}.png");
                    credits.add(credit);
                }
                out.add("credits", credits);
                out.add("genre_ids", brand.get("genres"));
                JsonObject brandOut = new JsonObject();
                brandOut.addProperty("id", Integer.toString(brandId));
                brandOut.addProperty("title", string(brand, "title"));
                JsonObject feed = new JsonObject();
                feed.addProperty("color", string(brand, "color"));
                brandOut.add("feed", feed);
                // the brand's related links, as its entity page serves them
                brandOut.add("links", ProgrammeHandler.links(Integer.toString(brandId), call));
                out.add("brand", brandOut);
                JsonArray searches = new JsonArray();
                JsonObject all = new JsonObject();
                String tag = "#" + string(brand, "title").replaceAll("[^A-Za-z0-9]", "");
                all.addProperty("name", "ALL");
                all.addProperty("hashtag", tag);
                all.addProperty("query", tag);
                searches.add(all);
                out.add("twitter_searches", searches);
                out.addProperty("slug", string(brand, "title").toLowerCase(Locale.ENGLISH).replaceAll("[^a-z0-9]+", "-"));
                if (brand.has("year")) {
                    out.addProperty("movie_release_year", brand.get("year").getAsInt());
                }
                return out;
            }
        }
        return null;
    }

    /** The broadcast a TMS query names (by broadcast event, brand or episode), best match first: on now or next. */
    static JsonObject tmsBroadcast(JsonObject g, Map<String, String> query, long now) {
        Airing best = null;
        for (Airing a : allAirings(g, now)) {
            boolean matches;
            if (query.containsKey("broadcastevent")) {
                matches = Integer.toString(a.broadcastEventId).equals(query.get("broadcastevent"));
            } else if (query.containsKey("brand")) {
                matches = a.brand.get("id").getAsString().equals(query.get("brand"));
            } else {
                matches = a.episode.get("id").getAsString().equals(query.get("episode"));
            }
            if (matches && query.containsKey("masterbrand")
                    && !string(a.channel, "masterbrand_id").equals(query.get("masterbrand"))) {
                matches = false;
            }
            if (matches && (best == null || (best.end <= now && a.end > now) || (a.end > now && a.start < best.start))) {
                best = a;
            }
        }
        if (best == null) {
            return null;
        }
        JsonObject service = new JsonObject();
        service.addProperty("id", string(best.channel, "service_id"));
        service.addProperty("name", string(best.channel, "channel_name"));
        service.addProperty("logo", "logos/" + string(best.channel, "service_id") + ".png");
        service.addProperty("masterbrand_id", string(best.channel, "masterbrand_id"));
        JsonObject channel = new JsonObject();
        channel.addProperty("id", string(best.channel, "channel_id"));
        channel.addProperty("logical_channel_number", best.channel.getAsJsonArray("lcns").get(0).getAsString());
        channel.add("service", service);
        JsonObject out = new JsonObject();
        out.addProperty("id", "cb" + best.broadcastEventId);
        out.add("channel", channel);
        out.addProperty("broadcastevent_id", Integer.toString(best.broadcastEventId));
        out.addProperty("episode_id", best.episode.get("id").getAsString());
        out.addProperty("brand_id", best.brand.get("id").getAsString());
        out.addProperty("title", string(best.brand, "title"));
        out.addProperty("description", string(best.brand, "desc"));
        out.addProperty("image", "shows/" + best.brand.get("id").getAsInt() + ".png");
        out.addProperty("start_time", best.start);
        out.addProperty("end_time", best.end);
        return out;
    }

    /** An episode's airings, with times as TmsChannelBroadcastFetcher parses them. */
    static JsonObject broadcastEvents(JsonObject g, String episodeId, long now) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonArray events = new JsonArray();
        for (Airing a : allAirings(g, now)) {
            if (a.episode.get("id").getAsString().equals(episodeId)) {
                JsonObject event = new JsonObject();
                event.addProperty("id", a.broadcastEventId);
                event.addProperty("start_time", format.format(new Date(a.start)));
                event.addProperty("end_time", format.format(new Date(a.end)));
                events.add(event);
            }
        }
        JsonObject out = new JsonObject();
        out.add("broadcastevents", events);
        return out;
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Search

    /** Every searchable document: shows, people, members and channels, in the shape SearchResult reads. */
    static List<JsonObject> documents(JsonObject g, BackendServer.Call call) {
        String images = "http://" + host(call) + "/epgImages/{width}x{height}/";
        List<JsonObject> docs = new ArrayList<JsonObject>();
        for (JsonElement e : g.getAsJsonArray("brands")) {
            JsonObject b = e.getAsJsonObject();
            JsonObject brand = new JsonObject();
            brand.addProperty("id", b.get("id").getAsString());
            brand.addProperty("title", string(b, "title"));
            JsonArray brands = new JsonArray();
            brands.add(brand);
            JsonObject doc = doc("feed-b" + b.get("id").getAsString(), string(b, "title"), string(b, "desc"),
                    images + "shows/" + b.get("id").getAsInt() + ".png", b.get("followers").getAsInt(),
                    "b" + b.get("id").getAsString(), "feed", "TV Show", "show");
            doc.add("brands", brands);
            docs.add(doc);
        }
        for (JsonElement e : g.getAsJsonArray("people")) {
            JsonObject p = e.getAsJsonObject();
            docs.add(doc("person-" + string(p, "id"), string(p, "name"), string(p, "role"),
                    images + "people/" + string(p, "id") + "-square.png", p.get("followers").getAsInt(), string(p, "id"),
                    "feed", "Celebrity", "person"));
        }
        for (JsonElement e : g.getAsJsonArray("members")) {
            JsonObject u = e.getAsJsonObject();
            docs.add(doc("user-" + string(u, "id"), string(u, "name"), "", null, u.get("followers").getAsInt(),
                    string(u, "id"), "user", "Member", "person"));
        }
        for (JsonElement e : g.getAsJsonArray("channels")) {
            JsonObject c = e.getAsJsonObject();
            docs.add(doc("masterbrand-" + string(c, "masterbrand_id"), string(c, "channel_name"), "Channel "
                    + c.getAsJsonArray("lcns").get(0).getAsString(), images + "logos/" + string(c, "service_id") + ".png",
                    c.get("followers").getAsInt(), string(c, "masterbrand_id"), "masterbrand", "Channel", "masterbrand"));
        }
        return docs;
    }

    private static JsonObject doc(String id, String name, String description, String image, int followers,
                                  String entityId, String entityType, String displayType, String tag) {
        JsonObject doc = new JsonObject();
        doc.addProperty("id", id);
        doc.addProperty("name", name);
        doc.addProperty("description", description);
        if (image != null) {
            doc.addProperty("image", image);
        }
        doc.addProperty("followers", followers);
        doc.addProperty("tvc", "au");
        JsonObject entity = new JsonObject();
        entity.addProperty("id", entityId);
        entity.addProperty("type", entityType);
        doc.add("entity", entity);
        JsonArray tags = new JsonArray();
        tags.add(new com.google.gson.JsonPrimitive(tag));
        doc.add("tags", tags);
        doc.addProperty("display_type", displayType);
        return doc;
    }

    /** Documents whose name (or a show's people) holds every word of the query, most followed first. */
    static List<JsonObject> find(JsonObject g, String query, BackendServer.Call call) {
        List<JsonObject> hits = new ArrayList<JsonObject>();
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ENGLISH);
        if (q.isEmpty()) {
            return hits;
        }
        for (JsonObject doc : documents(g, call)) {
            String text = (string(doc, "name") + " " + string(doc, "description")).toLowerCase(Locale.ENGLISH);
            boolean all = true;
            for (String word : q.split("\\s+")) {
                all &= text.contains(word);
            }
            if (all) {
                hits.add(doc);
            }
        }
        hits.sort((a, b) -> b.get("followers").getAsInt() - a.get("followers").getAsInt());
        return hits;
    }

    private static final String[][] SECTIONS = {
            {"show", "TV Shows"}, {"person", "People"}, {"masterbrand", "Channels"}};
    private static final int SECTION_SIZE = 3;

    /** A top-results section, then one section per kind, each with its first few hits and a "more" count. */
    static JsonObject blended(JsonObject g, String query, BackendServer.Call call) {
        List<JsonObject> hits = find(g, query, call);
        JsonArray sections = new JsonArray();
        if (!hits.isEmpty()) {
            sections.add(section("top", "Top Results", hits.subList(0, Math.min(2, hits.size())), 0, 0));
        }
        for (String[] kind : SECTIONS) {
            List<JsonObject> ofKind = ofTag(hits, kind[0]);
            if (!ofKind.isEmpty()) {
                int shown = Math.min(SECTION_SIZE, ofKind.size());
                sections.add(section(kind[0], kind[1], ofKind.subList(0, shown), ofKind.size() - shown, shown));
            }
        }
        JsonObject out = new JsonObject();
        out.add("sections", sections);
        return out;
    }

    private static JsonObject section(String tag, String displayType, List<JsonObject> docs, int moreCount, int moreFrom) {
        JsonObject section = new JsonObject();
        section.addProperty("tag", tag);
        section.addProperty("display_type", displayType);
        section.addProperty("more_count", moreCount);
        section.addProperty("more_from", moreFrom);
        JsonArray array = new JsonArray();
        for (JsonObject doc : docs) {
            array.add(doc);
        }
        section.add("docs", array);
        return section;
    }

    private static List<JsonObject> ofTag(List<JsonObject> docs, String tag) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject doc : docs) {
            if (doc.getAsJsonArray("tags").get(0).getAsString().equals(tag)) {
                out.add(doc);
            }
        }
        return out;
    }

    /** One page of one section's hits, from start. */
    static JsonObject paged(JsonObject g, String query, String tag, String start, BackendServer.Call call) {
        List<JsonObject> hits = find(g, query, call);
        if (tag != null && !tag.isEmpty() && !tag.equals("top")) {
            hits = ofTag(hits, tag);
        }
        int from = start == null || start.isEmpty() ? 0 : Math.min(Integer.parseInt(start), hits.size());
        int to = Math.min(from + 10, hits.size());
        JsonArray docs = new JsonArray();
        for (JsonObject doc : hits.subList(from, to)) {
            docs.add(doc);
        }
        JsonObject out = new JsonObject();
        out.addProperty("start", from);
        out.addProperty("docs_found", hits.size());
        out.add("docs", docs);
        return out;
    }

    /** Names starting with the query; an empty query gives the top searches, the most recently selected first. */
    static JsonObject predictions(JsonObject g, String query, BackendServer.Call call) {
        List<JsonObject> all = documents(g, call);
        List<JsonObject> picked = new ArrayList<JsonObject>();
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ENGLISH);
        if (q.isEmpty()) {
            List<String> ids = new ArrayList<String>();
            for (int i = sSelections.size() - 1; i >= 0; i--) {
                ids.add(sSelections.get(i)[1]);
            }
            for (JsonElement id : g.getAsJsonArray("top_searches")) {
                ids.add(id.getAsString());
            }
            for (String id : ids) {
                for (JsonObject doc : all) {
                    if (string(doc, "id").equals(id) && !picked.contains(doc)) {
                        picked.add(doc);
                    }
                }
            }
        } else {
            for (JsonObject doc : all) {
                for (String word : string(doc, "name").toLowerCase(Locale.ENGLISH).split("\\s+")) {
                    if (word.startsWith(q) || string(doc, "name").toLowerCase(Locale.ENGLISH).startsWith(q)) {
                        picked.add(doc);
                        break;
                    }
                }
            }
        }
        JsonArray docs = new JsonArray();
        for (JsonObject doc : picked.subList(0, Math.min(5, picked.size()))) {
            docs.add(doc);
        }
        JsonObject out = new JsonObject();
        out.add("docs", docs);
        return out;
    }

    /**
     * The older search: brands whose title matches go in "results" (as do episodes whose title matches, with their
     * brand), those whose description matches in "description".
     */
    static JsonObject oldSearch(JsonObject g, String query) {
        JsonArray results = new JsonArray(), description = new JsonArray();
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ENGLISH);
        if (!q.isEmpty()) {
            for (JsonElement e : g.getAsJsonArray("brands")) {
                JsonObject b = e.getAsJsonObject();
                if (string(b, "title").toLowerCase(Locale.ENGLISH).contains(q)) {
                    results.add(hit(b.get("id").getAsString(), "Title match"));
                } else if (string(b, "desc").toLowerCase(Locale.ENGLISH).contains(q)) {
                    description.add(hit(b.get("id").getAsString(), "Description match"));
                } else {
                    for (JsonElement e2 : b.getAsJsonArray("episodes")) {
                        JsonObject episode = e2.getAsJsonObject();
                        if (string(episode, "title").toLowerCase(Locale.ENGLISH).contains(q)) {
                            JsonObject hit = hit(episode.get("id").getAsString(), "Episode match");
                            hit.addProperty("type", "episode");
                            hit.addProperty("brand_id", b.get("id").getAsString());
                            results.add(hit);
                        }
                    }
                }
            }
        }
        JsonObject out = new JsonObject();
        out.add("results", results);
        out.add("description", description);
        return out;
    }

    /** Brands sharing a genre with the given one, as brand hits with the genre as the reason. */
    static JsonObject similar(JsonObject g, String brandId) {
        JsonArray results = new JsonArray();
        JsonObject brand = brandId == null ? null : brand(g, Integer.parseInt(brandId));
        if (brand != null) {
            for (JsonElement e : g.getAsJsonArray("brands")) {
                JsonObject other = e.getAsJsonObject();
                if (other.equals(brand)) {
                    continue;
                }
                for (JsonElement genre : other.getAsJsonArray("genres")) {
                    if (contains(brand.getAsJsonArray("genres"), genre)) {
                        results.add(hit(other.get("id").getAsString(), "Also " + genreName(g, genre.getAsInt())));
                        break;
                    }
                }
            }
        }
        JsonObject out = new JsonObject();
        out.add("results", results);
        return out;
    }

    private static JsonObject hit(String brandId, String reason) {
        JsonObject hit = new JsonObject();
        hit.addProperty("id", brandId);
        hit.addProperty("type", "brand");
        hit.addProperty("reason", reason);
        return hit;
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Upload

    /** Keeps the posted image and answers with its address in the shape the image type's response class reads. */
    private static void upload(BackendServer.Call call, String type) throws IOException {
        byte[] image = call.bytes;
        if (image.length == 0) {
            call.json(400, "{\"error\":\"no image\"}");
            return;
        }
        int id = sNextUpload.getAndIncrement();
        sUploads.put(id, image);
        String uri = "http://" + host(call) + "/upload/images/" + id + ".jpg";
        JsonArray sizes = new JsonArray();
        sizes.add(new com.google.gson.JsonPrimitive("small"));
        sizes.add(new com.google.gson.JsonPrimitive("medium"));
        JsonObject picture = new JsonObject();
        picture.addProperty("uri", uri);
        picture.add("sizes", sizes);
        JsonObject out = new JsonObject();
        if (type.equals("profile-image")) {
            out.add("profile_image", picture);
        } else if (type.equals("tvroom-image")) {
            picture.addProperty("uri_template", uri);
            out.add("tvroom_image", picture);
        } else {
            JsonObject presentation = new JsonObject();
            presentation.addProperty("class", "image");
            JsonObject ugc = new JsonObject();
            ugc.addProperty("uri", uri);
            ugc.addProperty("title", "Photo");
            ugc.add("image", picture);
            ugc.add("presentation", presentation);
            ugc.addProperty("family_friendly", true);
            ugc.addProperty("trusted_host", true);
            out.add("ugc", ugc);
        }
        call.json(200, out.toString());
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Helpers

    static JsonObject brand(JsonObject g, int id) {
        for (JsonElement e : g.getAsJsonArray("brands")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject person(JsonObject g, String id) {
        for (JsonElement e : g.getAsJsonArray("people")) {
            if (string(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject channelBy(JsonObject g, String key, String value) {
        for (JsonElement e : g.getAsJsonArray("channels")) {
            if (string(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String genreName(JsonObject g, int id) {
        for (JsonElement e : g.getAsJsonArray("genres")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return string(e.getAsJsonObject(), "name");
            }
        }
        return "";
    }

    private static boolean contains(JsonArray array, JsonElement element) {
        for (JsonElement e : array) {
            if (e.equals(element)) {
                return true;
            }
        }
        return false;
    }

    static String string(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static String host(BackendServer.Call call) {
        String host = call.header("Host");
        return host != null ? host : "127.0.0.1:" + BackendServer.PORT;
    }

    static String dateId(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    static long dateValue(String dateId) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format.parse(dateId).getTime();
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException(dateId, e);
        }
    }

    /** A plain PNG of one colour (picked from the seed), the placeholder for every guide image. */
    static byte[] png(int width, int height, int seed) throws IOException {
        width = Math.max(width, 1);
        height = Math.max(height, 1);
        int rgb = 0x404040 | (seed & 0x7f7f7f);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                raw.write(rgb >> 16 & 0xff);
                raw.write(rgb >> 8 & 0xff);
                raw.write(rgb & 0xff);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        writeInt(header, width);
        writeInt(header, height);
        header.write(new byte[] {8, 2, 0, 0, 0});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        writeInt(out, data.length);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16 & 0xff);
        out.write(v >>> 8 & 0xff);
        out.write(v & 0xff);
    }
}
