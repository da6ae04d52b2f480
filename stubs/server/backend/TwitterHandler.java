/*
 * Answers the app's Twitter calls and its own tweet services in place of the real servers. serve
 * routes requests whose Host is a Twitter name to serveTwitter and all other matched paths to fts,
 * hts, the family-mode word list or the profile picture. Each stateful branch runs under the
 * handler's lock and calls load first, which reads data/twitter/twitter.json once. After that,
 * apps, users, lists, tokens and statuses live only in memory, so posts, favourites and follows
 * are gone when the process ends.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The back-end stand-in's endpoints for the twitter part.
 * <p>
 * Stand-in for Twitter's API (not to be had): requests whose Host is api.twitter.com or twitter.com get the REST API
 * 1.1 calls the app makes (search, list and user timelines, statuses update and retweet, favourites, friendships,
 * users/show, account/verify_credentials) and OAuth 1.0a sign-in (request_token, authorize, access_token). Every
 * request must carry a valid OAuth 1.0a HMAC-SHA1 signature made with a consumer key of data/twitter/twitter.json;
 * the REST calls also need an access token it issued. Tweets posted, retweets, favourites and follows are kept in
 * memory and answered from; JSON shapes are Twitter's, as the app's entity classes read them.
 * <p>
 * The app's own tweet services: FTS (/fts/: the tweets of an episode on air, by its hashtag), HTS (/hts/: tweets from
 * an episode's first showing, replayed at the same point of a later showing) and family mode's word list
 * (/config/familymode.json). Airings come from the TV guide stand-in (EpgHandler).
 */
final class TwitterHandler implements BackendServer.Part {

    private static final Pattern RETWEET = Pattern.compile("/1\\.1/statuses/retweet/(\\d+)\\.json");
    private static final Pattern FTS = Pattern.compile("/fts/api/1/fts/([^/]+)/episode/(\\d+)");
    private static final Pattern HTS = Pattern.compile("/hts/api/1/hts/([^/]+)/(metadata|populate|poll)/(\\d+)(?:/(\\d+))?");
    private static final Pattern HASHTAG = Pattern.compile("#(\\w+)");
    private static final Pattern MENTION = Pattern.compile("@(\\w+)");
    private static final Pattern LINK = Pattern.compile("https?://\\S+");
    /** Every link counts as a t.co link of this length. */
    private static final int SHORT_URL_LENGTH = 23;
    /**
     * Twitter now allows 280 characters in a tweet for most languages, but this stub still rejects
     * anything over 140.
     */
    private static final int MAX_TWEET_LENGTH = 140;
    /** HTS: seconds between polls; also the step reveal times are rounded to. */
    private static final int HTS_POLL_WINDOW = 30;
    private static final int FTS_REFRESH_IN = 10;
    /**
     * Twitter's ids are Snowflake ids that carry the creation time in their high bits. Here ids
     * are a plain counter starting at this value, so an id says nothing about when a status was
     * made; seeded tweets get rising ids only because load sorts them by age first.
     */
    private static final long FIRST_ID = 700000000000000000L;

    private static final class User {
        long id;
        String screenName, name, description;
        final Set<Long> following = new HashSet<Long>();
    }

    private static final class Link {
        String url, expandedUrl, displayUrl;
    }

    private static final class Status {
        long id, createdAt;
        User user;
        String text, source;
        final List<Link> links = new ArrayList<Link>();
        Long inReplyToStatusId;
        Status retweeted;
        final Set<Long> favouritedBy = new HashSet<Long>();
        final Set<Long> retweetedBy = new HashSet<Long>();
    }

    private static final class Token {
        final String secret;
        final String consumerKey;
        User user;
        String callback, verifier;

        Token(String secret, String consumerKey) {
            this.secret = secret;
            this.consumerKey = consumerKey;
        }
    }

    private final SecureRandom mRandom = new SecureRandom();
    private JsonObject mData;
    private final Map<String, String> mApps = new HashMap<String, String>();
    private final Map<String, String> mAppNames = new HashMap<String, String>();
    private final Map<Long, User> mUsers = new LinkedHashMap<Long, User>();
    private final Map<String, List<String>> mLists = new HashMap<String, List<String>>();
    private final List<Status> mStatuses = new ArrayList<Status>();
    private final Map<String, Token> mRequestTokens = new HashMap<String, Token>();
    private final Map<String, Token> mAccessTokens = new HashMap<String, Token>();
    private final List<String> mProfanities = new ArrayList<String>();
    private long mNextId = FIRST_ID;
    private int mNextLink = 1;

    private static TwitterHandler sInstance;

    TwitterHandler() {
        sInstance = this;
    }

    /**
     * The Twitter account an access token of this stand-in belongs to (id, id_str, screen_name, name,
     * profile_image_url), as the app's own back end would learn it from Twitter; null for a token it never issued.
     */
    static JsonObject accountFor(String accessToken) throws IOException {
        TwitterHandler handler = sInstance;
        if (handler == null) {
            return null;
        }
        synchronized (handler) {
            handler.load();
            Token token = handler.mAccessTokens.get(accessToken);
            return token == null ? null : handler.userJson(token.user, false);
        }
    }

