package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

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
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The back-end stand-in's endpoints for the programme part: bookings (connector v2), brand and feed entities with
 * their credits, similar shows and rooms (brand service), topics and downloads (tee), starwatch, and the watching
 * and share calls of the programme page (connector v1). Brands, people and airings are the TV guide's
 * (data/epg/guide.json, through EpgHandler); links, topics and downloads are data/programme's; bookings and watching
 * are kept in memory per access token; shares go on the sharer's wall; a brand's rooms are the social part's.
 */
final class ProgrammeHandler implements BackendServer.Part {

    private static final Pattern ENTITY = Pattern.compile("/brand/(brand|feed)/au/([^/]+)(?:/(credits|similar|tv_rooms))?");
    private static final Pattern DELETE_BOOKING = Pattern.compile("/connector/2/me/booking/([^/]+)");
    private static final Pattern USER_BOOKINGS = Pattern.compile("/connector/2/user/bookings/([^/]+?)(/summary)?");
    private static final Pattern TOPIC = Pattern.compile("/tee/topics/([^/]+)(/downloads|/page)?");
    private static final Pattern WATCHED = Pattern.compile("/connector/1/me/watching/([^/]+)/([^/]+)");
    private static final Pattern TWEETS_FOR_EVENT = Pattern.compile("/starwatch/tweetsforbroadcastevent/([^/]+)");
    private static final Pattern ENTITY_CONTENT = Pattern.compile("/connector/2/entity/([^/]+)/content");

    /** Bookings by user id (or access token when it names no user), in the order they were made. */
    private final Map<String, List<JsonObject>> mBookings = new LinkedHashMap<>();
    /** Broadcast event ids the user said they watched, by access token. */
    private final Map<String, List<String>> mWatched = new LinkedHashMap<>();
    /** Posts to entities' feeds, by entity (feed) id, oldest first. */
    private final Map<String, List<JsonObject>> mEntityPosts = new LinkedHashMap<>();
    private final AtomicInteger mNextPostId = new AtomicInteger(1);
    private final AtomicInteger mNextBookingId = new AtomicInteger(7001);
    private static JsonObject sExtras;

    @Override
    public boolean serve(BackendServer.Call call) throws IOException {
        String path = call.path;
        Matcher m;
        if (path.startsWith("/connector/2/") && serveBookings(call)) {
            return true;
        }
        if ((m = ENTITY_CONTENT.matcher(path)).matches()) {
            serveEntityFeed(call, m.group(1));
            return true;
        }
        if ((m = ENTITY.matcher(path)).matches() && call.method.equals("GET")) {
            serveEntity(call, m.group(1), m.group(2), m.group(3));
            return true;
        }
        if (call.is("GET", "/tee/topics/downloads")) {
            call.json(200, downloads(call, brandOfEpisode(call.query.get("episode"))));
            return true;
        }
        if ((m = TOPIC.matcher(path)).matches() && call.method.equals("GET")) {
            serveTopic(call, m.group(1), m.group(2));
            return true;
        }
        if (call.is("GET", "/starwatch/2/nowviewing")) {
            call.json(200, nowViewing(call).toString());
            return true;
        }
        if ((m = TWEETS_FOR_EVENT.matcher(path)).matches()) {
            call.json(200, tweetsFor(call, m.group(1)).toString());
            return true;
        }
        return serveWatching(call);
    }

    // ---- bookings

