/*
 * Answers HTTP calls in memory for a sign-in back end and for the outside services it relies on.
 * serve routes each call by its Host header or path to the gateway, connector-user, Graph API or
 * Sky handlers, all under one lock on the class. Each signup or login puts a fresh token in
 * SESSIONS that maps to an account id in ACCOUNTS. Later gateway and connector calls find their
 * account through the access_token query parameter. Facebook and Google identities exist only
 * after addFacebookUser or addGoogleUser, keyed by the token or code those return. Failures answer
 * with JSON naming a problem type and a title.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * The back-end stand-in's endpoints for the auth part:
 * <ul>
 * <li>the gateway (zgatewayBase): entry, available, signup, login (e-mail or username and password, Facebook
 * token, Google server code, Twitter token and secret), reset/request, update, connect, disconnect, refresh,
 * logout, delete;</li>
 * <li>the connector's signed-in user (connectorBase/1/me) and its settings (me/settings);</li>
 * <li>the outside services sign-in goes through, reached by their host names (or, for Facebook's Graph API, the
 * path prefix /facebook-graph/): the Graph API's me, user, feed, app requests, friends and picture, and Sky's
 * sign-in.</li>
 * </ul>
 * Accounts, sessions and what is posted are kept in memory. Facebook, Google and Sky know only the users a test
 * or the start adds through addFacebookUser, addGoogleUser and addSkyUser; nobody else can sign in through them.
 */
public final class AuthHandler implements BackendServer.Part {

    private static final String GRAPH_HOST = "graph.facebook.com";
    private static final String GRAPH_PREFIX = "/facebook-graph/";
    private static final String SKY_HOST = "cs.bskyb.com";
    private static final String SKY_LOGIN_PATH = "/central-service/profile/ios/skyplus_ios/userdetails";
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");

    /** How an account was first made: it decides the hint a clashing e-mail address gets. */
    private enum Origin { EMAIL, FACEBOOK, GOOGLE, TWITTER }

    private static final class Account {
        String id;
        String username;
        String email;
        String displayName;
        String password;
        String dateOfBirth;
        String description;
        String profilePicture;
        String coverImage;
        Origin origin;
        boolean beldetroAccount;
        boolean verified;
        String tvc;
        String facebookId;
        String googleId;
        String twitterToken;
        String twitterSecret;
        JsonObject settings;
    }

    private static final class NetworkUser {
        final String id;
        final String name;
        final String email;
        final String birthday;

        NetworkUser(String id, String name, String email, String birthday) {
            this.id = id;
            this.name = name;
            this.email = email;
            this.birthday = birthday;
        }
    }

    private static final Map<String, Account> ACCOUNTS = new LinkedHashMap<String, Account>();
    private static final Map<String, String> SESSIONS = new LinkedHashMap<String, String>();
    private static final Map<String, NetworkUser> FACEBOOK_TOKENS = new LinkedHashMap<String, NetworkUser>();
    private static final Map<String, NetworkUser> GOOGLE_CODES = new LinkedHashMap<String, NetworkUser>();
    private static final Map<String, String> SKY_USERS = new LinkedHashMap<String, String>();
    private static final List<String> RESETS_SENT = new ArrayList<String>();
    private static final List<JsonObject> FACEBOOK_POSTS = new ArrayList<JsonObject>();
    private static int sNextId = 1001;

    /** Adds a Facebook user (Graph API test user); returns the access token Facebook would give at sign-in. */
    public static synchronized String addFacebookUser(String name, String email, String birthday) {
        String id = "fb" + (sNextId++);
        // Nothing ever removes an entry from FACEBOOK_TOKENS, so a token here never expires,
        // whereas Facebook's user access tokens do expire.
        String token = "fbtoken-" + UUID.randomUUID();
        FACEBOOK_TOKENS.put(token, new NetworkUser(id, name, email, birthday));
        return token;
    }

    /** Adds a Google user; returns the one-time server code Google gives the app for that user. */
    public static synchronized String addGoogleUser(String name, String email) {
        String id = "g" + (sNextId++);
        String code = "gcode-" + UUID.randomUUID();
        // The code stays in GOOGLE_CODES, so signup, login and connect accept it any number of
        // times, while Google lets a server auth code be exchanged only once.
        GOOGLE_CODES.put(code, new NetworkUser(id, name, email, null));
        return code;
    }