    @Override
    public boolean serve(BackendServer.Call call) throws IOException {
        if (isTwitterHost(call.header("Host"))) {
            if (call.path.startsWith("/oauth/") || call.path.startsWith("/1.1/")) {
                synchronized (this) {
                    load();
                    serveTwitter(call);
                }
                return true;
            }
            return false;
        }
        Matcher m;
        if ((m = FTS.matcher(call.path)).matches() && call.method.equals("GET")) {
            synchronized (this) {
                load();
                fts(call, Integer.parseInt(m.group(2)));
            }
        } else if ((m = HTS.matcher(call.path)).matches() && call.method.equals("GET")) {
            synchronized (this) {
                load();
                hts(call, m.group(2), Integer.parseInt(m.group(3)), m.group(4) == null ? 0 : Integer.parseInt(m.group(4)));
            }
        } else if (call.is("GET", "/config/familymode.json")) {
            synchronized (this) {
                load();
                JsonObject out = new JsonObject();
                JsonArray words = new JsonArray();
                for (String word : mProfanities) {
                    words.add(new JsonPrimitive(word));
                }
                out.add("profanities", words);
                call.json(200, out.toString());
            }
        } else if (call.path.startsWith("/twitter/profile_images/") && call.method.equals("GET")) {
            try (InputStream in = BackendServer.class.getResourceAsStream("/backend-data/twitter/profile.png")) {
                call.send(200, "image/png", BackendServer.readAll(in));
            }
        } else {
            return false;
        }
        return true;
    }

    static boolean isTwitterHost(String host) {
        if (host == null) {
            return false;
        }
        String name = host.toLowerCase(Locale.ENGLISH);
        int colon = name.indexOf(':');
        if (colon >= 0) {
            name = name.substring(0, colon);
        }
        return name.equals("api.twitter.com") || name.equals("twitter.com");
    }

    // ---- state

    private void load() throws IOException {
        if (mData != null) {
            return;
        }
        mData = new JsonParser().parse(BackendServer.data("twitter/twitter.json")).getAsJsonObject();
        for (JsonElement e : mData.getAsJsonArray("apps")) {
            JsonObject app = e.getAsJsonObject();
            mApps.put(app.get("consumer_key").getAsString(), app.get("consumer_secret").getAsString());
            mAppNames.put(app.get("consumer_key").getAsString(), app.get("name").getAsString());
        }
        for (JsonElement e : mData.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User user = new User();
            user.id = o.get("id").getAsLong();
            user.screenName = o.get("screen_name").getAsString();
            user.name = o.get("name").getAsString();
            user.description = o.has("description") ? o.get("description").getAsString() : "";
            mUsers.put(user.id, user);
            if (o.has("token")) {
                Token token = new Token(o.get("token_secret").getAsString(), null);
                token.user = user;
                mAccessTokens.put(o.get("token").getAsString(), token);
            }
        }
        for (JsonElement e : mData.getAsJsonArray("lists")) {
            JsonObject o = e.getAsJsonObject();
            List<String> members = new ArrayList<String>();
            for (JsonElement member : o.getAsJsonArray("members")) {
                members.add(member.getAsString());
            }
            mLists.put(o.get("id").getAsString(), members);
        }
        long now = System.currentTimeMillis();
        List<JsonObject> seeds = new ArrayList<JsonObject>();
        for (JsonElement e : mData.getAsJsonArray("tweets")) {
            seeds.add(e.getAsJsonObject());
        }
        // oldest first, so ids rise with time as Twitter's do
        seeds.sort((a, b) -> Integer.compare(b.get("minutes_ago").getAsInt(), a.get("minutes_ago").getAsInt()));
        for (JsonObject seed : seeds) {
            Status status = newStatus(userByName(seed.get("user").getAsString()), seed.get("text").getAsString(), "web");
            status.createdAt = now - seed.get("minutes_ago").getAsLong() * 60000L;
            mStatuses.add(status);
        }
        for (JsonElement e : mData.getAsJsonArray("profanities")) {
            mProfanities.add(e.getAsString());
        }
    }

    private User userByName(String screenName) {
        if (screenName == null) {
            return null;
        }
        for (User user : mUsers.values()) {
            if (user.screenName.equalsIgnoreCase(screenName)) {
                return user;
            }
        }
        return null;
    }

    /** A status by the user with the text, its links wrapped as t.co links. */
    private Status newStatus(User user, String text, String source) {
        Status status = new Status();
        status.id = mNextId++;
        status.createdAt = System.currentTimeMillis();
        status.user = user;
        status.source = source;
        StringBuffer wrapped = new StringBuffer();
        Matcher m = LINK.matcher(text);
        while (m.find()) {
            Link link = new Link();
            link.expandedUrl = m.group();
            link.url = "https://t.co/" + String.format(Locale.ENGLISH, "%010d", mNextLink++);
            String display = link.expandedUrl.replaceFirst("^https?://", "");
            link.displayUrl = display.length() > 26 ? display.substring(0, 26) + "\u2026" : display;
            status.links.add(link);
            m.appendReplacement(wrapped, Matcher.quoteReplacement(link.url));
        }
        m.appendTail(wrapped);
        status.text = wrapped.toString();
        return status;
    }

    private Status status(long id) {
        for (Status status : mStatuses) {
            if (status.id == id) {
                return status;
            }
        }
        return null;
    }

    private static int length(String text) {
        return text.codePointCount(0, text.length());
    }

    // ---- Twitter