    private boolean serveBookings(BackendServer.Call call) throws IOException {
        // Bookings belong to the signed-in user (as the social part tells them from the token), so that another
        // user's list can show them.
        String me = SocialHandler.me(call);
        String token = me != null ? me : String.valueOf(call.query.get("access_token"));
        Matcher m;
        if (call.is("POST", "/connector/2/me/cxabooking")) {
            JsonObject booking = parse(call.body);
            String type = string(booking, "booking_type");
            if (type == null || (!"BRAND".equals(type) && string(booking, "broadcast_event_id") == null)
                    || ("BRAND".equals(type) && string(booking, "brand_id") == null)) {
                call.json(400, "{\"error\":\"a booking needs its type and the broadcast event or brand it books\"}");
                return true;
            }
            booking.addProperty("booking_id", Integer.toString(mNextBookingId.getAndIncrement()));
            fill(booking, call);
            synchronized (mBookings) {
                bookingsOf(token).add(booking);
            }
            call.json(200, booking.toString());
            return true;
        }
        if ((m = DELETE_BOOKING.matcher(call.path)).matches() && call.method.equals("DELETE")) {
            JsonObject removed = null;
            synchronized (mBookings) {
                for (JsonObject booking : bookingsOf(token)) {
                    if (m.group(1).equals(string(booking, "booking_id"))) {
                        removed = booking;
                    }
                }
                bookingsOf(token).remove(removed);
            }
            if (removed == null) {
                call.json(404, "{\"error\":\"no such booking\"}");
            } else {
                call.json(200, removed.toString());
            }
            return true;
        }
        if (call.is("GET", "/connector/2/me/bookings/upcoming")) {
            call.json(200, upcoming(token, call).toString());
            return true;
        }
        if (call.is("GET", "/connector/2/me/bookings")) {
            call.json(200, list(token, call).toString());
            return true;
        }
        if (call.is("GET", "/connector/2/me/bookings/summary")) {
            call.json(200, summary(token).toString());
            return true;
        }
        if ((m = USER_BOOKINGS.matcher(call.path)).matches() && call.method.equals("GET")) {
            String owner = m.group(1);
            call.json(200, (m.group(2) != null ? summary(owner) : list(owner, call)).toString());
            return true;
        }
        return false;
    }

    private List<JsonObject> bookingsOf(String token) {
        List<JsonObject> bookings = mBookings.get(token);
        if (bookings == null) {
            bookings = new ArrayList<>();
            mBookings.put(token, bookings);
        }
        return bookings;
    }

    private List<JsonObject> snapshot(String token) {
        synchronized (mBookings) {
            return new ArrayList<>(bookingsOf(token));
        }
    }

    /** Every user's bookings, as they were made. */
    List<JsonObject> allBookings() {
        List<JsonObject> all = new ArrayList<>();
        synchronized (mBookings) {
            for (List<JsonObject> bookings : mBookings.values()) {
                all.addAll(bookings);
            }
        }
        return all;
    }

    /** The bookings, a brand booking with its next airing as it is now. */
    private JsonArray list(String token, BackendServer.Call call) throws IOException {
        JsonArray out = new JsonArray();
        for (JsonObject booking : snapshot(token)) {
            JsonObject b = copyOf(booking);
            fill(b, call);
            out.add(b);
        }
        return out;
    }

    private JsonObject summary(String token) {
        JsonObject summary = new JsonObject();
        summary.addProperty("booking_count", snapshot(token).size());
        return summary;
    }

    /** One booked broadcast per booking whose broadcast (a brand booking's next one) has not ended. */
    private JsonArray upcoming(String token, BackendServer.Call call) throws IOException {
        JsonArray out = new JsonArray();
        for (JsonObject booking : snapshot(token)) {
            JsonObject b = copyOf(booking);
            fill(b, call);
            JsonObject bbc = b.has("next_upcoming_broadcast_event")
                    ? b.getAsJsonObject("next_upcoming_broadcast_event")
                    : broadcast(EpgHandler.guide(), find(string(b, "broadcast_event_id")), call);
            if (bbc == null || !string(bbc, "end").isEmpty() && string(bbc, "end").compareTo(iso(System.currentTimeMillis())) <= 0) {
                continue;
            }
            bbc.addProperty("booking_id", string(b, "booking_id"));
            bbc.addProperty("booking_type", string(b, "booking_type"));
            out.add(bbc);
        }
        return out;
    }