    /** Adds a Sky iD that Sky's sign-in accepts. */
    public static synchronized void addSkyUser(String username, String password) {
        SKY_USERS.put(username, password);
    }

    /** For the other parts' endpoints: the id of the user an access token is a session of, or null. */
    static synchronized String userIdForToken(String accessToken) {
        String id = accessToken == null ? null : SESSIONS.get(accessToken);
        return id != null && ACCOUNTS.containsKey(id) ? id : null;
    }

    /** For the other parts' endpoints: a user's public profile as the connector gives it, or null. */
    static synchronized JsonObject userJson(String userId) {
        Account account = userId == null ? null : ACCOUNTS.get(userId);
        if (account == null) {
            return null;
        }
        JsonObject user = user(account, false);
        user.remove("email_address");
        return user;
    }

    /** The e-mail addresses a password reset was sent to, oldest first. */
    public static synchronized List<String> passwordResetsSent() {
        return new ArrayList<String>(RESETS_SENT);
    }

    @Override
    public boolean serve(BackendServer.Call call) throws IOException {
        String path = call.path.replaceAll("/{2,}", "/");
        String host = call.header("Host") == null ? "" : call.header("Host").toLowerCase(Locale.US).replaceAll(":\\d+$", "");
        synchronized (AuthHandler.class) {
            if (host.equals(GRAPH_HOST)) {
                return graph(call, path.substring(1));
            }
            if (path.startsWith(GRAPH_PREFIX)) {
                return graph(call, path.substring(GRAPH_PREFIX.length()));
            }
            if (host.equals(SKY_HOST) && path.equals(SKY_LOGIN_PATH)) {
                return skyLogin(call);
            }
            if (path.startsWith("/zgateway/")) {
                return gateway(call, path.substring("/zgateway/".length()), host);
            }
            if (path.equals("/connector/1/me") || path.equals("/connector/1/me/settings")) {
                return connectorMe(call, path.endsWith("/settings"));
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- gateway

    private boolean gateway(BackendServer.Call call, String endpoint, String host) throws IOException {
        if (endpoint.equals("entry") && call.method.equals("GET")) {
            JsonObject version = new JsonObject();
            version.add("links", links(call));
            JsonObject entry = new JsonObject();
            entry.add("1", version);
            entry.addProperty("stable", 1);
            call.json(200, entry.toString());
            return true;
        }
        if (!call.method.equals("POST")) {
            return false;
        }
        JsonObject body = parse(call.body);
        switch (endpoint) {
            case "available":
                available(call, body);
                return true;
            case "signup":
                signup(call, body);
                return true;
            case "login":
                login(call, body);
                return true;
            case "reset/request":
                reset(call, body);
                return true;
            default:
                break;
        }
        Account account = sessionAccount(call);
        if (account == null) {
            int status = endpoint.equals("logout") || endpoint.equals("delete") ? 403 : 401;
            problem(call, status, "token/invalid", "The access token is not valid");
            return true;
        }
        switch (endpoint) {
            case "update":
                update(call, account, body);
                return true;
            case "connect":
                connect(call, account, body);
                return true;
            case "disconnect":
                disconnect(call, account, body);
                return true;
            case "refresh":
                refresh(call, account, body);
                return true;
            case "logout":
                SESSIONS.remove(call.query.get("access_token"));
                call.json(200, withLinks(call, new JsonObject()).toString());
                return true;
            case "delete":
                ACCOUNTS.remove(account.id);
                SESSIONS.values().removeIf(id -> id.equals(account.id));
                call.json(200, withLinks(call, new JsonObject()).toString());
                return true;
            default:
                return false;
        }
    }

    /** 200 when the e-mail address or username is free, 409 when an account has it. */
    private void available(BackendServer.Call call, JsonObject body) throws IOException {
        String email = string(body, "email");
        String username = string(body, "username");
        if (email == null && username == null) {
            problem(call, 400, "identity/missing", "Give an e-mail address or a username");
        } else if (email != null && !EMAIL.matcher(email).matches()) {
            problem(call, 400, "email_address/invalid", "Not an e-mail address");
        } else if ((email != null ? byEmail(email) : byUsername(username)) != null) {
            problem(call, 409, email != null ? "email_address/conflict" : "username/conflict", "Already taken");
        } else {
            call.json(200, withLinks(call, new JsonObject()).toString());
        }
    }

    private void signup(BackendServer.Call call, JsonObject body) throws IOException {
        NetworkUser facebook = null;
        NetworkUser google = null;
        String facebookToken = string(object(body, "facebook"), "token");
        String googleCode = string(object(body, "google"), "code");
        JsonObject twitter = object(body, "twitter");
        if (facebookToken != null) {
            facebook = FACEBOOK_TOKENS.get(facebookToken);
            if (facebook == null) {
                problem(call, 401, "facebook/token/invalid", "Facebook did not accept the token");
                return;
            }
            if (byFacebook(facebook.id) != null) {
                problem(call, 409, "facebook/conflict", "This Facebook account has an account already");
                return;
            }
        }
        if (googleCode != null) {
            google = GOOGLE_CODES.get(googleCode);
            if (google == null) {
                problem(call, 401, "google/code/invalid", "Google did not accept the code");
                return;
            }
            if (byGoogle(google.id) != null) {
                problem(call, 409, "google/conflict", "This Google account has an account already");
                return;
            }
        }
        if (twitter != null && byTwitter(string(twitter, "token")) != null) {
            problem(call, 409, "twitter/conflict", "This Twitter account has an account already");
            return;
        }

        NetworkUser network = facebook != null ? facebook : google;
        String email = firstOf(string(body, "email_address"), network != null ? network.email : null);
        String displayName = firstOf(string(body, "display_name"), network != null ? network.name : null);
        String username = string(body, "username");
        String password = string(body, "password");
        if (network == null && twitter == null) {
            if (email == null || !EMAIL.matcher(email).matches()) {
                problem(call, 400, "email_address/invalid", "Not an e-mail address");
                return;
            }
            if (password == null || password.isEmpty()) {
                problem(call, 400, "password/missing", "A password is needed");
                return;
            }
        }
        if (displayName == null || displayName.trim().isEmpty()) {
            problem(call, 400, "display_name/unacceptable", "A name is needed");
            return;
        }
        if (email != null) {
            Account holder = byEmail(email);
            if (holder != null) {
                problem(call, 410, emailHint(holder), "This e-mail address has an account already");
                return;
            }
        }
        if (username != null && byUsername(username) != null) {
            problem(call, 410, "username/unavailable", "This username is taken");
            return;
        }

        Account account = new Account();
        account.id = String.valueOf(sNextId++);
        account.email = email;
        account.displayName = displayName.trim();
        account.username = username != null ? username : freeUsername(account.displayName);
        account.password = password;
        account.dateOfBirth = firstOf(string(body, "date_of_birth"), network != null ? isoBirthday(network.birthday) : null);
        account.origin = facebook != null ? Origin.FACEBOOK : google != null ? Origin.GOOGLE : twitter != null ? Origin.TWITTER : Origin.EMAIL;
        account.beldetroAccount = true;
        account.tvc = string(object(body, "origin"), "tvc");
        account.settings = defaultSettings(account.tvc);
        JsonObject connected = new JsonObject();
        if (facebook != null) {
            account.facebookId = facebook.id;
            connected.add("facebook", connectedDetails(facebook.id));
        }
        if (google != null) {
            account.googleId = google.id;
        }
        if (twitter != null) {
            account.twitterToken = string(twitter, "token");
            account.twitterSecret = string(twitter, "secret");
            connected.add("twitter", connectedDetails(account.twitterToken));
        }
        ACCOUNTS.put(account.id, account);

        JsonObject response = session(call, account);
        response.addProperty("created", true);
        response.add("connected", connected);
        call.json(201, response.toString());
    }

    private void login(BackendServer.Call call, JsonObject body) throws IOException {
        JsonObject method = object(body, "method");
        if (method == null) {
            problem(call, 400, "method/missing", "No sign-in method");
            return;
        }
        Account account;
        JsonObject user = object(method, "user");
        if (user != null) {
            String email = string(user, "email_address");
            String username = string(user, "username");
            account = email != null ? byEmail(email) : username != null ? byUsername(username) : null;
            if (account == null && email != null) {
                // the field takes a username as well ("e-mail or username")
                account = byUsername(email);
            }
            if (account == null) {
                problem(call, 404, "account/not_found", "No account has this e-mail address or username");
                return;
            }
            if (account.password == null) {
                String hint = account.origin == Origin.GOOGLE ? "credentials/invalid/hint/google" : "credentials/invalid/hint";
                problem(call, 401, hint, "This account signs in through " + account.origin.name().toLowerCase(Locale.US));
                return;
            }
            if (!account.password.equals(string(user, "password"))) {
                problem(call, 401, "credentials/invalid", "The password is not right");
                return;
            }
        } else if (object(method, "facebook") != null) {
            NetworkUser facebook = FACEBOOK_TOKENS.get(string(object(method, "facebook"), "token"));
            if (facebook == null) {
                problem(call, 400, "facebook/token/invalid", "Facebook did not accept the token");
                return;
            }
            account = byFacebook(facebook.id);
        } else if (object(method, "google") != null) {
            NetworkUser google = GOOGLE_CODES.get(string(object(method, "google"), "code"));
            if (google == null) {
                problem(call, 400, "google/code/invalid", "Google did not accept the code");
                return;
            }
            account = byGoogle(google.id);
        } else if (object(method, "twitter") != null) {
            JsonObject twitter = object(method, "twitter");
            account = byTwitter(string(twitter, "token"));
            if (account != null) {
                account.twitterSecret = string(twitter, "secret");
            }
        } else {
            problem(call, 400, "method/unknown", "Unknown sign-in method");
            return;
        }
        if (account == null) {
            problem(call, 404, "account/not_found", "No account is connected to this network account");
            return;
        }
        call.json(200, session(call, account).toString());
    }

    private void reset(BackendServer.Call call, JsonObject body) throws IOException {
        String email = string(body, "email_address");
        String username = string(body, "username");
        if (email == null && username == null) {
            problem(call, 400, "identity/missing", "Give an e-mail address or a username");
            return;
        }
        String identity = email != null ? email : username;
        Account account = byEmail(identity);
        if (account == null) {
            account = byUsername(identity);
        }
        if (account == null || account.email == null) {
            problem(call, 404, "account/not_found", "No account has this e-mail address or username");
            return;
        }
        RESETS_SENT.add(account.email);
        call.json(200, withLinks(call, new JsonObject()).toString());
    }

    private void update(BackendServer.Call call, Account account, JsonObject body) throws IOException {
        String email = string(body, "email_address");
        if (email != null) {
            Account holder = byEmail(email);
            if (holder != null && holder != account) {
                problem(call, 410, emailHint(holder), "This e-mail address has an account already");
                return;
            }
            if (!EMAIL.matcher(email).matches()) {
                problem(call, 400, "email_address/invalid", "Not an e-mail address");
                return;
            }
        }
        String username = string(body, "username");
        if (username != null) {
            Account holder = byUsername(username);
            if (holder != null && holder != account) {
                problem(call, 410, "username/unavailable", "This username is taken");
                return;
            }
        }
        String displayName = string(body, "display_name");
        if (displayName != null && displayName.trim().isEmpty()) {
            problem(call, 400, "display_name/unacceptable", "A name is needed");
            return;
        }
        account.email = firstOf(email, account.email);
        account.username = firstOf(username, account.username);
        account.displayName = firstOf(displayName, account.displayName);
        account.password = firstOf(string(body, "password"), account.password);
        account.description = firstOf(string(body, "description"), account.description);
        account.dateOfBirth = firstOf(string(body, "date_of_birth"), account.dateOfBirth);
        account.profilePicture = firstOf(string(body, "profile_picture"), account.profilePicture);
        account.coverImage = firstOf(string(body, "cover_image"), account.coverImage);
        // an update makes a network-only (legacy) account a full one
        account.beldetroAccount = true;
        call.json(200, withLinks(call, new JsonObject()).toString());
    }

    private void connect(BackendServer.Call call, Account account, JsonObject body) throws IOException {
        if (object(body, "facebook") != null) {
            NetworkUser facebook = FACEBOOK_TOKENS.get(string(object(body, "facebook"), "token"));
            if (facebook == null) {
                problem(call, 400, "facebook/token/invalid", "Facebook did not accept the token");
                return;
            }
            Account holder = byFacebook(facebook.id);
            if (holder != null && holder != account) {
                problem(call, 409, "facebook/conflict", "This Facebook account belongs to another account");
                return;
            }
            account.facebookId = facebook.id;
        } else if (object(body, "google") != null) {
            NetworkUser google = GOOGLE_CODES.get(string(object(body, "google"), "code"));
            if (google == null) {
                problem(call, 400, "google/code/invalid", "Google did not accept the code");
                return;
            }
            Account holder = byGoogle(google.id);
            if (holder != null && holder != account) {
                problem(call, 409, "google/conflict", "This Google account belongs to another account");
                return;
            }
            account.googleId = google.id;
        } else if (object(body, "twitter") != null) {
            JsonObject twitter = object(body, "twitter");
            Account holder = byTwitter(string(twitter, "token"));
            if (holder != null && holder != account) {
                problem(call, 409, "twitter/conflict", "This Twitter account belongs to another account");
                return;
            }
            account.twitterToken = string(twitter, "token");
            account.twitterSecret = string(twitter, "secret");
        } else {
            problem(call, 400, "network/missing", "No network to connect");
            return;
        }
        call.json(200, withLinks(call, new JsonObject()).toString());
    }

    private void disconnect(BackendServer.Call call, Account account, JsonObject body) throws IOException {
        String network = string(body, "disconnect");
        boolean connected = "facebook".equals(network) ? account.facebookId != null
                : "google".equals(network) ? account.googleId != null
                : "twitter".equals(network) ? account.twitterToken != null : false;
        if (network == null) {
            problem(call, 400, "network/missing", "No network to disconnect");
        } else if (!connected) {
            problem(call, 409, "network/not_connected", "This network is not connected");
        } else if (account.password == null && countNetworks(account) == 1) {
            problem(call, 403, "network/last", "The account signs in only through this network");
        } else {
            if ("facebook".equals(network)) {
                account.facebookId = null;
            } else if ("google".equals(network)) {
                account.googleId = null;
            } else {
                account.twitterToken = null;
                account.twitterSecret = null;
            }
            call.json(200, withLinks(call, new JsonObject()).toString());
        }
    }

    private void refresh(BackendServer.Call call, Account account, JsonObject body) throws IOException {
        if (object(body, "facebook") != null) {
            NetworkUser facebook = FACEBOOK_TOKENS.get(string(object(body, "facebook"), "token"));
            if (facebook == null) {
                problem(call, 400, "facebook/token/invalid", "Facebook did not accept the token");
                return;
            }
            if (!facebook.id.equals(account.facebookId)) {
                problem(call, 409, "facebook/not_connected", "Facebook is not connected to this account");
                return;
            }
        } else if (object(body, "twitter") != null) {
            if (account.twitterToken == null) {
                problem(call, 409, "twitter/not_connected", "Twitter is not connected to this account");
                return;
            }
            account.twitterToken = string(object(body, "twitter"), "token");
            account.twitterSecret = string(object(body, "twitter"), "secret");
        }
        call.json(200, withLinks(call, new JsonObject()).toString());
    }

    /** A new session for the account: the login and signup answer. */
    private static JsonObject session(BackendServer.Call call, Account account) {
        String token = "at-" + UUID.randomUUID();
        SESSIONS.put(token, account.id);
        JsonObject response = new JsonObject();
        response.addProperty("access_token", token);
        response.addProperty("session_id", UUID.randomUUID().toString());
        response.addProperty("user_id", account.id);
        response.addProperty("verified", account.verified);
        response.addProperty("beldetro_account", account.beldetroAccount);
        return withLinks(call, response);
    }

    // ---------------------------------------------------------------- connector

    private boolean connectorMe(BackendServer.Call call, boolean settings) throws IOException {
        Account account = sessionAccount(call);
        if (account == null) {
            problem(call, 401, "token/invalid", "The access token is not valid");
            return true;
        }
        if (settings && call.method.equals("POST")) {
            merge(account.settings, parse(call.body));
            call.json(200, account.settings.toString());
        } else if (settings) {
            call.json(200, account.settings.toString());
        } else if (call.method.equals("GET")) {
            call.json(200, user(account, "1".equals(call.query.get("settings"))).toString());
        } else {
            return false;
        }
        return true;
    }

    private static JsonObject user(Account account, boolean withSettings) {
        JsonObject user = new JsonObject();
        user.addProperty("user_id", account.id);
        user.addProperty("user_name", account.username);
        user.addProperty("display_name", account.displayName);
        user.addProperty("profile_pic", account.profilePicture);
        user.addProperty("cover_image", account.coverImage);
        user.addProperty("description", account.description);
        user.addProperty("email_address", account.email);
        user.addProperty("profile_visible", true);
        user.addProperty("beldetro_account", account.beldetroAccount);
        JsonObject networks = new JsonObject();
        if (account.facebookId != null) {
            NetworkUser facebook = networkUser(FACEBOOK_TOKENS, account.facebookId);
            networks.add("facebook", networkJson(account.facebookId, facebook != null ? facebook.name : account.displayName, null));
        }
        if (account.googleId != null) {
            NetworkUser google = networkUser(GOOGLE_CODES, account.googleId);
            networks.add("google", networkJson(account.googleId, google != null ? google.name : account.displayName, null));
        }
        if (account.twitterToken != null) {
            networks.add("twitter", networkJson(account.twitterToken, account.displayName, account.username));
        }
        if (account.email != null && account.password != null) {
            networks.add("email", networkJson(account.id, account.displayName, account.username));
        }
        user.add("social_networks", networks);
        if (withSettings) {
            user.add("settings", account.settings);
        }
        return user;
    }

    private static JsonObject networkJson(String id, String name, String screenName) {
        JsonObject network = new JsonObject();
        network.addProperty("id", id);
        network.addProperty("name", name);
        if (screenName != null) {
            network.addProperty("screen_name", screenName);
        }
        network.addProperty("access_token_expired", "0");
        return network;
    }

    private static JsonObject defaultSettings(String tvc) {
        JsonObject privacy = new JsonObject();
        privacy.addProperty("share_viewing_with", "everyone");
        privacy.addProperty("allow_tv_room_invites_from", "everyone");
        privacy.addProperty("profile_visibility", "everyone");
        privacy.addProperty("recommendations_opt_in", true);
        JsonObject epg = new JsonObject();
        epg.addProperty("country", tvc);
        JsonObject settings = new JsonObject();
        settings.add("epg", epg);
        settings.add("privacy", privacy);
        settings.addProperty("notifications.delivery", "emailnpush");
        settings.addProperty("language", "en");
        settings.add("notifications", new JsonObject());
        return settings;
    }

    /** Copies what was posted into the stored settings, object by object. */
    private static void merge(JsonObject into, JsonObject posted) {
        for (Map.Entry<String, JsonElement> entry : posted.entrySet()) {
            JsonElement current = into.get(entry.getKey());
            if (entry.getValue().isJsonObject() && current != null && current.isJsonObject()) {
                merge(current.getAsJsonObject(), entry.getValue().getAsJsonObject());
            } else {
                into.add(entry.getKey(), entry.getValue());
            }
        }
    }

    // ---------------------------------------------------------------- Facebook's Graph API

    private boolean graph(BackendServer.Call call, String graphPath) throws IOException {
        Map<String, String> params = new LinkedHashMap<String, String>(call.query);
        if (call.method.equals("POST")) {
            params.putAll(call.form());
        }
        NetworkUser me = FACEBOOK_TOKENS.get(params.get("access_token"));
        if (graphPath.startsWith("me") && me == null) {
            graphError(call, "Invalid OAuth access token.", 190);
            return true;
        }
        if (graphPath.equals("me") && call.method.equals("GET")) {
            JsonObject user = facebookUserJson(me);
            user.addProperty("email", me.email);
            user.addProperty("birthday", me.birthday);
            call.json(200, user.toString());
        } else if (graphPath.equals("me/feed") && call.method.equals("POST")) {
            JsonObject post = new JsonObject();
            post.addProperty("id", me.id + "_" + (FACEBOOK_POSTS.size() + 1));
            post.addProperty("from", me.id);
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (!param.getKey().equals("access_token") && !param.getKey().equals("format")) {
                    post.addProperty(param.getKey(), param.getValue());
                }
            }
            FACEBOOK_POSTS.add(post);
            JsonObject answer = new JsonObject();
            answer.addProperty("id", post.get("id").getAsString());
            call.json(200, answer.toString());
        } else if (graphPath.equals("me/apprequests") && call.method.equals("POST")) {
            JsonObject answer = new JsonObject();
            answer.addProperty("request", String.valueOf(sNextId++));
            com.google.gson.JsonArray to = new com.google.gson.JsonArray();
            if (params.get("to") != null) {
                for (String id : params.get("to").split(",")) {
                    to.add(new JsonPrimitive(id));
                }
            }
            answer.add("to", to);
            call.json(200, answer.toString());
        } else if (graphPath.endsWith("/friends") && call.method.equals("GET")) {
            // a user's friends, read with that user's token: every other Facebook user the stand-in knows
            String id = graphPath.substring(0, graphPath.length() - "/friends".length());
            if (me == null) {
                graphError(call, "Invalid OAuth access token.", 190);
            } else if (!id.equals("me") && !id.equals(me.id)) {
                graphError(call, "Unsupported get request.", 100);
            } else {
                com.google.gson.JsonArray data = new com.google.gson.JsonArray();
                // Facebook lists only the user's actual friends; this stub keeps no friendship
                // list, so every added Facebook user counts as a friend of every other.
                for (NetworkUser user : FACEBOOK_TOKENS.values()) {
                    if (!user.id.equals(me.id)) {
                        JsonObject url = new JsonObject();
                        url.addProperty("url", "https://" + GRAPH_HOST + "/" + user.id + "/picture");
                        JsonObject picture = new JsonObject();
                        picture.add("data", url);
                        JsonObject friend = new JsonObject();
                        friend.addProperty("id", user.id);
                        friend.addProperty("name", user.name);
                        friend.add("picture", picture);
                        data.add(friend);
                    }
                }
                JsonObject answer = new JsonObject();
                answer.add("data", data);
                call.json(200, answer.toString());
            }
        } else if (graphPath.endsWith("/picture") && call.method.equals("GET")) {
            // Facebook's picture endpoint by default answers with a redirect to the image; this
            // stub sends a generated PNG directly with status 200.
            call.send(200, "image/png", EpgHandler.png(50, 50, graphPath.hashCode()));
        } else if (!graphPath.contains("/") && call.method.equals("GET")) {
            // Looking up a user by id needs no access token in this stub, while the Graph API asks
            // for one on such a request.
            NetworkUser user = networkUser(FACEBOOK_TOKENS, graphPath);
            if (user == null) {
                graphError(call, "Unsupported get request.", 100);
            } else {
                call.json(200, facebookUserJson(user).toString());
            }
        } else {
            graphError(call, "Unknown path components: /" + graphPath, 2500);
        }
        return true;
    }

    private static JsonObject facebookUserJson(NetworkUser user) {
        JsonObject json = new JsonObject();
        json.addProperty("id", user.id);
        json.addProperty("name", user.name);
        json.addProperty("username", user.name.toLowerCase(Locale.US).replaceAll("[^a-z0-9]", "."));
        json.addProperty("link", "https://www.facebook.com/" + user.id);
        return json;
    }

    private static void graphError(BackendServer.Call call, String message, int code) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        error.addProperty("type", code == 190 ? "OAuthException" : "GraphMethodException");
        error.addProperty("code", code);
        JsonObject body = new JsonObject();
        body.add("error", error);
        call.json(400, body.toString());
    }

    // ---------------------------------------------------------------- Sky

    private boolean skyLogin(BackendServer.Call call) throws IOException {
        Map<String, String> form = call.form();
        String username = form.get("username");
        String password = SKY_USERS.get(username);
        if (password == null || !password.equals(form.get("password"))) {
            call.json(401, "{\"error\":\"invalid credentials\"}");
            return true;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("tokenid", "sky-" + UUID.randomUUID());
        answer.addProperty("profileid", "p-" + username);
        answer.addProperty("bouquetid", "4101");
        answer.addProperty("subbouquetid", "1");
        answer.addProperty("username", username);
        answer.addProperty("displayname", username);
        answer.addProperty("country", "GBR");
        call.json(200, answer.toString());
        return true;
    }

    // ---------------------------------------------------------------- helpers

    private static Account sessionAccount(BackendServer.Call call) {
        String id = SESSIONS.get(call.query.get("access_token"));
        return id == null ? null : ACCOUNTS.get(id);
    }

    private static Account byEmail(String email) {
        for (Account account : ACCOUNTS.values()) {
            if (account.email != null && account.email.equalsIgnoreCase(email)) {
                return account;
            }
        }
        return null;
    }

    private static Account byUsername(String username) {
        for (Account account : ACCOUNTS.values()) {
            if (account.username != null && account.username.equalsIgnoreCase(username)) {
                return account;
            }
        }
        return null;
    }

    private static Account byFacebook(String facebookId) {
        for (Account account : ACCOUNTS.values()) {
            if (facebookId.equals(account.facebookId)) {
                return account;
            }
        }
        return null;
    }

    private static Account byGoogle(String googleId) {
        for (Account account : ACCOUNTS.values()) {
            if (googleId.equals(account.googleId)) {
                return account;
            }
        }
        return null;
    }

    private static Account byTwitter(String token) {
        if (token == null) {
            return null;
        }
        for (Account account : ACCOUNTS.values()) {
            if (token.equals(account.twitterToken)) {
                return account;
            }
        }
        return null;
    }

    private static NetworkUser networkUser(Map<String, NetworkUser> users, String id) {
        for (NetworkUser user : users.values()) {
            if (user.id.equals(id)) {
                return user;
            }
        }
        return null;
    }

    private static int countNetworks(Account account) {
        return (account.facebookId != null ? 1 : 0) + (account.googleId != null ? 1 : 0) + (account.twitterToken != null ? 1 : 0);
    }

    /** The problem type for an e-mail address that an account has: where that account came from. */
    private static String emailHint(Account holder) {
        return holder.origin == Origin.FACEBOOK ? "email_address/hint"
                : holder.origin == Origin.GOOGLE ? "email_address/hint/google" : "email_address";
    }

    private static String freeUsername(String displayName) {
        String base = displayName.toLowerCase(Locale.US).replaceAll("[^a-z0-9]", "");
        if (base.isEmpty()) {
            base = "user";
        }
        String username = base;
        for (int i = 2; byUsername(username) != null; i++) {
            username = base + i;
        }
        return username;
    }

    /** Facebook's MM/dd/yyyy birthday as yyyy-MM-dd, or null. */
    private static String isoBirthday(String birthday) {
        if (birthday == null || !birthday.matches("\\d{2}/\\d{2}/\\d{4}")) {
            return null;
        }
        return birthday.substring(6) + "-" + birthday.substring(0, 2) + "-" + birthday.substring(3, 5);
    }

    private static JsonObject connectedDetails(String id) {
        JsonObject details = new JsonObject();
        details.addProperty("id", id);
        return details;
    }

    private static JsonObject links(BackendServer.Call call) {
        String host = call.header("Host") != null ? call.header("Host") : "127.0.0.1:" + BackendServer.PORT;
        String base = "http://" + host;
        JsonObject links = new JsonObject();
        links.add("social", link(base + "/connector/1"));
        links.add("public", link(base + "/connectorPublic/1"));
        for (String name : new String[]{"available", "login", "signup", "connect", "disconnect", "logout", "delete"}) {
            links.add(name, link(base + "/zgateway/" + name));
        }
        links.add("reset", link(base + "/zgateway/reset/request"));
        return links;
    }

    private static JsonObject link(String href) {
        JsonObject link = new JsonObject();
        link.addProperty("href", href);
        return link;
    }

    private static JsonObject withLinks(BackendServer.Call call, JsonObject response) {
        response.add("links", links(call));
        return response;
    }

    private static void problem(BackendServer.Call call, int status, String type, String title) throws IOException {
        JsonObject problem = new JsonObject();
        problem.addProperty("problemType", "https://zgateway/problems/" + type);
        problem.addProperty("title", title);
        call.json(status, problem.toString());
    }

    private static JsonObject parse(String body) {
        try {
            JsonElement element = new JsonParser().parse(body);
            return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static JsonObject object(JsonObject parent, String name) {
        if (parent == null) {
            return null;
        }
        JsonElement element = parent.get(name);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    private static String string(JsonObject parent, String name) {
        if (parent == null) {
            return null;
        }
        JsonElement element = parent.get(name);
        return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
    }

    private static String firstOf(String value, String fallback) {
        return value != null ? value : fallback;
    }
}