    private void serveTwitter(BackendServer.Call call) throws IOException {
        // Twitter answers 429 with error code 88 once a rate-limit window is used up. This stub
        // never limits requests, so clients never see that error from it.
        String path = call.path;
        if (call.is("GET", "/oauth/authorize") || call.is("GET", "/oauth/authenticate")) {
            authorizePage(call, call.query.get("oauth_token"), null);
            return;
        }
        if (call.is("POST", "/oauth/authorize")) {
            authorize(call);
            return;
        }
        Map<String, String> oauth = authorization(call.header("Authorization"));
        String consumerSecret = oauth == null ? null : mApps.get(oauth.get("oauth_consumer_key"));
        if (consumerSecret == null) {
            error(call, 400, 215, "Bad Authentication data.");
            return;
        }
        if (call.is("POST", "/oauth/request_token")) {
            if (!signed(call, oauth, consumerSecret, "")) {
                error(call, 401, 32, "Could not authenticate you.");
                return;
            }
            String callback = oauth.get("oauth_callback");
            if (callback == null) {
                error(call, 401, 32, "Could not authenticate you.");
                return;
            }
            Token token = new Token(random(20), oauth.get("oauth_consumer_key"));
            token.callback = callback;
            String key = random(16);
            mRequestTokens.put(key, token);
            form(call, "oauth_token=" + enc(key) + "&oauth_token_secret=" + enc(token.secret) + "&oauth_callback_confirmed=true");
            return;
        }
        if (call.is("POST", "/oauth/access_token")) {
            Token request = mRequestTokens.get(oauth.get("oauth_token"));
            String verifier = oauth.containsKey("oauth_verifier") ? oauth.get("oauth_verifier") : call.query.get("oauth_verifier");
            if (request == null || !signed(call, oauth, consumerSecret, request.secret)) {
                error(call, 401, 32, "Could not authenticate you.");
                return;
            }
            if (request.verifier == null || !request.verifier.equals(verifier)) {
                error(call, 401, 32, "Invalid oauth_verifier parameter");
                return;
            }
            mRequestTokens.remove(oauth.get("oauth_token"));
            Token access = new Token(random(20), request.consumerKey);
            access.user = request.user;
            String key = request.user.id + "-" + random(16);
            mAccessTokens.put(key, access);
            form(call, "oauth_token=" + enc(key) + "&oauth_token_secret=" + enc(access.secret) + "&user_id=" + request.user.id
                    + "&screen_name=" + enc(request.user.screenName));
            return;
        }
        if (!path.startsWith("/1.1/")) {
            error(call, 404, 34, "Sorry, that page does not exist.");
            return;
        }
        Token token = oauth.get("oauth_token") == null ? null : mAccessTokens.get(oauth.get("oauth_token"));
        if (oauth.get("oauth_token") == null) {
            error(call, 400, 215, "Bad Authentication data.");
            return;
        }
        if (token == null) {
            error(call, 401, 89, "Invalid or expired token.");
            return;
        }
        if (!signed(call, oauth, consumerSecret, token.secret)) {
            error(call, 401, 32, "Could not authenticate you.");
            return;
        }
        User me = token.user;
        Map<String, String> params = new LinkedHashMap<String, String>(call.query);
        if (call.method.equals("POST") && isForm(call)) {
            params.putAll(call.form());
        }
        Matcher m;
        if (call.is("GET", "/1.1/account/verify_credentials.json")) {
            call.json(200, userJson(me, true).toString());
        } else if (call.is("GET", "/1.1/search/tweets.json")) {
            search(call, params);
        } else if (call.is("GET", "/1.1/lists/statuses.json")) {
            List<String> members = mLists.get(params.get("list_id"));
            if (members == null) {
                error(call, 404, 34, "Sorry, that page does not exist.");
                return;
            }
            List<Status> found = new ArrayList<Status>();
            for (Status status : mStatuses) {
                for (String member : members) {
                    if (status.user.screenName.equalsIgnoreCase(member)) {
                        found.add(status);
                    }
                }
            }
            call.json(200, timeline(found, params, 20, me).toString());
        } else if (call.is("GET", "/1.1/statuses/user_timeline.json")) {
            User user = user(params);
            if (user == null) {
                error(call, 404, 34, "Sorry, that page does not exist.");
                return;
            }
            List<Status> found = new ArrayList<Status>();
            for (Status status : mStatuses) {
                if (status.user == user) {
                    found.add(status);
                }
            }
            call.json(200, timeline(found, params, 20, me).toString());
        } else if (call.is("GET", "/1.1/users/show.json")) {
            User user = user(params);
            if (user == null) {
                error(call, 404, 50, "User not found.");
                return;
            }
            JsonObject out = userJson(user, true);
            out.addProperty("following", me.following.contains(user.id));
            call.json(200, out.toString());
        } else if (call.is("POST", "/1.1/statuses/update.json")) {
            update(call, params, me, token);
        } else if ((m = RETWEET.matcher(path)).matches() && call.method.equals("POST")) {
            Status original = status(Long.parseLong(m.group(1)));
            if (original != null && original.retweeted != null) {
                original = original.retweeted;
            }
            if (original == null) {
                error(call, 404, 144, "No status found with that ID.");
                return;
            }
            if (original.retweetedBy.contains(me.id)) {
                error(call, 403, 327, "You have already retweeted this Tweet.");
                return;
            }
            original.retweetedBy.add(me.id);
            Status retweet = newStatus(me, "RT @" + original.user.screenName + ": " + original.text, source(token));
            retweet.links.addAll(original.links);
            retweet.retweeted = original;
            mStatuses.add(retweet);
            call.json(200, statusJson(retweet, "1".equals(params.get("trim_user")) || "true".equals(params.get("trim_user")), me).toString());
        } else if (call.is("POST", "/1.1/favorites/create.json")) {
            Status status = params.get("id") == null ? null : status(Long.parseLong(params.get("id")));
            if (status == null) {
                error(call, 404, 144, "No status found with that ID.");
                return;
            }
            if (!status.favouritedBy.add(me.id)) {
                error(call, 403, 139, "You have already favorited this status.");
                return;
            }
            call.json(200, statusJson(status, false, me).toString());
        } else if (call.is("POST", "/1.1/friendships/create.json") || call.is("POST", "/1.1/friendships/destroy.json")) {
            User user = user(params);
            if (user == null) {
                error(call, 404, 108, "Cannot find specified user.");
                return;
            }
            boolean follow = path.endsWith("create.json");
            if (follow && user == me) {
                error(call, 403, 158, "You can't follow yourself.");
                return;
            }
            if (follow) {
                me.following.add(user.id);
            } else {
                me.following.remove(user.id);
            }
            JsonObject out = userJson(user, true);
            out.addProperty("following", follow);
            call.json(200, out.toString());
        } else {
            error(call, 404, 34, "Sorry, that page does not exist.");
        }
    }