    /**
     * Fills a booking from the guide as the service does: a single broadcast with its programme, channel and times; a
     * brand booking with the brand's title and its next airing.
     */
    private void fill(JsonObject booking, BackendServer.Call call) throws IOException {
        JsonObject g = EpgHandler.guide();
        EpgHandler.Airing airing;
        if ("BRAND".equals(string(booking, "booking_type"))) {
            JsonObject brand = brand(g, string(booking, "brand_id"));
            if (brand != null) {
                booking.addProperty("title", string(brand, "title"));
                booking.addProperty("image_template", "shows/" + string(brand, "id") + ".png");
            }
            airing = nextAiringOf(string(booking, "brand_id"));
            booking.remove("next_upcoming_broadcast_event");
            if (airing != null) {
                booking.add("next_upcoming_broadcast_event", broadcast(g, airing, call));
                booking.addProperty("service_name", string(airing.channel, "channel_name"));
            }
            return;
        }
        airing = find(string(booking, "broadcast_event_id"));
        if (airing != null) {
            booking.addProperty("title", string(airing.brand, "title"));
            booking.addProperty("brand_id", string(airing.brand, "id"));
            booking.addProperty("episode_id", string(airing.episode, "id"));
            booking.addProperty("service_id", string(airing.channel, "service_id"));
            booking.addProperty("service_name", string(airing.channel, "channel_name"));
            booking.addProperty("image_template", "shows/" + string(airing.brand, "id") + ".png");
            booking.addProperty("start_time", iso(airing.start));
            booking.addProperty("end_time", iso(airing.end));
        }
    }

    /** A booked broadcast of an airing, in Booking.BookedBroadcast's shape. */
    private static JsonObject broadcast(JsonObject g, EpgHandler.Airing airing, BackendServer.Call call) {
        if (airing == null) {
            return null;
        }
        JsonObject bbc = new JsonObject();
        bbc.addProperty("broadcastevent_id", Integer.toString(airing.broadcastEventId));
        bbc.addProperty("brand_id", string(airing.brand, "id"));
        bbc.addProperty("title", string(airing.brand, "title"));
        bbc.addProperty("etitle", string(airing.episode, "title"));
        bbc.addProperty("image", "shows/" + string(airing.brand, "id") + ".png");
        bbc.addProperty("masterbrand_id", string(airing.channel, "masterbrand_id"));
        bbc.addProperty("masterbrand_name", string(airing.channel, "channel_name"));
        bbc.addProperty("start", iso(airing.start));
        bbc.addProperty("end", iso(airing.end));
        bbc.addProperty("is_live", airing.brand.has("live") && airing.brand.get("live").getAsBoolean());
        bbc.addProperty("is_new", airing.brand.has("new") && airing.brand.get("new").getAsBoolean());
        return bbc;
    }

    private static EpgHandler.Airing find(String broadcastEventId) throws IOException {
        if (broadcastEventId != null) {
            for (EpgHandler.Airing a : EpgHandler.allAirings(EpgHandler.guide(), System.currentTimeMillis())) {
                if (Integer.toString(a.broadcastEventId).equals(broadcastEventId)) {
                    return a;
                }
            }
        }
        return null;
    }

    /** The brand's first airing that starts after now. */
    private static EpgHandler.Airing nextAiringOf(String brandId) throws IOException {
        long now = System.currentTimeMillis();
        EpgHandler.Airing next = null;
        for (EpgHandler.Airing a : EpgHandler.allAirings(EpgHandler.guide(), now)) {
            if (string(a.brand, "id").equals(brandId) && a.start > now && (next == null || a.start < next.start)) {
                next = a;
            }
        }
        return next;
    }

    // ---- an entity's feed (the posts on a show's or person's page)

