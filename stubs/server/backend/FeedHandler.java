package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The back-end stand-in's endpoints for the feed part: the news feed and its paging (from/to markers), single items,
 * replies, delete, hide and report, likes and who liked, what a share says,
 * genres, feed mentions, stickers (sets, the user's sets, sticker images), polls and votes, discover, my TV week,
 * news, buzz, zeetags and the recommendation calls. Shapes are the app's request and JSON model classes; the seed
 * content is data/feed/feed.json, and whatever is posted, liked, hidden, voted or added is kept in memory per access
 * token and answered from. What the news feed's compose posts goes to the user's wall (the social part's endpoint);
 * the news feed shows those wall posts, the user's and those of the people the user follows, among its own.
 */
final class FeedHandler implements BackendServer.Part {

    static final String BASE = "http://127.0.0.1:" + BackendServer.PORT;
    /** Items per news feed or replies page. */
    static final int PAGE = 10;

    private static final Pattern NEWS_ITEM = Pattern.compile("/connector/2/me/feed/news/content/([^/]+)");
    private static final Pattern DELETE = Pattern.compile("/connector/2/(?:me/feed/post|entity/[^/]+/content)/([^/]+)/remove");
    private static final Pattern ITEM = Pattern.compile("/connector(?:Public)?/\\d/feeds/content/([^/]+)");
    private static final Pattern ABUSE = Pattern.compile("/connector/\\d/feeds/content/([^/]+)/abuse");
    private static final Pattern HIDE = Pattern.compile("/msp/me/feed/content/([^/]+)/hide");
    private static final Pattern SENTIMENT = Pattern.compile("/mspGlobal/sentiments/1/content/([^/]+)/sentiment/([a-z]+)");
    private static final Pattern STICKER_SETS = Pattern.compile("/mspGlobal/stickers/1/tvc/[^/]+/sets");
    private static final Pattern STICKER_SET = Pattern.compile("/mspGlobal/stickers/1/me/set/([^/]+)");
    private static final Pattern VOTE = Pattern.compile("/mspGlobal/polls/2/poll/([^/]+)/me/vote");
    private static final Pattern MENTIONS = Pattern.compile("/blabber/1/[^/]+/mentions");
    private static final Pattern SHARE = Pattern.compile("/mspGlobal/external_share/([a-z_]+)/([^/]+)/user");
    /** The time zone is the device's zone id, which holds a slash ("Australia/Sydney"). */
    private static final Pattern MY_TV = Pattern.compile("/connector/2/me/mytv/2/[a-z]+/[a-z]+/([^/]+)/.*/week/[^/]+");
    private static final Pattern IMAGE = Pattern.compile("/feed/img/(.+)\\.png");
    private static final Pattern WEB = Pattern.compile("/feed/web/(.+)");

    private final Object mLock = new Object();
    private JsonObject mData;
    /** Every top-level item, newest first. */
    private final List<JsonObject> mPosts = new ArrayList<JsonObject>();
    private final Map<String, JsonObject> mAuthors = new LinkedHashMap<String, JsonObject>();
    /** Replies by parent content id, oldest first. */
    private final Map<String, List<JsonObject>> mReplies = new HashMap<String, List<JsonObject>>();
    /** Like count given by the seed, and the users that liked, by content id. */
    private final Map<String, Integer> mSeedLikes = new HashMap<String, Integer>();
    private final Map<String, Set<String>> mLikes = new HashMap<String, Set<String>>();
    private final Set<String> mHidden = new HashSet<String>();
    private final List<JsonObject> mReports = new ArrayList<JsonObject>();
    private final Map<String, Set<String>> mUserStickerSets = new HashMap<String, Set<String>>();
    private final Map<String, String> mVotes = new HashMap<String, String>();
    private final Map<String, Map<String, Integer>> mPollVotes = new HashMap<String, Map<String, Integer>>();
    private final List<String> mExclusions = new ArrayList<String>();
    private long mClock;
    private int mNextId = 1;

    @Override
    public boolean serve(BackendServer.Call call) throws IOException {
        String p = call.path;
        Matcher m;
        synchronized (mLock) {
            load();
            if (needsUser(call) && !signedIn(call)) {
                if (!mine(p)) {
                    return false;
                }
                call.json(401, "{\"error\":\"not signed in\"}");
            } else if (call.is("GET", "/connector/2/me/feed/news/content")) {
                call.json(200, page(call, visiblePosts(call), true).toString());
            } else if (call.is("GET", "/msp/myfeeds/1/me/feed/content")) {
                call.json(200, bestOf(call, visiblePosts(call)).toString());
            } else if ((m = NEWS_ITEM.matcher(p)).matches() && call.method.equals("GET")) {
                call.json(200, page(call, replies(m.group(1)), false).toString());
            } else if ((m = NEWS_ITEM.matcher(p)).matches() && call.method.equals("POST")) {
                postReply(call, m.group(1));
            } else if ((m = DELETE.matcher(p)).matches() && call.method.equals("POST") && remove(m.group(1))) {
                call.json(200, "{}");
            } else if ((m = ABUSE.matcher(p)).matches()) {
                JsonObject report = new JsonObject();
                report.addProperty("content_id", m.group(1));
                report.addProperty("token", token(call));
                mReports.add(report);
                call.json(200, "{}");
            } else if ((m = ITEM.matcher(p)).matches() && call.method.equals("GET") && find(m.group(1)) != null) {
                call.json(200, response(Collections.singletonList(find(m.group(1))), user(call), 1).toString());
            } else if ((m = HIDE.matcher(p)).matches() && call.method.equals("PUT")) {
                mHidden.add(token(call) + "|" + m.group(1));
                call.json(200, "{}");
            } else if ((m = SENTIMENT.matcher(p)).matches()) {
                sentiment(call, m.group(1), m.group(2));
            } else if (p.startsWith("/connectorPublic/2/feeds/hot/genres")) {
                JsonObject genres = new JsonObject();
                genres.add("genres", absolute(mData.get("genres")));
                call.json(200, genres.toString());
            } else if ((m = MENTIONS.matcher(p)).matches()) {
                call.json(200, mentions(call.query.get("prefix")).toString());
            } else if ((m = STICKER_SETS.matcher(p)).matches()) {
                call.json(200, stickerSets(null).toString());
            } else if (call.is("GET", "/mspGlobal/stickers/1/me/sets")) {
                call.json(200, stickerSets(token(call)).toString());
            } else if ((m = STICKER_SET.matcher(p)).matches() && !call.method.equals("GET")) {
                stickerSet(call, m.group(1));
            } else if ((m = VOTE.matcher(p)).matches() && call.method.equals("POST")) {
                vote(call, m.group(1));
            } else if ((m = SHARE.matcher(p)).matches() && call.method.equals("GET")) {
                call.json(200, share(m.group(1), m.group(2)).toString());
            } else if (call.is("GET", "/discoverFeatured/base/stream.json") || call.is("GET", "/discoverFeatured/base/draft.json")) {
                call.json(200, absolute(mData.get("discover")).toString());
            } else if ((m = MY_TV.matcher(p)).matches()) {
                call.json(200, myTvWeek().toString());
            } else if (call.is("GET", "/cwad/news")) {
                JsonObject news = new JsonObject();
                news.add("news", news(call.query.get("query")));
                call.json(200, news.toString());
            } else if (p.startsWith("/buzz/buzz/1/prevnownext")) {
                call.json(200, buzz().toString());
            } else if (call.is("GET", "/zta/zeetags")) {
                JsonObject zeetags = new JsonObject();
                zeetags.add("zeetags", zeetags(call.query.get("broadcastevent"), call.query.get("service")));
                zeetags.add("events", new JsonArray());
                call.json(200, zeetags.toString());
            } else if (call.is("POST", "/recommendations/1/me")) {
                call.json(200, "\"ok\"");
            } else if (call.is("POST", "/recommendations/1/me/exclusions")) {
                mExclusions.add(call.body);
                call.json(200, "\"ok\"");
            } else if ((m = IMAGE.matcher(p)).matches() && call.method.equals("GET")) {
                call.send(200, "image/png", EpgHandler.png(size(call.query.get("w"), 64), size(call.query.get("h"), 64), m.group(1).hashCode()));
            } else if ((m = WEB.matcher(p)).matches()) {
                call.send(200, "text/html; charset=utf-8", ("<html><body><h1>" + m.group(1) + "</h1></body></html>").getBytes("UTF-8"));
            } else {
                return false;
            }
            return true;
        }
    }

    /** What only a signed-in user may do: the user's own feeds and sets, and whatever changes something. */
    private static boolean needsUser(BackendServer.Call call) {
        // recommendations go by the anonymous id as well
        return !call.path.startsWith("/recommendations/")
                && (call.path.contains("/me/") || call.path.endsWith("/me") || !call.method.equals("GET"));
    }

    private static boolean signedIn(BackendServer.Call call) {
        String token = call.query.get("access_token");
        return token != null && !token.isEmpty() && !token.equals("null");
    }

    /** Whether a path is one of this part's (a signed-out call to another part's path is left to that part). */
    private static boolean mine(String p) {
        for (Pattern pattern : new Pattern[] {NEWS_ITEM, DELETE, ABUSE, HIDE, SENTIMENT, STICKER_SET, VOTE, MY_TV}) {
            if (pattern.matcher(p).matches()) {
                return true;
            }
        }
        return p.equals("/connector/2/me/feed/news/content") || p.equals("/msp/myfeeds/1/me/feed/content")
                || p.equals("/mspGlobal/stickers/1/me/sets");
    }

    // ---- the seed

    private void load() throws IOException {
        if (mData != null) {
            return;
        }
        mData = new JsonParser().parse(BackendServer.data("feed/feed.json")).getAsJsonObject();
        for (JsonElement a : mData.getAsJsonArray("authors")) {
            JsonObject author = absolute(a).getAsJsonObject();
            mAuthors.put(author.get("author_id").getAsString(), author);
        }
        // The seed posts are an hour apart, the first one the newest; their replies a minute apart after them.
        JsonArray posts = mData.getAsJsonArray("posts");
        long now = System.currentTimeMillis();
        mClock = now;
        JsonObject replies = mData.getAsJsonObject("replies");
        JsonObject likes = mData.getAsJsonObject("likes");
        for (int i = 0; i < posts.size(); i++) {
            JsonObject seed = posts.get(i).getAsJsonObject();
            long created = now - (i + 1) * 3600000L;
            JsonObject item = content(seed.get("author_id").getAsString(), seed.get("content").getAsString(), created, "news_feed");
            if (seed.has("ugc")) {
                item.add("ugc", ugc(absolute(seed.get("ugc")).getAsJsonObject()));
            }
            if (seed.has("poll")) {
                addPoll(item, seed.getAsJsonObject("poll"));
            }
            mPosts.add(item);
            String id = item.get("content_id").getAsString();
            if (likes.has(String.valueOf(i))) {
                mSeedLikes.put(id, likes.get(String.valueOf(i)).getAsInt());
            }
            if (replies.has(String.valueOf(i))) {
                JsonArray rs = replies.getAsJsonArray(String.valueOf(i));
                for (int r = 0; r < rs.size(); r++) {
                    JsonObject seedReply = rs.get(r).getAsJsonObject();
                    JsonObject reply = content(seedReply.get("author_id").getAsString(), seedReply.get("content").getAsString(),
                            created + (r + 1) * 60000L, "news_feed");
                    replies(id).add(reply);
                }
            }
        }
    }

    /** A feed item as FeedContent reads it. */
    private JsonObject content(String authorId, String text, long created, String type) {
        JsonObject item = new JsonObject();
        String id = "c" + (mNextId++);
        item.addProperty("content_id", id);
        item.addProperty("content_type", type);
        item.addProperty("author_id", authorId);
        item.addProperty("content", text);
        item.addProperty("created", created);
        item.addProperty("updated", created);
        item.addProperty("family_friendly", true);
        JsonObject links = new JsonObject();
        links.addProperty("web_url", BASE + "/feed/web/" + id);
        links.addProperty("internal_url", "beldetro://feeditem/" + id);
        item.add("deep_links", links);
        return item;
    }

    /** The "ugc" block of an item: one link/image attachment. */
    private static JsonObject ugc(JsonObject attachment) {
        if (!attachment.has("family_friendly")) {
            attachment.addProperty("family_friendly", true);
        }
        if (!attachment.has("uri")) {
            attachment.addProperty("uri", BASE + "/feed/web/" + Math.abs(attachment.toString().hashCode()));
        }
        JsonObject container = new JsonObject();
        JsonArray attachments = new JsonArray();
        attachments.add(attachment);
        container.add("attachments", attachments);
        return container;
    }

    private void addPoll(JsonObject item, JsonObject seed) {
        JsonObject poll = copy(seed);
        poll.addProperty("tvc", "au");
        poll.addProperty("closed", false);
        poll.addProperty("hide_results", false);
        JsonObject meta = new JsonObject();
        meta.add("poll", poll);
        item.add("meta", meta);
        JsonObject attachment = new JsonObject();
        attachment.addProperty("uri", BASE + "/feed/web/" + poll.get("poll_id").getAsString());
        attachment.addProperty("title", poll.get("question").getAsString());
        JsonObject presentation = new JsonObject();
        presentation.addProperty("class", "poll");
        attachment.add("presentation", presentation);
        item.add("ugc", ugc(attachment));
        Map<String, Integer> votes = new LinkedHashMap<String, Integer>();
        for (JsonElement a : poll.getAsJsonArray("answers")) {
            votes.put(a.getAsJsonObject().get("answer_id").getAsString(), 1);
        }
        mPollVotes.put(poll.get("poll_id").getAsString(), votes);
    }

    // ---- reading

    private static String token(BackendServer.Call call) {
        return String.valueOf(call.query.get("access_token"));
    }

    /** The signed-in user's id as the social and auth parts know it (the token itself when nobody signed in). */
    private static String user(BackendServer.Call call) {
        String id = SocialHandler.me(call);
        return id == null ? "" : id;
    }

    /**
     * The news feed of a user: the feed's own items and the wall posts of the user and of the people the user
     * follows, newest first, less what the user hid.
     */
    private List<JsonObject> visiblePosts(BackendServer.Call call) {
        String token = token(call);
        String me = user(call);
        List<JsonObject> all = new ArrayList<JsonObject>(mPosts);
        Set<String> walls = new LinkedHashSet<String>();
        walls.add(me);
        if (SocialHandler.FOLLOWING.containsKey(me)) {
            walls.addAll(SocialHandler.FOLLOWING.get(me));
        }
        for (String owner : walls) {
            List<JsonObject> wall = SocialHandler.WALL.get(owner);
            if (wall != null) {
                for (JsonObject post : new ArrayList<JsonObject>(wall)) {
                    all.add(wallPost(post));
                }
            }
        }
        Collections.sort(all, new java.util.Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get("created").getAsLong(), a.get("created").getAsLong());
            }
        });
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject post : all) {
            if (!mHidden.contains(token + "|" + post.get("content_id").getAsString())) {
                out.add(post);
            }
        }
        return out;
    }

    /** A wall post as a news feed item: times in milliseconds, and a web address so it can be shared. */
    private static JsonObject wallPost(JsonObject post) {
        JsonObject out = copy(post);
        for (String key : new String[] {"created", "updated"}) {
            if (out.has(key) && out.get(key).getAsLong() < 100000000000L) {
                out.addProperty(key, out.get(key).getAsLong() * 1000);
            }
        }
        if (!out.has("deep_links")) {
            JsonObject links = new JsonObject();
            links.addProperty("web_url", BASE + "/feed/web/" + out.get("content_id").getAsString());
            out.add("deep_links", links);
        }
        out.addProperty("content_type", "news_feed");
        return out;
    }

    private List<JsonObject> replies(String contentId) {
        List<JsonObject> list = mReplies.get(contentId);
        if (list == null) {
            list = new ArrayList<JsonObject>();
            mReplies.put(contentId, list);
        }
        return list;
    }

    /**
     * One page of a feed (newest first: "to" pages on into older items, "from" asks for newer ones) or of replies
     * (oldest first, the newest page first; "to" pages back to older replies). Markers are times; bounds are kept.
     */
    private JsonObject page(BackendServer.Call call, List<JsonObject> items, boolean newestFirst) {
        String timeKey = newestFirst ? "created" : "updated";
        Long from = number(call.query.get("from"));
        Long to = number(call.query.get("to"));
        List<JsonObject> matching = new ArrayList<JsonObject>();
        for (JsonObject item : items) {
            long t = item.get(timeKey).getAsLong();
            if ((from == null || t >= from) && (to == null || t <= to)) {
                matching.add(item);
            }
        }
        List<JsonObject> out;
        if (newestFirst) {
            out = matching.subList(0, Math.min(PAGE, matching.size()));
        } else {
            out = matching.subList(Math.max(0, matching.size() - PAGE), matching.size());
        }
        return response(out, user(call), items.size());
    }

    /**
     * The best-of feed (FeedContentBestOfResponse): pages follow the server's marker (here the offset of the next
     * page), and "from" asks for what is newer than the polling time an earlier answer gave.
     */
    private JsonObject bestOf(BackendServer.Call call, List<JsonObject> items) {
        int offset = number(call.query.get("marker")) == null ? 0 : number(call.query.get("marker")).intValue();
        Long from = number(call.query.get("from"));
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject item : items.subList(Math.min(offset, items.size()), items.size())) {
            if (out.size() < PAGE && (from == null || item.get("created").getAsLong() > from)) {
                out.add(item);
            }
        }
        JsonObject page = response(out, user(call), items.size());
        page.remove("total");
        long newest = items.isEmpty() ? 0 : items.get(0).get("created").getAsLong();
        page.addProperty("polling_timestamp", from == null ? newest : Math.max(from, newest));
        if (from == null && offset + out.size() < items.size()) {
            page.addProperty("marker", String.valueOf(offset + out.size()));
        }
        return page;
    }

    /** A FeedContentChronologicalResponse: the items as this user sees them, and their authors. */
    private JsonObject response(List<JsonObject> items, String me, int total) {
        JsonObject out = new JsonObject();
        JsonArray content = new JsonArray();
        JsonObject authors = new JsonObject();
        for (JsonObject item : items) {
            content.add(view(item, me, authors, true));
        }
        out.addProperty("total", total);
        out.add("content", content);
        out.add("authors", authors);
        return out;
    }

    private JsonObject view(JsonObject item, String me, JsonObject authors, boolean withReplies) {
        JsonObject out = copy(item);
        String id = out.get("content_id").getAsString();
        String authorId = out.get("author_id").getAsString();
        JsonObject author = author(authorId);
        if (author != null) {
            authors.add(authorId, author);
        }
        Set<String> likers = mLikes.containsKey(id) ? mLikes.get(id) : Collections.<String>emptySet();
        Integer seed = mSeedLikes.get(id);
        JsonObject like = new JsonObject();
        like.addProperty("count", (seed == null ? 0 : seed) + likers.size());
        like.addProperty("user_expressed", likers.contains(me));
        JsonObject share = new JsonObject();
        share.addProperty("count", 0);
        share.addProperty("user_expressed", false);
        JsonObject sentiments = new JsonObject();
        sentiments.add("like", like);
        sentiments.add("share", share);
        out.add("sentiments", sentiments);
        if (out.has("meta") && out.getAsJsonObject("meta").has("poll")) {
            out.getAsJsonObject("meta").add("poll", pollView(out.getAsJsonObject("meta").getAsJsonObject("poll"), me));
        }
        List<JsonObject> replies = mReplies.containsKey(id) ? mReplies.get(id) : Collections.<JsonObject>emptyList();
        out.addProperty("reply_count", replies.size());
        if (withReplies && !replies.isEmpty()) {
            // the newest two, as the inline preview under an item shows them
            JsonArray preview = new JsonArray();
            for (JsonObject reply : replies.subList(Math.max(0, replies.size() - 2), replies.size())) {
                preview.add(view(reply, me, authors, false));
            }
            out.add("replies", preview);
        }
        return out;
    }

    /** A seed author, or a user (a wall post's or a reply's author) as FeedAuthor reads one. */
    private JsonObject author(String authorId) {
        JsonObject author = mAuthors.get(authorId);
        if (author == null && !authorId.isEmpty()) {
            JsonObject profile = SocialHandler.user(authorId);
            author = new JsonObject();
            author.addProperty("author_id", authorId);
            author.addProperty("beldetro_id", authorId);
            author.addProperty("network", "beldetro");
            author.add("name", profile.has("display_name") ? profile.get("display_name") : new JsonPrimitive(authorId));
            author.addProperty("profile_image_url", profile.has("profile_pic") && !profile.get("profile_pic").isJsonNull()
                    ? profile.get("profile_pic").getAsString() : BASE + "/feed/img/" + authorId + ".png");
        }
        return author;
    }

    private JsonObject find(String contentId) {
        for (JsonObject post : mPosts) {
            if (post.get("content_id").getAsString().equals(contentId)) {
                return post;
            }
        }
        for (List<JsonObject> list : mReplies.values()) {
            for (JsonObject reply : list) {
                if (reply.get("content_id").getAsString().equals(contentId)) {
                    return reply;
                }
            }
        }
        for (List<JsonObject> wall : SocialHandler.WALL.values()) {
            for (JsonObject post : new ArrayList<JsonObject>(wall)) {
                if (post.get("content_id").getAsString().equals(contentId)) {
                    return wallPost(post);
                }
            }
        }
        // what the social part keeps (rooms' comments, replies) can be liked and shared too
        for (Map<String, List<JsonObject>> kept : java.util.Arrays.asList(SocialHandler.ROOM_CONTENT, SocialHandler.REPLIES)) {
            for (List<JsonObject> list : new ArrayList<List<JsonObject>>(kept.values())) {
                for (JsonObject item : new ArrayList<JsonObject>(list)) {
                    if (item.has("content_id") && item.get("content_id").getAsString().equals(contentId)) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    // ---- writing

    /** An item made of a TVRoomContentPostData body: its text, mentions, sticker and link. */
    private JsonObject fromPostData(BackendServer.Call call) {
        JsonObject body = call.body.isEmpty() ? new JsonObject() : new JsonParser().parse(call.body).getAsJsonObject();
        String text = body.has("content") && !body.get("content").isJsonNull() ? body.get("content").getAsString() : "";
        mClock = Math.max(mClock + 1, System.currentTimeMillis());
        JsonObject item = content(user(call), text, mClock, "news_feed");
        if (body.has("embedded_entities") && body.get("embedded_entities").isJsonArray()) {
            item.add("embedded_entities", body.get("embedded_entities"));
        }
        if (body.has("ugc") && body.get("ugc").isJsonObject()) {
            item.add("ugc", body.get("ugc"));
        }
        return item;
    }

    /** A reply with neither text nor anything embedded is refused, as the service does. */
    private static boolean isEmpty(JsonObject item) {
        return item.get("content").getAsString().trim().isEmpty() && !item.has("embedded_entities") && !item.has("ugc");
    }

    private void postReply(BackendServer.Call call, String parentId) throws IOException {
        if (find(parentId) == null) {
            call.json(404, "{\"error\":\"no such content\"}");
            return;
        }
        JsonObject reply = fromPostData(call);
        if (isEmpty(reply)) {
            call.json(400, "{\"error\":\"empty reply\"}");
            return;
        }
        replies(parentId).add(reply);
        call.json(200, response(Collections.singletonList(reply), user(call), 1).toString());
    }

    private boolean remove(String contentId) {
        for (int i = 0; i < mPosts.size(); i++) {
            if (mPosts.get(i).get("content_id").getAsString().equals(contentId)) {
                mPosts.remove(i);
                mReplies.remove(contentId);
                return true;
            }
        }
        for (List<JsonObject> list : mReplies.values()) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).get("content_id").getAsString().equals(contentId)) {
                    list.remove(i);
                    return true;
                }
            }
        }
        for (List<JsonObject> wall : SocialHandler.WALL.values()) {
            for (int i = 0; i < wall.size(); i++) {
                if (wall.get(i).get("content_id").getAsString().equals(contentId)) {
                    wall.remove(i);
                    mReplies.remove(contentId);
                    return true;
                }
            }
        }
        return false;
    }

    // ---- likes

    private void sentiment(BackendServer.Call call, String contentId, String kind) throws IOException {
        if (find(contentId) == null) {
            call.json(404, "{\"error\":\"no such content\"}");
            return;
        }
        Set<String> likers = mLikes.get(contentId);
        if (likers == null) {
            likers = new LinkedHashSet<String>();
            mLikes.put(contentId, likers);
        }
        if (kind.equals("like") && call.method.equals("PUT")) {
            likers.add(user(call));
            call.json(200, "{}");
        } else if (kind.equals("like") && call.method.equals("DELETE")) {
            likers.remove(user(call));
            call.json(200, "{}");
        } else {
            // who liked (or shared): a TvRoomsUsersResponse
            JsonArray rows = new JsonArray();
            if (kind.startsWith("like")) {
                for (String liker : likers) {
                    rows.add(copy(SocialHandler.user(liker)));
                }
            }
            JsonObject users = new JsonObject();
            users.add("rows", rows);
            JsonObject out = new JsonObject();
            out.add("users", users);
            call.json(200, out.toString());
        }
    }

    // ---- sharing

    /** What a share of something says (ShareBearResponse): its web address, and the e-mail and tweet made of it. */
    private JsonObject share(String type, String id) {
        JsonObject item = type.equals("content") ? find(id) : null;
        String webUrl = item != null && item.has("deep_links") ? item.getAsJsonObject("deep_links").get("web_url").getAsString()
                : BASE + "/feed/web/" + type + "/" + id;
        String text = item != null ? item.get("content").getAsString() : "";
        JsonObject out = new JsonObject();
        out.addProperty("id", id);
        out.addProperty("web_url", webUrl);
        JsonObject email = new JsonObject();
        email.addProperty("subject", text.isEmpty() ? "Look at this on Beldetro" : text);
        email.addProperty("plain_text_body", (text.isEmpty() ? "" : text + "\n") + webUrl);
        out.add("email", email);
        JsonObject twitter = new JsonObject();
        twitter.addProperty("tweet", (text.isEmpty() ? "" : text + " ") + webUrl);
        out.add("twitter", twitter);
        return out;
    }

    // ---- mentions

    /**
     * Feeds the end of the typed text names, as MentionsResponse reads them: the app sends the last words before the
     * cursor, and a feed matches when its name, or a word of it, starts with the longest run of those last words
     * that it can (that run is the matched text the app replaces).
     */
    private JsonObject mentions(String prefix) {
        JsonArray mentions = new JsonArray();
        String[] words = prefix == null ? new String[0] : prefix.trim().split("\\s+");
        for (JsonElement e : mData.getAsJsonArray("mention_feeds")) {
            JsonObject feed = e.getAsJsonObject();
            String name = feed.get("name").getAsString();
            for (int from = 0; from < words.length; from++) {
                StringBuilder run = new StringBuilder();
                for (int w = from; w < words.length; w++) {
                    run.append(w == from ? "" : " ").append(words[w]);
                }
                String matched = run.toString();
                if (matched.isEmpty() || !startsAWord(name.toLowerCase(), matched.toLowerCase())) {
                    continue;
                }
                JsonObject mention = new JsonObject();
                mention.add("feed", feed);
                mention.addProperty("substitution_text", name);
                JsonArray texts = new JsonArray();
                texts.add(new JsonPrimitive(matched));
                mention.add("matched_text", texts);
                mentions.add(mention);
                break;
            }
        }
        JsonObject out = new JsonObject();
        out.add("mentions", mentions);
        return out;
    }

    private static boolean startsAWord(String name, String text) {
        return name.startsWith(text) || name.contains(" " + text);
    }

    // ---- stickers

    /** The default sets (token null) or this token's sets; sticker images are served by this stand-in. */
    private JsonObject stickerSets(String token) {
        Set<String> mine = token == null ? null : mUserStickerSets.get(token);
        JsonArray sets = new JsonArray();
        for (JsonElement e : mData.getAsJsonArray("sticker_sets")) {
            JsonObject set = copy(e.getAsJsonObject());
            String id = set.get("stickerset_id").getAsString();
            boolean isDefault = set.has("default") && set.get("default").getAsBoolean();
            // a user who never changed their sets has the default ones
            if (token == null || mine == null ? !isDefault : !mine.contains(id)) {
                continue;
            }
            set.remove("default");
            set.addProperty("icon_template", BASE + "/feed/img/set-" + id + ".png?w={width}&h={height}");
            for (JsonElement s : set.getAsJsonArray("stickers")) {
                JsonObject sticker = s.getAsJsonObject();
                sticker.addProperty("image_template", BASE + "/feed/img/sticker-" + sticker.get("sticker_id").getAsString()
                        + ".png?w={width}&h={height}");
            }
            sets.add(set);
        }
        JsonObject out = new JsonObject();
        out.add("stickersets", sets);
        out.addProperty("has_more", false);
        return out;
    }

    private void stickerSet(BackendServer.Call call, String setId) throws IOException {
        boolean known = false;
        for (JsonElement e : mData.getAsJsonArray("sticker_sets")) {
            known |= e.getAsJsonObject().get("stickerset_id").getAsString().equals(setId);
        }
        if (!known) {
            call.json(404, "{\"error\":\"no such sticker set\"}");
            return;
        }
        Set<String> mine = mUserStickerSets.get(token(call));
        if (mine == null) {
            mine = new LinkedHashSet<String>();
            for (JsonElement e : stickerSets(null).getAsJsonArray("stickersets")) {
                mine.add(e.getAsJsonObject().get("stickerset_id").getAsString());
            }
            mUserStickerSets.put(token(call), mine);
        }
        if (call.method.equals("PUT")) {
            mine.add(setId);
        } else if (call.method.equals("DELETE")) {
            mine.remove(setId);
        }
        call.json(200, "{}");
    }

    // ---- polls

    private JsonObject pollById(String pollId) {
        for (JsonObject post : mPosts) {
            if (post.has("meta") && post.getAsJsonObject("meta").has("poll")) {
                JsonObject poll = post.getAsJsonObject("meta").getAsJsonObject("poll");
                if (poll.get("poll_id").getAsString().equals(pollId)) {
                    return poll;
                }
            }
        }
        return null;
    }

    /** The poll with its results: votes per answer, the share of each, and what this user voted. */
    private JsonObject pollView(JsonObject poll, String me) {
        JsonObject out = copy(poll);
        String pollId = out.get("poll_id").getAsString();
        String voted = mVotes.get(me + "|" + pollId);
        out.addProperty("voted", voted != null);
        out.add("answers", answers(pollId, out.getAsJsonArray("answers"), voted));
        return out;
    }

    private JsonArray answers(String pollId, JsonArray answers, String voted) {
        Map<String, Integer> votes = mPollVotes.get(pollId);
        int total = 0;
        for (int v : votes.values()) {
            total += v;
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : answers) {
            JsonObject answer = copy(e.getAsJsonObject());
            String id = answer.get("answer_id").getAsString();
            int count = votes.containsKey(id) ? votes.get(id) : 0;
            answer.addProperty("absolute_votes", count);
            answer.addProperty("relative_votes", total == 0 ? 0.0 : (double) count / total);
            answer.addProperty("voted", id.equals(voted));
            out.add(answer);
        }
        return out;
    }

    private void vote(BackendServer.Call call, String pollId) throws IOException {
        JsonObject poll = pollById(pollId);
        JsonObject body = call.body.isEmpty() ? new JsonObject() : new JsonParser().parse(call.body).getAsJsonObject();
        String answerId = body.has("answer_id") ? body.get("answer_id").getAsString() : null;
        Map<String, Integer> votes = poll == null ? null : mPollVotes.get(pollId);
        if (votes == null || answerId == null || !votes.containsKey(answerId)) {
            call.json(404, "{\"error\":\"no such poll or answer\"}");
            return;
        }
        if (poll.get("closed").getAsBoolean() || mVotes.containsKey(user(call) + "|" + pollId)) {
            call.json(409, "{\"error\":\"already voted\"}");
            return;
        }
        mVotes.put(user(call) + "|" + pollId, answerId);
        votes.put(answerId, votes.get(answerId) + 1);
        JsonObject out = new JsonObject();
        out.add("answers", answers(pollId, poll.getAsJsonArray("answers"), answerId));
        call.json(200, out.toString());
    }

    // ---- my TV

    /** The week as MyTvWeekData reads it: today's section with the shows the guide's seed makes plausible. */
    private JsonObject myTvWeek() {
        JsonObject out = new JsonObject();
        out.addProperty("header_style", "fixed");
        out.addProperty("version", "2");
        JsonArray sections = new JsonArray();
        String[][] shows = {{"b-harbour", "Harbour Street", "followed", "8:30", "pm"}, {"b-quiz", "Quiz Night Live", "recommended", "9:00", "pm"}};
        JsonObject today = new JsonObject();
        today.addProperty("id", "day-0");
        today.addProperty("name", "today");
        JsonArray items = new JsonArray();
        for (String[] show : shows) {
            JsonObject item = new JsonObject();
            item.addProperty("id", "mytv-" + show[0]);
            item.addProperty("title", show[1]);
            item.addProperty("image", BASE + "/feed/img/" + show[0] + ".png");
            item.addProperty("style", "small");
            JsonObject header = new JsonObject();
            header.addProperty("time_string", show[3]);
            header.addProperty("time_suffix", show[4]);
            header.addProperty("reason", show[2].equals("followed") ? "You follow this show" : "Recommended for you");
            header.addProperty("reason_id", show[2]);
            item.add("header", header);
            JsonObject programme = new JsonObject();
            programme.addProperty("brand_id", show[0]);
            programme.addProperty("title", show[1]);
            programme.addProperty("start_time", mClock + 3600000L);
            programme.addProperty("end_time", mClock + 5400000L);
            item.add("programme", programme);
            items.add(item);
        }
        today.add("items", items);
        sections.add(today);
        out.add("sections", sections);
        return out;
    }

    // ---- buzz

    /**
     * Buzz as BuzzItem reads it, for each channel's programmes before, on and after now: the count and sentiment the
     * seed gives the programme's brand (a brand the seed leaves out has none).
     */
    private JsonArray buzz() throws IOException {
        JsonObject seed = mData.getAsJsonObject("buzz");
        JsonObject g = EpgHandler.guide();
        long now = System.currentTimeMillis();
        JsonArray out = new JsonArray();
        for (JsonElement c : g.getAsJsonArray("channels")) {
            // no programme is longer than this window's halves, so it holds the ones before and after now
            List<EpgHandler.Airing> airings = EpgHandler.airings(g, c.getAsJsonObject(), now - 6 * 3600000L, now + 6 * 3600000L);
            int onNow = 0;
            while (airings.get(onNow).end <= now) {
                onNow++;
            }
            for (int i = Math.max(0, onNow - 1); i <= onNow + 1 && i < airings.size(); i++) {
                EpgHandler.Airing a = airings.get(i);
                String brand = a.brand.get("id").getAsString();
                if (seed.has(brand)) {
                    JsonObject item = copy(seed.getAsJsonObject(brand));
                    item.addProperty("broadcastevent_id", Integer.toString(a.broadcastEventId));
                    out.add(item);
                }
            }
        }
        return out;
    }

    // ---- news and zeetags

    /** The seed's news that names the query (the topic's name) in its title or text, case aside. */
    private JsonArray news(String query) {
        JsonArray out = new JsonArray();
        for (JsonElement e : mData.getAsJsonArray("news")) {
            JsonObject item = e.getAsJsonObject();
            String text = item.get("title").getAsString() + " " + item.get("content").getAsString();
            if (query != null && text.toLowerCase(Locale.ENGLISH).contains(query.toLowerCase(Locale.ENGLISH))) {
                out.add(absolute(item));
            }
        }
        return out;
    }

    /** The zeetags the seed gives the brand of the broadcast on the service (none for a brand it leaves out). */
    private JsonArray zeetags(String broadcastEventId, String serviceId) throws IOException {
        JsonObject seed = mData.getAsJsonObject("zeetags");
        for (EpgHandler.Airing a : EpgHandler.allAirings(EpgHandler.guide(), System.currentTimeMillis())) {
            String brand = a.brand.get("id").getAsString();
            if (Integer.toString(a.broadcastEventId).equals(broadcastEventId)
                    && a.channel.get("service_id").getAsString().equals(serviceId) && seed.has(brand)) {
                return absolute(seed.get(brand)).getAsJsonArray();
            }
        }
        return new JsonArray();
    }

    // ---- helpers

    /** A copy with every "img/..." value made an address of this stand-in. */
    private static JsonElement absolute(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return JsonNull.INSTANCE;
        }
        if (e.isJsonPrimitive()) {
            String s = e.getAsJsonPrimitive().isString() ? e.getAsString() : null;
            return s != null && s.startsWith("img/") ? new JsonParser().parse('"' + BASE + "/feed/" + s + '"') : e;
        }
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement c : e.getAsJsonArray()) {
                out.add(absolute(c));
            }
            return out;
        }
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
            out.add(entry.getKey(), absolute(entry.getValue()));
        }
        return out;
    }

    private static JsonObject copy(JsonObject o) {
        return new JsonParser().parse(o.toString()).getAsJsonObject();
    }

    private static Long number(String s) {
        try {
            return s == null || s.isEmpty() ? null : Long.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int size(String s, int fallback) {
        Long n = number(s);
        return n == null || n <= 0 ? fallback : (int) Math.min(n, 640);
    }
}