    private User user(Map<String, String> params) {
        if (params.get("user_id") != null) {
            try {
                return mUsers.get(Long.parseLong(params.get("user_id")));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return userByName(params.get("screen_name"));
    }

    private String source(Token token) {
        String name = token.consumerKey == null ? null : mAppNames.get(token.consumerKey);
        return name == null ? "web" : "<a href=\"https://twitter.com\" rel=\"nofollow\">" + name + "</a>";
    }

    /** statuses/update: the status is required, at most 140 characters (links count as t.co links), not a repeat. */
    private void update(BackendServer.Call call, Map<String, String> params, User me, Token token) throws IOException {
        String text = params.get("status");
        if (text == null || text.trim().isEmpty()) {
            error(call, 403, 170, "Missing required parameter: status.");
            return;
        }
        Matcher links = LINK.matcher(text);
        int length = length(text);
        while (links.find()) {
            length += SHORT_URL_LENGTH - length(links.group());
        }
        if (length > MAX_TWEET_LENGTH) {
            error(call, 403, 186, "Status is over 140 characters.");
            return;
        }
        for (int i = mStatuses.size() - 1; i >= 0; i--) {
            Status previous = mStatuses.get(i);
            if (previous.user == me && previous.retweeted == null) {
                if (previous.text.equals(newTextOf(text, previous))) {
                    error(call, 403, 187, "Status is a duplicate.");
                    return;
                }
                break;
            }
        }
        Status status = newStatus(me, text, source(token));
        if (params.get("in_reply_to_status_id") != null) {
            try {
                Status repliedTo = status(Long.parseLong(params.get("in_reply_to_status_id")));
                status.inReplyToStatusId = repliedTo == null ? null : repliedTo.id;
            } catch (NumberFormatException e) {
                status.inReplyToStatusId = null;
            }
        }
        mStatuses.add(status);
        boolean trim = "1".equals(params.get("trim_user")) || "true".equals(params.get("trim_user"));
        call.json(200, statusJson(status, trim, me).toString());
    }

    /** The text as it would be stored, with the links the previous status had in the same places, for comparison. */
    private static String newTextOf(String text, Status previous) {
        Matcher m = LINK.matcher(text);
        StringBuffer out = new StringBuffer();
        int i = 0;
        while (m.find()) {
            String replacement = i < previous.links.size() && previous.links.get(i).expandedUrl.equals(m.group())
                    ? previous.links.get(i).url : m.group();
            m.appendReplacement(out, Matcher.quoteReplacement(replacement));
            i++;
        }
        m.appendTail(out);
        return out.toString();
    }

    /**
     * search/tweets: q holds terms that must all match (a word, a "quoted phrase", a #hashtag or an @mention, each
     * case-insensitive), alternatives joined by OR. Newest first, after since_id, at most count (default 15).
     */
    private void search(BackendServer.Call call, Map<String, String> params) throws IOException {
        String q = params.get("q");
        if (q == null || q.trim().isEmpty()) {
            error(call, 400, 25, "Query parameters are missing.");
            return;
        }
        List<List<String>> alternatives = new ArrayList<List<String>>();
        List<String> terms = new ArrayList<String>();
        // This parser knows only words, quoted phrases, #hashtags, @mentions and OR. Other
        // operators Twitter's search accepts, such as from:name or a leading minus, are treated as
        // plain words here, so they must appear literally in the text to match.
        Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(q);
        while (m.find()) {
            if (m.group(2) != null && m.group(2).equals("OR")) {
                alternatives.add(terms);
                terms = new ArrayList<String>();
            } else {
                terms.add(m.group(1) != null ? m.group(1) : m.group(2));
            }
        }
        alternatives.add(terms);
        List<Status> found = new ArrayList<Status>();
        for (Status status : mStatuses) {
            for (List<String> alternative : alternatives) {
                if (!alternative.isEmpty() && matchesAll(status, alternative)) {
                    found.add(status);
                    break;
                }
            }
        }
        // timeline caps count at 200. Twitter's standard search allows at most 100 per request, so
        // this stub can return more results than Twitter would.
        JsonArray statuses = timeline(found, params, 15, null);
        long sinceId = parseLong(params.get("since_id"), 0);
        long maxId = sinceId;
        for (JsonElement e : statuses) {
            maxId = Math.max(maxId, e.getAsJsonObject().get("id").getAsLong());
        }
        JsonObject metadata = new JsonObject();
        metadata.addProperty("max_id", maxId);
        metadata.addProperty("max_id_str", Long.toString(maxId));
        metadata.addProperty("since_id", sinceId);
        metadata.addProperty("since_id_str", Long.toString(sinceId));
        metadata.addProperty("query", enc(q));
        metadata.addProperty("count", statuses.size());
        metadata.addProperty("refresh_url", "?since_id=" + maxId + "&q=" + enc(q) + "&include_entities=1");
        JsonObject out = new JsonObject();
        out.add("statuses", statuses);
        out.add("search_metadata", metadata);
        call.json(200, out.toString());
    }

    private static boolean matchesAll(Status status, List<String> terms) {
        String text = status.text.toLowerCase(Locale.ENGLISH);
        for (String term : terms) {
            String t = term.toLowerCase(Locale.ENGLISH);
            boolean match;
            if (t.startsWith("#") && t.length() > 1) {
                match = hashtags(status.text).stream().anyMatch(h -> h.equalsIgnoreCase(term.substring(1)));
            } else if (t.startsWith("@") && t.length() > 1) {
                match = status.user.screenName.equalsIgnoreCase(term.substring(1))
                        || mentions(status.text).stream().anyMatch(u -> u.equalsIgnoreCase(term.substring(1)));
            } else {
                match = t.contains(" ") ? text.contains(t) : Pattern.compile("(?<!\\w)" + Pattern.quote(t) + "(?!\\w)").matcher(text).find();
            }
            if (!match) {
                return false;
            }
        }
        return true;
    }

    private static List<String> hashtags(String text) {
        List<String> out = new ArrayList<String>();
        Matcher m = HASHTAG.matcher(text);
        while (m.find()) {
            out.add(m.group(1));
        }
        return out;
    }

    private static List<String> mentions(String text) {
        List<String> out = new ArrayList<String>();
        Matcher m = MENTION.matcher(text);
        while (m.find()) {
            out.add(m.group(1));
        }
        return out;
    }

    /** Statuses newest first, after since_id and up to max_id, at most count. */
    private JsonArray timeline(List<Status> statuses, Map<String, String> params, int defaultCount, User me) {
        long sinceId = parseLong(params.get("since_id"), 0);
        long maxId = parseLong(params.get("max_id"), Long.MAX_VALUE);
        int count = (int) Math.max(1, Math.min(200, parseLong(params.get("count"), defaultCount)));
        boolean trim = "1".equals(params.get("trim_user")) || "true".equals(params.get("trim_user"));
        JsonArray out = new JsonArray();
        List<Status> sorted = new ArrayList<Status>(statuses);
        sorted.sort((a, b) -> Long.compare(b.id, a.id));
        for (Status status : sorted) {
            if (status.id > sinceId && status.id <= maxId && out.size() < count) {
                out.add(statusJson(status, trim, me));
            }
        }
        return out;
    }

    private static long parseLong(String value, long otherwise) {
        try {
            return value == null ? otherwise : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    // ---- JSON in Twitter's shapes

    private JsonObject userJson(User user, boolean full) {
        JsonObject out = new JsonObject();
        out.addProperty("id", user.id);
        out.addProperty("id_str", Long.toString(user.id));
        if (full) {
            out.addProperty("name", user.name);
            out.addProperty("screen_name", user.screenName);
            out.addProperty("description", user.description);
            // Every user's image URL points at this local server, and serve answers any path under
            // it with the same picture. Twitter instead serves each user's own image.
            out.addProperty("profile_image_url", "http://127.0.0.1:" + BackendServer.PORT + "/twitter/profile_images/" + user.screenName + "_normal.png");
            out.addProperty("followers_count", followers(user));
            out.addProperty("friends_count", user.following.size());
            // This is always false here. Twitter reports true for accounts whose tweets are
            // protected.
            out.addProperty("protected", false);
        }
        return out;
    }

    private int followers(User user) {
        int n = 0;
        for (User other : mUsers.values()) {
            if (other.following.contains(user.id)) {
                n++;
            }
        }
        return n;
    }

    private JsonObject statusJson(Status status, boolean trimUser, User me) {
        JsonObject out = new JsonObject();
        out.addProperty("created_at", twitterDate(status.createdAt));
        out.addProperty("id", status.id);
        out.addProperty("id_str", Long.toString(status.id));
        out.addProperty("text", escape(status.text));
        out.addProperty("source", status.source);
        out.addProperty("truncated", false);
        if (status.inReplyToStatusId != null) {
            Status repliedTo = status(status.inReplyToStatusId);
            out.addProperty("in_reply_to_status_id", status.inReplyToStatusId);
            out.addProperty("in_reply_to_status_id_str", Long.toString(status.inReplyToStatusId));
            if (repliedTo != null) {
                out.addProperty("in_reply_to_user_id", repliedTo.user.id);
                out.addProperty("in_reply_to_screen_name", repliedTo.user.screenName);
            }
        }
        out.add("user", userJson(status.user, !trimUser));
        out.add("entities", entities(status));
        Status counted = status.retweeted != null ? status.retweeted : status;
        out.addProperty("retweet_count", counted.retweetedBy.size());
        out.addProperty("favorite_count", counted.favouritedBy.size());
        out.addProperty("favorited", me != null && counted.favouritedBy.contains(me.id));
        out.addProperty("retweeted", me != null && counted.retweetedBy.contains(me.id));
        // This is always "en" here. Twitter sets the language it detects in the text, or "und"
        // when it cannot tell.
        out.addProperty("lang", "en");
        if (status.retweeted != null) {
            out.add("retweeted_status", statusJson(status.retweeted, false, me));
        }
        return out;
    }

    /** Hashtags, mentions and links with their [start, end) code point indices in the text. */
    private JsonObject entities(Status status) {
        JsonArray hashtags = new JsonArray();
        Matcher m = HASHTAG.matcher(status.text);
        while (m.find()) {
            JsonObject hashtag = new JsonObject();
            hashtag.addProperty("text", m.group(1));
            hashtag.add("indices", indices(status.text, m.start(), m.end()));
            hashtags.add(hashtag);
        }
        JsonArray mentions = new JsonArray();
        m = MENTION.matcher(status.text);
        while (m.find()) {
            User user = userByName(m.group(1));
            JsonObject mention = new JsonObject();
            mention.addProperty("screen_name", user != null ? user.screenName : m.group(1));
            if (user != null) {
                mention.addProperty("name", user.name);
                mention.addProperty("id", user.id);
                mention.addProperty("id_str", Long.toString(user.id));
            }
            mention.add("indices", indices(status.text, m.start(), m.end()));
            mentions.add(mention);
        }
        JsonArray urls = new JsonArray();
        for (Link link : status.links) {
            int start = status.text.indexOf(link.url);
            if (start < 0) {
                continue;
            }
            JsonObject url = new JsonObject();
            url.addProperty("url", link.url);
            url.addProperty("expanded_url", link.expandedUrl);
            url.addProperty("display_url", link.displayUrl);
            url.add("indices", indices(status.text, start, start + link.url.length()));
            urls.add(url);
        }
        JsonObject out = new JsonObject();
        out.add("hashtags", hashtags);
        out.add("user_mentions", mentions);
        out.add("urls", urls);
        // This is always empty here. Twitter lists each $cashtag in the text under symbols.
        out.add("symbols", new JsonArray());
        return out;
    }

    private static JsonArray indices(String text, int start, int end) {
        JsonArray out = new JsonArray();
        out.add(new JsonPrimitive(text.codePointCount(0, start)));
        out.add(new JsonPrimitive(text.codePointCount(0, end)));
        return out;
    }

    /** Twitter sends text with &amp;, &lt; and &gt; escaped. */
    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String twitterDate(long time) {
        SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    private static String isoDate(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    private static void error(BackendServer.Call call, int status, int code, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(error);
        JsonObject out = new JsonObject();
        out.add("errors", errors);
        call.json(status, out.toString());
    }

    // ---- OAuth 1.0a

    private static void form(BackendServer.Call call, String body) throws IOException {
        call.send(200, "application/x-www-form-urlencoded", body.getBytes(StandardCharsets.UTF_8));
    }

    private String random(int bytes) {
        byte[] b = new byte[bytes];
        mRandom.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    /** The parameters of an "OAuth k=\"v\", ..." header, decoded; null when there is none. */
    static Map<String, String> authorization(String header) {
        if (header == null || !header.regionMatches(true, 0, "OAuth ", 0, 6)) {
            return null;
        }
        Map<String, String> out = new LinkedHashMap<String, String>();
        Matcher m = Pattern.compile("([\\w.-]+)=\"([^\"]*)\"").matcher(header.substring(6));
        while (m.find()) {
            out.put(m.group(1), BackendServer.decode(m.group(2)));
        }
        return out;
    }

    private static boolean isForm(BackendServer.Call call) {
        String type = call.header("Content-Type");
        return type != null && type.toLowerCase(Locale.ENGLISH).startsWith("application/x-www-form-urlencoded");
    }

    /** Checks the request's HMAC-SHA1 signature (RFC 5849 3.4) with the consumer and token secrets. */
    private static boolean signed(BackendServer.Call call, Map<String, String> oauth, String consumerSecret, String tokenSecret) {
        // Twitter also rejects a request whose oauth_timestamp is too far from its own clock
        // (error code 135) and checks oauth_nonce. This stub checks neither, so only the signature
        // itself decides.
        if (!"HMAC-SHA1".equals(oauth.get("oauth_signature_method")) || oauth.get("oauth_signature") == null) {
            return false;
        }
        TreeMap<String, String> params = new TreeMap<String, String>();
        for (Map.Entry<String, String> e : oauth.entrySet()) {
            if (!e.getKey().equals("oauth_signature") && !e.getKey().equals("realm")) {
                params.put(enc(e.getKey()), enc(e.getValue()));
            }
        }
        for (Map.Entry<String, String> e : call.query.entrySet()) {
            params.put(enc(e.getKey()), enc(e.getValue()));
        }
        if (isForm(call)) {
            for (Map.Entry<String, String> e : call.form().entrySet()) {
                params.put(enc(e.getKey()), enc(e.getValue()));
            }
        }
        StringBuilder normalized = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (normalized.length() > 0) {
                normalized.append('&');
            }
            normalized.append(e.getKey()).append('=').append(e.getValue());
        }
        String host = call.header("Host").toLowerCase(Locale.ENGLISH);
        if (host.endsWith(":443")) {
            host = host.substring(0, host.length() - 4);
        }
        String base = call.method.toUpperCase(Locale.ENGLISH) + "&" + enc("https://" + host + call.path) + "&" + enc(normalized.toString());
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((enc(consumerSecret) + "&" + enc(tokenSecret)).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String expected = Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
            return expected.equals(oauth.get("oauth_signature"));
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    /** RFC 3986 percent-encoding, as OAuth signs it. */
    static String enc(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        for (byte b : value.getBytes(StandardCharsets.UTF_8)) {
            char c = (char) (b & 0xff);
            if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '-' || c == '.' || c == '_' || c == '~') {
                out.append(c);
            } else {
                out.append('%').append(String.format(Locale.ENGLISH, "%02X", b & 0xff));
            }
        }
        return out.toString();
    }

    /** The sign-in page a request token opens: the app's name, a screen name to sign in as, allow or cancel. */
    private void authorizePage(BackendServer.Call call, String requestToken, String problem) throws IOException {
        Token token = requestToken == null ? null : mRequestTokens.get(requestToken);
        if (token == null) {
            call.send(401, "text/html; charset=utf-8",
                    "<html><body><p>This page is no longer valid. Go back to the app and try again.</p></body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String app = mAppNames.get(token.consumerKey);
        // Twitter's sign-in page asks for a password as well as the username. This page takes only
        // a screen name, and any known screen name is accepted.
        String page = "<html><head><title>Twitter / Authorize an application</title></head><body>"
                + "<h2>Authorize " + html(app) + " to use your account?</h2>"
                + (problem == null ? "" : "<p>" + html(problem) + "</p>")
                + "<form method=\"post\" action=\"/oauth/authorize\">"
                + "<input type=\"hidden\" name=\"oauth_token\" value=\"" + html(requestToken) + "\">"
                + "<label>Username <input type=\"text\" name=\"screen_name\"></label>"
                + "<input type=\"submit\" name=\"allow\" value=\"Authorize app\">"
                + "<input type=\"submit\" name=\"cancel\" value=\"Cancel\">"
                + "</form></body></html>";
        call.send(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String html(String text) {
        return text == null ? "" : escape(text).replace("\"", "&quot;");
    }

    /** The sign-in form: allowed, the browser goes to the app's callback with the verifier; cancelled, with denied. */
    private void authorize(BackendServer.Call call) throws IOException {
        Map<String, String> form = call.form();
        String key = form.get("oauth_token");
        Token token = key == null ? null : mRequestTokens.get(key);
        if (token == null || form.containsKey("cancel")) {
            if (token != null) {
                mRequestTokens.remove(key);
                redirect(call, token.callback, "denied=" + enc(key));
            } else {
                authorizePage(call, null, null);
            }
            return;
        }
        User user = userByName(form.get("screen_name"));
        if (user == null) {
            authorizePage(call, key, "That username is not known.");
            return;
        }
        token.user = user;
        token.verifier = random(16);
        redirect(call, token.callback, "oauth_token=" + enc(key) + "&oauth_verifier=" + enc(token.verifier));
    }

    /**
     * Sends the browser on to the app's callback URL: the page refreshes to it at once (a WebView hands that
     * navigation to its client) and links to it.
     */
    private static void redirect(BackendServer.Call call, String callback, String query) throws IOException {
        String location = html(callback + (callback.contains("?") ? "&" : "?") + query);
        String page = "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + location + "\"></head>"
                + "<body><p><a id=\"callback\" href=\"" + location + "\">Return to the app</a></p></body></html>";
        call.send(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    // ---- FTS and HTS

    /** The current or next airing of the episode, and its first airing in the guide. */
    private static EpgHandler.Airing[] airings(int episodeId, long now) throws IOException {
        EpgHandler.Airing current = null;
        EpgHandler.Airing first = null;
        for (EpgHandler.Airing a : EpgHandler.allAirings(EpgHandler.guide(), now)) {
            if (a.episode.get("id").getAsInt() != episodeId) {
                continue;
            }
            if (first == null || a.start < first.start) {
                first = a;
            }
            if (a.end > now && (current == null || a.start < current.start)) {
                current = a;
            }
        }
        return new EpgHandler.Airing[] {current, first};
    }

    /** The hashtag the guide gives a brand's searches. */
    private static String hashtag(JsonObject brand) {
        return brand.get("title").getAsString().replaceAll("[^A-Za-z0-9]", "");
    }

    private boolean profane(String text) {
        for (String word : mProfanities) {
            if (Pattern.compile("\\b" + Pattern.quote(word), Pattern.CASE_INSENSITIVE).matcher(text).find()) {
                return true;
            }
        }
        return false;
    }

    /**
     * FTS: for the episode's airing on now or next, the tweets with its hashtag (no retweets) after since_id, with
     * the URL to poll next and how far into the airing the service is; for an episode the guide doesn't air, not
     * searching yet.
     */
    private void fts(BackendServer.Call call, int episodeId) throws IOException {
        long now = System.currentTimeMillis();
        EpgHandler.Airing airing = airings(episodeId, now)[0];
        JsonObject out = new JsonObject();
        if (airing == null) {
            out.addProperty("not_searching_yet", true);
            out.add("results", new JsonArray());
            call.json(200, out.toString());
            return;
        }
        String tag = hashtag(airing.brand);
        long sinceId = parseLong(call.query.get("since_id"), 0);
        long maxId = sinceId;
        JsonArray results = new JsonArray();
        List<Status> sorted = new ArrayList<Status>(mStatuses);
        sorted.sort((a, b) -> Long.compare(b.id, a.id));
        for (Status status : sorted) {
            if (status.retweeted == null && status.id > sinceId && results.size() < 50
                    && hashtags(status.text).stream().anyMatch(h -> h.equalsIgnoreCase(tag))) {
                JsonObject result = new JsonObject();
                result.addProperty("reveal_time", Math.max(0, (status.createdAt - airing.start) / 1000));
                result.add("tweet", statusJson(status, false, null));
                result.addProperty("family_friendly", !profane(status.text));
                results.add(result);
                maxId = Math.max(maxId, status.id);
            }
        }
        out.addProperty("not_searching_yet", false);
        out.addProperty("refresh_url", "http://127.0.0.1:" + BackendServer.PORT + call.path + "?since_id=" + maxId);
        out.addProperty("refresh_in", FTS_REFRESH_IN);
        out.addProperty("count", results.size());
        out.addProperty("period", FTS_REFRESH_IN);
        out.addProperty("reveal_time", Math.max(0, (now - airing.start) / 1000));
        out.add("results", results);
        call.json(200, out.toString());
    }

    /**
     * HTS: metadata tells when the episode was first shown (HTS is offered for a later showing); populate gives the
     * first showing's tweets up to a point (seconds into it), poll those of the last poll window up to it.
     */
    private void hts(BackendServer.Call call, String kind, int episodeId, int revealTime) throws IOException {
        long now = System.currentTimeMillis();
        EpgHandler.Airing[] airings = airings(episodeId, now);
        EpgHandler.Airing current = airings[0];
        EpgHandler.Airing first = airings[1];
        if (first == null) {
            error(call, 404, 34, "Sorry, that page does not exist.");
            return;
        }
        JsonObject metadata = new JsonObject();
        metadata.addProperty("reveal_time", current == null ? 0 : Math.max(0, (now - current.start) / 1000));
        metadata.addProperty("poll_refresh_window", HTS_POLL_WINDOW);
        metadata.addProperty("prepopulate_refresh_window", 10 * HTS_POLL_WINDOW);
        metadata.addProperty("request_offset", 0);
        JsonArray tweets = new JsonArray();
        List<JsonObject> replays = new ArrayList<JsonObject>();
        for (JsonElement e : mData.getAsJsonArray("replays")) {
            JsonObject replay = e.getAsJsonObject();
            if (replay.get("brand").getAsInt() == first.brand.get("id").getAsInt()) {
                replays.add(replay);
            }
        }
        replays.sort((a, b) -> Integer.compare(b.get("offset").getAsInt(), a.get("offset").getAsInt()));
        int from = kind.equals("poll") ? revealTime - HTS_POLL_WINDOW : Integer.MIN_VALUE;
        for (JsonObject replay : replays) {
            int offset = replay.get("offset").getAsInt();
            if (!kind.equals("metadata") && offset > from && offset <= revealTime) {
                User user = userByName(replay.get("user").getAsString());
                Status status = new Status();
                // the same tweet has the same id on every request
                status.id = FIRST_ID / 2 + episodeId * 10000L + offset;
                status.createdAt = first.start + offset * 1000L;
                status.user = user;
                status.text = replay.get("text").getAsString();
                status.source = "web";
                JsonObject smesh = new JsonObject();
                smesh.addProperty("reveal_time", offset);
                smesh.addProperty("family_friendly", !profane(status.text));
                JsonObject tweet = new JsonObject();
                tweet.add("tweet", statusJson(status, false, null));
                tweet.add("smesh", smesh);
                tweets.add(tweet);
            }
        }
        metadata.addProperty("tweet_count", kind.equals("metadata") ? replays.size() : tweets.size());
        JsonObject out = new JsonObject();
        out.addProperty("status", 200);
        out.add("metadata", metadata);
        JsonObject broadcast = new JsonObject();
        broadcast.addProperty("id", current != null ? current.broadcastEventId : first.broadcastEventId);
        JsonObject firstShowing = new JsonObject();
        firstShowing.addProperty("start_time", isoDate(first.start));
        firstShowing.addProperty("end_time", isoDate(first.end));
        broadcast.add("first_showing", firstShowing);
        if (current != null) {
            JsonObject lastShowing = new JsonObject();
            lastShowing.addProperty("start_time", isoDate(current.start));
            lastShowing.addProperty("end_time", isoDate(current.end));
            broadcast.add("last_showing", lastShowing);
        }
        out.add("broadcastevent", broadcast);
        out.add("tweets", tweets);
        call.json(200, out.toString());
    }
}