    private void serveEntityFeed(BackendServer.Call call, String entityId) throws IOException {
        String me = SocialHandler.me(call);
        List<JsonObject> items = new ArrayList<>();
        if (call.method.equals("POST")) {
            JsonObject body = parse(call.body);
            String text = string(body, "content");
            boolean embeds = body.has("embedded_entities") || body.has("ugc");
            if (me == null || (text == null || text.trim().isEmpty()) && !embeds) {
                call.json(me == null ? 401 : 400, "{\"error\":\"" + (me == null ? "not signed in" : "empty post") + "\"}");
                return;
            }
            JsonObject item = new JsonObject();
            String id = "e" + mNextPostId.getAndIncrement();
            long now = System.currentTimeMillis();
            item.addProperty("content_id", id);
            item.addProperty("content_type", "news_feed");
            item.addProperty("author_id", me);
            item.addProperty("content", text == null ? "" : text);
            item.addProperty("created", now);
            item.addProperty("updated", now);
            item.addProperty("family_friendly", true);
            for (String key : new String[] {"embedded_entities", "ugc"}) {
                if (body.has(key)) {
                    item.add(key, body.get(key));
                }
            }
            JsonObject links = new JsonObject();
            links.addProperty("web_url", base(call) + "/feed/web/" + id);
            links.addProperty("internal_url", "beldetro://feeditem/" + id);
            item.add("deep_links", links);
            synchronized (mEntityPosts) {
                List<JsonObject> posts = mEntityPosts.get(entityId);
                if (posts == null) {
                    posts = new ArrayList<>();
                    mEntityPosts.put(entityId, posts);
                }
                posts.add(item);
            }
            items.add(item);
        } else {
            synchronized (mEntityPosts) {
                List<JsonObject> posts = mEntityPosts.get(entityId);
                if (posts != null) {
                    items.addAll(posts);
                }
            }
            java.util.Collections.reverse(items);
        }
        JsonObject out = new JsonObject();
        JsonArray content = new JsonArray();
        JsonObject authors = new JsonObject();
        for (JsonObject item : items) {
            JsonObject view = copyOf(item);
            JsonObject sentiments = new JsonObject();
            for (String kind : new String[] {"like", "share"}) {
                JsonObject sentiment = new JsonObject();
                sentiment.addProperty("count", 0);
                sentiment.addProperty("user_expressed", false);
                sentiments.add(kind, sentiment);
            }
            view.add("sentiments", sentiments);
            view.addProperty("reply_count", 0);
            content.add(view);
            String authorId = string(item, "author_id");
            JsonObject profile = SocialHandler.user(authorId);
            JsonObject author = new JsonObject();
            author.addProperty("author_id", authorId);
            author.addProperty("beldetro_id", authorId);
            author.addProperty("network", "beldetro");
            author.addProperty("name", profile.has("display_name") ? string(profile, "display_name") : authorId);
            author.addProperty("profile_image_url", profile.has("profile_pic") && !profile.get("profile_pic").isJsonNull()
                    ? string(profile, "profile_pic") : base(call) + "/feed/img/" + authorId + ".png");
            authors.add(authorId, author);
        }
        out.addProperty("total", items.size());
        out.add("content", content);
        out.add("authors", authors);
        call.json(200, out.toString());
    }

    // ---- watching and sharing (the programme page's watched, watching and booked buttons)

    private boolean serveWatching(BackendServer.Call call) throws IOException {
        String token = String.valueOf(call.query.get("access_token"));
        Matcher m;
        if (call.is("POST", "/connector/1/me/watching")) {
            JsonObject posted = parse(call.body);
            String beid = string(posted, "broadcastevent_id");
            if (beid == null) {
                call.json(400, "{\"error\":\"broadcastevent_id missing\"}");
                return true;
            }
            synchronized (mWatched) {
                List<String> watched = mWatched.get(token);
                if (watched == null) {
                    watched = new ArrayList<>();
                    mWatched.put(token, watched);
                }
                watched.add(beid);
            }
            call.json(200, "{}");
            return true;
        }
        if ((m = WATCHED.matcher(call.path)).matches() && call.method.equals("GET")) {
            boolean watched;
            synchronized (mWatched) {
                List<String> list = mWatched.get(token);
                watched = list != null && list.contains(m.group(1));
            }
            call.json(200, "{\"watched\":" + watched + "}");
            return true;
        }
        if (call.is("POST", "/connector/1/me/watching/share") || call.is("POST", "/connector/1/me/booking/share")) {
            JsonObject share = parse(call.body);
            if (string(share, "broadcastevent_id") == null) {
                call.json(400, "{\"error\":\"broadcastevent_id missing\"}");
                return true;
            }
            // one sent to the sharer's followers goes on the sharer's wall, which their news feeds and the sharer's own show
            String me = SocialHandler.me(call);
            if (me != null && String.valueOf(share.get("to")).contains("\"followers\"")) {
                SocialHandler.WALL.computeIfAbsent(me, k -> new ArrayList<>()).add(0, shareItem(call, me, share));
            }
            call.json(200, "{}");
            return true;
        }
        return false;
    }

    /** A share as the feed item the app shows for it: the sharer's message over a card of the broadcast shared. */
    private JsonObject shareItem(BackendServer.Call call, String me, JsonObject share) throws IOException {
        String broadcastEventId = string(share, "broadcastevent_id");
        EpgHandler.Airing airing = find(broadcastEventId);
        JsonObject target = new JsonObject();
        target.addProperty("id", broadcastEventId);
        target.addProperty("kind", "broadcast");
        JsonObject activity = new JsonObject();
        activity.addProperty("uri", "beldetro://tv/show/" + broadcastEventId);
        if (airing != null) {
            target.addProperty("title", string(airing.brand, "title"));
            target.addProperty("subtitle", string(airing.channel, "channel_name"));
            activity.addProperty("image_template", images(call) + "shows/" + string(airing.brand, "id") + ".png");
        }
        activity.add("target", target);
        JsonObject meta = new JsonObject();
        meta.add("activity", activity);
        long now = System.currentTimeMillis();
        JsonObject item = new JsonObject();
        item.addProperty("content_id", "e" + mNextPostId.getAndIncrement());
        item.addProperty("content_type", "activity");
        item.addProperty("author_id", me);
        item.addProperty("content", string(share, "message") == null ? "" : string(share, "message"));
        item.addProperty("created", now);
        item.addProperty("updated", now);
        item.addProperty("family_friendly", true);
        item.add("meta", meta);
        return item;
    }

    // ---- entities

    private void serveEntity(BackendServer.Call call, String kind, String id, String section) throws IOException {
        JsonObject g = EpgHandler.guide();
        JsonObject brand = kind.equals("brand") ? brand(g, id) : brand(g, brandOfFeed(id));
        JsonObject person = kind.equals("feed") && brand == null ? EpgHandler.person(g, id) : null;
        if (brand == null && person == null) {
            call.json(404, "{\"error\":\"no such " + kind + "\"}");
            return;
        }
        JsonObject out = new JsonObject();
        if (brand != null && "credits".equals(section)) {
            out.add("credits", credits(g, brand, call));
        } else if (brand != null && "similar".equals(section)) {
            out.add("similar", similar(g, brand, call));
        } else if (brand != null && "tv_rooms".equals(section)) {
            out.add("tv_rooms", SocialHandler.brandRooms(string(brand, "id"), SocialHandler.me(call)));
        } else if (section != null) {
            call.json(404, "{\"error\":\"a person has no " + section + "\"}");
            return;
        } else {
            out = brand != null ? brandEntity(g, brand, call) : personEntity(person, call);
        }
        call.json(200, out.toString());
    }

    /** A brand's feed is "f" and its id; a person's feed is their id. */
    private static String feedOf(JsonObject brand) {
        return "f" + string(brand, "id");
    }

    private static String brandOfFeed(String feedId) {
        return feedId.matches("f\\d+") ? feedId.substring(1) : null;
    }

    private JsonObject brandEntity(JsonObject g, JsonObject brand, BackendServer.Call call) throws IOException {
        String id = string(brand, "id");
        JsonObject out = entity(id, string(brand, "title"), string(brand, "desc"), "shows/" + id + ".png", brand, call);
        out.addProperty("runtime_minutes", brand.get("minutes").getAsInt());
        out.add("genre_ids", brand.get("genres"));
        JsonObject ids = new JsonObject();
        ids.addProperty("a", id);
        out.add("ids", ids);
        out.getAsJsonObject("feed").addProperty("id", feedOf(brand));
        JsonObject node = new JsonObject();
        node.addProperty("brand", id);
        out.getAsJsonObject("feed").getAsJsonArray("nodes").add(node);
        JsonElement onDemand = extras().getAsJsonObject("on_demand").get(id);
        if (onDemand != null) {
            // a node of its own for each service, named by its key: {"netflix": url}
            for (JsonElement offer : onDemand.getAsJsonArray()) {
                JsonObject o = new JsonObject();
                for (Map.Entry<String, JsonElement> e : offer.getAsJsonObject().entrySet()) {
                    o.addProperty(e.getKey(), base(call) + e.getValue().getAsString());
                }
                out.getAsJsonObject("feed").getAsJsonArray("nodes").add(o);
            }
        }

        out.add("links", links(id, call));
        out.add("credits", counted(credits(g, brand, call)));
        out.add("similar", counted(similar(g, brand, call)));
        JsonObject rooms = counted(new JsonArray());
        rooms.add("sample", rooms.remove("items"));
        out.add("tv_rooms", rooms);
        JsonArray seasons = new JsonArray();
        JsonObject season = new JsonObject();
        season.addProperty("number", 1);
        season.addProperty("title", "Season 1");
        season.addProperty("uuid", "season-" + id + "-1");
        JsonArray episodes = new JsonArray();
        for (JsonElement e : brand.getAsJsonArray("episodes")) {
            JsonObject episode = new JsonObject();
            episode.addProperty("title", string(e.getAsJsonObject(), "title"));
            episode.addProperty("uuid", "episode-" + string(e.getAsJsonObject(), "id"));
            JsonObject episodeIds = new JsonObject();
            episodeIds.addProperty("a", string(e.getAsJsonObject(), "id"));
            episode.add("ids", episodeIds);
            episodes.add(episode);
        }
        season.add("episodes", episodes);
        seasons.add(season);
        out.add("seasons", seasons);
        return out;
    }

    private JsonObject personEntity(JsonObject person, BackendServer.Call call) {
        String id = string(person, "id");
        JsonObject out = entity(id, string(person, "name"), string(person, "name") + ", " + string(person, "role") + ".",
                "people/" + id + "-square.png", person, call);
        out.getAsJsonObject("feed").addProperty("id", id);
        JsonObject node = new JsonObject();
        node.addProperty("tag", "celebrity");
        out.getAsJsonObject("feed").getAsJsonArray("nodes").add(node);
        return out;
    }

    private static JsonObject entity(String id, String title, String summary, String image, JsonObject from, BackendServer.Call call) {
        JsonObject out = new JsonObject();
        out.addProperty("uuid", "uuid-" + id);
        out.addProperty("title", title);
        out.addProperty("summary", summary);
        out.addProperty("image_template", images(call) + image);
        out.addProperty("followers", from.has("followers") ? from.get("followers").getAsInt() : 0);
        JsonObject feed = new JsonObject();
        feed.addProperty("name", title);
        feed.addProperty("description", summary);
        feed.addProperty("color", from.has("color") ? string(from, "color") : "#767676");
        feed.add("nodes", new JsonArray());
        JsonObject stats = new JsonObject();
        stats.addProperty("subscribed", from.has("followers") ? from.get("followers").getAsInt() : 0);
        feed.add("stats", stats);
        out.add("feed", feed);
        return out;
    }

    private static JsonObject counted(JsonArray items) {
        JsonObject out = new JsonObject();
        out.addProperty("count", items.size());
        out.add("items", items);
        return out;
    }

    /** The brand's people as the guide credits them, then the credits that have only a topic page. */
    private JsonArray credits(JsonObject g, JsonObject brand, BackendServer.Call call) throws IOException {
        JsonArray out = new JsonArray();
        String brandId = string(brand, "id");
        for (JsonElement personId : brand.getAsJsonArray("people")) {
            JsonObject person = EpgHandler.person(g, personId.getAsString());
            JsonObject credit = new JsonObject();
            credit.addProperty("id", "credit-" + personId.getAsString() + "-" + brandId);
            credit.addProperty("name", string(person, "name"));
            credit.addProperty("role", string(person, "role"));
            credit.addProperty("feed_id", personId.getAsString());
            credit.addProperty("image_template", images(call) + "people/" + personId.getAsString() + "-{aspect}.png");
            out.add(credit);
        }
        JsonElement topicCredits = extras().getAsJsonObject("topic_credits").get(brandId);
        if (topicCredits != null) {
            for (JsonElement e : topicCredits.getAsJsonArray()) {
                JsonObject credit = copyOf(e.getAsJsonObject());
                credit.addProperty("topic_url", base(call) + "/tee/topics/" + string(credit, "topic"));
                credit.remove("topic");
                out.add(credit);
            }
        }
        return out;
    }

    /** The guide's brands that share a genre with this one. */
    private static JsonArray similar(JsonObject g, JsonObject brand, BackendServer.Call call) {
        JsonArray out = new JsonArray();
        for (JsonElement hit : EpgHandler.similar(g, string(brand, "id")).getAsJsonArray("results")) {
            JsonObject other = brand(g, string(hit.getAsJsonObject(), "id"));
            JsonObject summary = new JsonObject();
            summary.addProperty("id", string(other, "id"));
            summary.addProperty("title", string(other, "title"));
            summary.addProperty("image", images(call) + "shows/" + string(other, "id") + ".png");
            summary.addProperty("type", "brand");
            out.add(summary);
        }
        return out;
    }

    // ---- topics and downloads

    private void serveTopic(BackendServer.Call call, String id, String section) throws IOException {
        JsonObject topic = null;
        for (JsonElement e : extras().getAsJsonArray("topics")) {
            if (id.equals(string(e.getAsJsonObject(), "id"))) {
                topic = e.getAsJsonObject();
            }
        }
        if (topic == null) {
            call.json(404, "{\"error\":\"no such topic\"}");
        } else if ("/downloads".equals(section)) {
            call.json(200, downloads(call, id));
        } else if ("/page".equals(section)) {
            String html = "<html><body><h1>" + string(topic, "title") + "</h1></body></html>";
            call.send(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        } else {
            JsonObject t = copyOf(topic);
            t.addProperty("url", base(call) + "/tee/topics/" + id + "/page");
            JsonObject out = new JsonObject();
            out.add("topic", t);
            call.json(200, out.toString());
        }
    }

    /** The downloads of a brand or topic that has them (the data file's list, named for it); none otherwise. */
    private String downloads(BackendServer.Call call, String owner) throws IOException {
        boolean has = false;
        for (JsonElement e : extras().getAsJsonArray("downloads")) {
            has |= e.getAsString().equals(owner);
        }
        if (!has) {
            return "{\"summary\":[],\"categories\":[]}";
        }
        JsonObject brand = brand(EpgHandler.guide(), owner);
        String title = brand != null ? string(brand, "title") : owner;
        String slug = title.toLowerCase(Locale.ENGLISH).replaceAll("[^a-z0-9]+", "");
        return BackendServer.data("programme/downloads.json").replace("{title}", title).replace("{slug}", slug)
                .replace("\"/epgImages/", "\"" + base(call) + "/epgImages/");
    }

    private static String brandOfEpisode(String episodeId) throws IOException {
        for (JsonElement b : EpgHandler.guide().getAsJsonArray("brands")) {
            for (JsonElement e : b.getAsJsonObject().getAsJsonArray("episodes")) {
                if (string(e.getAsJsonObject(), "id").equals(episodeId)) {
                    return string(b.getAsJsonObject(), "id");
                }
            }
        }
        return null;
    }

    // ---- starwatch

    /** The stars, each tweet naming the airings on now of the brands it is about. */
    private JsonObject nowViewing(BackendServer.Call call) throws IOException {
        JsonObject stars = parse(BackendServer.data("programme/starwatch.json"));
        stars.remove("_comment");
        long now = System.currentTimeMillis();
        List<EpgHandler.Airing> onNow = new ArrayList<>();
        for (EpgHandler.Airing a : EpgHandler.allAirings(EpgHandler.guide(), now)) {
            if (a.start <= now && now < a.end) {
                onNow.add(a);
            }
        }
        for (JsonElement star : stars.getAsJsonArray("stars")) {
            JsonObject user = star.getAsJsonObject().getAsJsonObject("user");
            user.addProperty("profile_image_url", base(call) + string(user, "profile_image_url"));
            for (JsonElement tweet : star.getAsJsonObject().getAsJsonArray("tweets")) {
                JsonObject t = tweet.getAsJsonObject();
                JsonArray events = new JsonArray();
                for (JsonElement brandId : t.getAsJsonArray("brands")) {
                    for (EpgHandler.Airing a : onNow) {
                        if (string(a.brand, "id").equals(brandId.getAsString())) {
                            events.add(new JsonPrimitive(Integer.toString(a.broadcastEventId)));
                        }
                    }
                }
                t.remove("brands");
                t.add("broadcastevents", events);
            }
        }
        return stars;
    }

    /** The stars' tweets about the brand of the broadcast event. */
    private JsonObject tweetsFor(BackendServer.Call call, String broadcastEventId) throws IOException {
        EpgHandler.Airing airing = find(broadcastEventId);
        JsonObject stars = parse(BackendServer.data("programme/starwatch.json"));
        JsonArray tweets = new JsonArray();
        long id = 1;
        for (JsonElement star : stars.getAsJsonArray("stars")) {
            JsonObject user = star.getAsJsonObject().getAsJsonObject("user");
            user.addProperty("profile_image_url", base(call) + string(user, "profile_image_url"));
            for (JsonElement tweet : star.getAsJsonObject().getAsJsonArray("tweets")) {
                JsonObject t = tweet.getAsJsonObject();
                boolean about = false;
                for (JsonElement brandId : t.getAsJsonArray("brands")) {
                    about |= airing != null && string(airing.brand, "id").equals(brandId.getAsString());
                }
                if (!about) {
                    continue;
                }
                JsonObject out = new JsonObject();
                out.addProperty("id", id);
                out.addProperty("id_str", Long.toString(id++));
                out.addProperty("text", string(t, "text"));
                out.addProperty("created_at", string(t, "created_at"));
                out.addProperty("retweeted", false);
                out.add("user", user);
                tweets.add(out);
            }
        }
        SimpleDateFormat twitterDate = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
        twitterDate.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject out = new JsonObject();
        out.add("tweets", tweets);
        out.addProperty("last_updated", twitterDate.format(new Date()));
        return out;
    }

    // ---- helpers

    private static synchronized JsonObject extras() throws IOException {
        if (sExtras == null) {
            sExtras = parse(BackendServer.data("programme/extras.json"));
        }
        return sExtras;
    }

    /** A brand's related links (data/programme/extras.json), their addresses this stand-in's. */
    static JsonArray links(String brandId, BackendServer.Call call) throws IOException {
        JsonArray links = new JsonArray();
        JsonElement brandLinks = extras().getAsJsonObject("links").get(brandId);
        if (brandLinks != null) {
            for (JsonElement link : brandLinks.getAsJsonArray()) {
                JsonObject l = copyOf(link.getAsJsonObject());
                l.addProperty("url", base(call) + string(l, "url"));
                links.add(l);
            }
        }
        return links;
    }

    private static JsonObject brand(JsonObject g, String id) {
        return id == null || !id.matches("\\d+") ? null : EpgHandler.brand(g, Integer.parseInt(id));
    }

    private static String iso(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    private static String base(BackendServer.Call call) {
        String host = call.header("Host");
        return "http://" + (host != null ? host : "127.0.0.1:" + BackendServer.PORT);
    }

    private static String images(BackendServer.Call call) {
        return base(call) + "/epgImages/{width}x{height}/";
    }

    private static JsonObject parse(String json) {
        JsonElement e = json == null || json.trim().isEmpty() ? null : new JsonParser().parse(json);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static JsonObject copyOf(JsonObject o) {
        return parse(o.toString());
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
