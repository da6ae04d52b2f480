/*
 * Answers the app's social requests from in-memory state: serve sends push registrations, the
 * stock room pictures and hot shows to their own handlers, and passes any other connector path to
 * the rooms, follows, profiles, notifications and events handlers in turn, stopping at the first
 * that claims it. Connector requests run under the one LOCK, and the user named by the
 * access_token is resolved through the auth part and given a profile first. Rooms, members,
 * invites, comments, follows and inboxes sit in static maps keyed by room, content or user id,
 * whose entries list and set create on first use, with every id drawn from one shared counter.
 * notify and event add to a user's inbox and event queue and call LOCK.notifyAll, so callers must
 * already hold LOCK; that call wakes a long poll waiting on LOCK, which answers with the queued
 * events and clears them, or answers empty after about five seconds. Feed pages keep the items
 * between the from and to times and return at most ten of them.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The back-end stand-in's endpoints for the social part: TV rooms (create, edit, join, leave, members, invites,
 * comments and replies), user profiles and walls, follows (people and feeds), the notifications inbox and its
 * settings layout, push registrations, remote events (long poll) and the editor's stock room pictures (photo uploads
 * are the epg part's). Shapes are those of
 * the app's request and JSON model classes; everything posted is kept in memory and answered from.
 */
final class SocialHandler implements BackendServer.Part {

    private static final Pattern CONNECTOR = Pattern.compile("^/(connector|connectorPublic)/(\\d+)(/.*)$");
    private static final AtomicInteger SEQ = new AtomicInteger(1000);
    /** Items per page of a room, wall or replies feed. */
    private static final int PAGE = 10;
    private static final Object LOCK = new Object();

    /** Rooms by id, as the app's TvRoomsRoom reads them. */
    static final Map<String, JsonObject> ROOMS = new LinkedHashMap<String, JsonObject>();
    /** Room id to the ids of its members, admins and blocked users. */
    static final Map<String, Set<String>> MEMBERS = new LinkedHashMap<String, Set<String>>();
    static final Map<String, Set<String>> BLOCKED = new LinkedHashMap<String, Set<String>>();
    /** Room id to its comments (FeedContent); content id to its replies. */
    static final Map<String, List<JsonObject>> ROOM_CONTENT = new LinkedHashMap<String, List<JsonObject>>();
    static final Map<String, List<JsonObject>> REPLIES = new LinkedHashMap<String, List<JsonObject>>();
    /** User id to the room invites sent to that user. */
    static final Map<String, List<JsonObject>> INVITES = new LinkedHashMap<String, List<JsonObject>>();
    /** Profiles by user id, as the app's User reads them. */
    static final Map<String, JsonObject> USERS = new LinkedHashMap<String, JsonObject>();
    /** User id to the users they follow, and to the feeds (shows, genres, games, rooms) they follow. */
    static final Map<String, Set<String>> FOLLOWING = new LinkedHashMap<String, Set<String>>();
    static final Map<String, Set<String>> FEEDS = new LinkedHashMap<String, Set<String>>();
    /** User id to the suggestions they dismissed. */
    static final Map<String, Set<String>> DISMISSED = new LinkedHashMap<String, Set<String>>();
    /** User id to wall posts, notifications, push registrations and pending remote events. */
    static final Map<String, List<JsonObject>> WALL = new LinkedHashMap<String, List<JsonObject>>();
    static final Map<String, List<JsonObject>> NOTIFICATIONS = new LinkedHashMap<String, List<JsonObject>>();
    static final Map<String, JsonObject> PUSH = new LinkedHashMap<String, JsonObject>();
    static final Map<String, List<JsonObject>> EVENTS = new LinkedHashMap<String, List<JsonObject>>();

    @Override
    public boolean serve(BackendServer.Call call) throws IOException {
        if (call.path.startsWith("/mspGlobal/push/1/connections")) {
            return pushRegistration(call);
        }
        if (call.is("GET", "/config/tvroomsimagelist.json")) {
            // The stock room pictures the editor offers, as paths under the EPG image service.
            call.json(200, BackendServer.data("social/tvroomsimagelist.json"));
            return true;
        }
        if (call.is("GET", "/msp/hot/shows")) {
            return hotShowsForGenre(call);
        }
        Matcher m = CONNECTOR.matcher(call.path);
        if (!m.matches()) {
            return false;
        }
        String p = m.group(3);
        synchronized (LOCK) {
            String signedIn = me(call);
            if (signedIn != null) {
                user(signedIn);
            }
            return rooms(call, p) || follows(call, p) || profiles(call, p) || notifications(call, p) || events(call, p);
        }
    }

    // ---------------------------------------------------------------- users

    /** The signed-in user: the auth part's session for the access token, or null. */
    static String me(BackendServer.Call call) {
        String token = call.query.get("access_token");
        if (token == null || token.isEmpty() || "null".equals(token)) {
            return null;
        }
        return AuthHandler.userIdForToken(token);
    }

    /**
     * The profile of a user, made the first time the user is seen (signed in or named by a post); what the auth
     * part's account says (name, photo, cover, description) is taken over each time.
     */
    static JsonObject user(String id) {
        JsonObject u = USERS.get(id);
        if (u == null) {
            u = new JsonObject();
            u.addProperty("user_id", id);
            u.addProperty("user_name", id);
            u.addProperty("display_name", id);
            u.addProperty("profile_visible", true);
            USERS.put(id, u);
        }
        JsonObject account = AuthHandler.userJson(id);
        if (account != null) {
            for (Map.Entry<String, JsonElement> e : account.entrySet()) {
                u.add(e.getKey(), e.getValue());
            }
        }
        return u;
    }

    private static JsonObject userView(String id, String viewer) {
        JsonObject u = copy(user(id));
        u.addProperty("following", viewer != null && set(FOLLOWING, viewer).contains(id));
        JsonObject counts = new JsonObject();
        counts.addProperty("following", set(FOLLOWING, id).size());
        counts.addProperty("followedBy", followers(id).size());
        u.add("network_counts", counts);
        return u;
    }

    private static List<String> followers(String id) {
        List<String> result = new ArrayList<String>();
        for (Map.Entry<String, Set<String>> e : FOLLOWING.entrySet()) {
            if (e.getValue().contains(id)) {
                result.add(e.getKey());
            }
        }
        return result;
    }

    private static boolean profiles(BackendServer.Call call, String p) throws IOException {
        String me = me(call);
        Matcher m;
        if ((m = match("^/user/([^/]+)$", p)) != null && get(call)) {
            String id = m.group(1);
            if (!USERS.containsKey(id) && AuthHandler.userJson(id) == null) {
                call.json(404, error("no such user"));
                return true;
            }
            call.json(200, userView(id, me));
            return true;
        }
        // Walls: GET the posts, POST one (as the wall's owner or as a visitor), replies and removals.
        if ((m = match("^/(me|user/([^/]+))/wall/posts$", p)) != null) {
            String owner = m.group(2) != null ? m.group(2) : me;
            if (owner == null) {
                call.json(401, error("not signed in"));
                return true;
            }
            if (get(call)) {
                call.json(200, page(call, list(WALL, owner), true));
            } else {
                if (me == null) {
                    call.json(401, error("not signed in"));
                    return true;
                }
                JsonObject content = newContent(me, body(call), "user_feed");
                list(WALL, owner).add(0, content);
                if (!owner.equals(me)) {
                    notify(owner, "user.mentioned", me, "user", owner, name(owner),
                            "beldetro://user/id/" + owner + "/post/" + content.get("content_id").getAsString(),
                            "{actor} posted on your wall");
                }
                call.json(200, contentResponse(java.util.Collections.singletonList(content)));
            }
            return true;
        }
        if (p.equals("/me/share") && me != null && !get(call)) {
            JsonObject content = newContent(me, body(call), "user_feed");
            list(WALL, me).add(0, content);
            call.json(200, contentResponse(java.util.Collections.singletonList(content)));
            return true;
        }
        if ((m = match("^/(me|user/([^/]+))/wall/post/([^/]+)/replies$", p)) != null) {
            String contentId = m.group(3);
            if (get(call)) {
                call.json(200, page(call, list(REPLIES, contentId), false));
            } else if (me == null) {
                call.json(401, error("not signed in"));
            } else {
                JsonObject reply = newContent(me, body(call), "user_feed");
                list(REPLIES, contentId).add(reply);
                call.json(200, contentResponse(java.util.Collections.singletonList(reply)));
            }
            return true;
        }
        if ((m = match("^/(me|user/([^/]+))/wall/post/([^/]+)/remove$", p)) != null) {
            String owner = m.group(2) != null ? m.group(2) : me;
            boolean removed = removeContent(list(WALL, owner), m.group(3));
            call.json(removed ? 200 : 404, removed ? "{}" : error("no such post"));
            return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- rooms

    private static boolean rooms(BackendServer.Call call, String p) throws IOException {
        String me = me(call);
        Matcher m;
        if (p.equals("/feeds/tv_rooms") && call.method.equalsIgnoreCase("POST")) {
            if (me == null) {
                call.json(401, error("not signed in"));
                return true;
            }
            JsonObject post = body(call);
            String name = str(post, "name");
            if (name == null || name.trim().isEmpty()) {
                call.json(400, error("a room needs a name"));
                return true;
            }
            String id = "room" + SEQ.incrementAndGet();
            JsonObject room = new JsonObject();
            room.addProperty("room_id", id);
            JsonArray admins = new JsonArray();
            admins.add(new com.google.gson.JsonPrimitive(me));
            room.add("users_with_admin", admins);
            editRoom(room, post);
            ROOMS.put(id, room);
            set(MEMBERS, id).add(me);
            call.json(200, roomView(id));
            return true;
        }
        if ((p.equals("/feeds/tv_rooms") || p.equals("/feeds/hot/tv_rooms") || p.equals("/feeds/curated/tv_rooms")) && get(call)) {
            String brand = call.query.get("brand_id");
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (String id : ROOMS.keySet()) {
                JsonObject room = ROOMS.get(id);
                if (!"public".equals(str(room, "privacy")) && (me == null || !set(MEMBERS, id).contains(me))) {
                    continue;
                }
                if (brand != null && !"null".equals(brand) && !hasBrand(room, brand)) {
                    continue;
                }
                if (p.contains("/hot/") && set(MEMBERS, id).size() < 1) {
                    continue;
                }
                rows.add(roomView(id));
            }
            call.json(200, roomList(rows));
            return true;
        }
        if ((m = match("^/(me|user/([^/]+))/feeds/tv_rooms$", p)) != null && get(call)) {
            String user = m.group(2) != null ? m.group(2) : me;
            String brand = call.query.get("brand_id");
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (String id : ROOMS.keySet()) {
                if (user != null && set(MEMBERS, id).contains(user) && (brand == null || hasBrand(ROOMS.get(id), brand))) {
                    rows.add(roomView(id));
                }
            }
            call.json(200, roomList(rows));
            return true;
        }
        if (p.equals("/me/feeds/tv_rooms/invites") && get(call)) {
            JsonArray rows = new JsonArray();
            for (JsonObject invite : list(INVITES, me)) {
                String roomId = str(invite, "room_id");
                if (ROOMS.containsKey(roomId) && !set(MEMBERS, roomId).contains(me)) {
                    JsonObject row = roomView(roomId);
                    row.addProperty("invite_id", str(invite, "invite_id"));
                    row.add("inviter", userView(str(invite, "inviter"), me));
                    rows.add(row);
                }
            }
            JsonObject rooms = new JsonObject();
            rooms.add("rows", rows);
            rooms.addProperty("has_more", false);
            JsonObject response = new JsonObject();
            response.add("rooms", rooms);
            call.json(200, response);
            return true;
        }
        if (p.equals("/me/invite/tv_room") && call.method.equalsIgnoreCase("POST")) {
            JsonObject post = body(call);
            String roomId = str(post, "room_id");
            if (me == null || !ROOMS.containsKey(roomId)) {
                call.json(me == null ? 401 : 404, error(me == null ? "not signed in" : "no such room"));
                return true;
            }
            JsonObject to = post.has("to") && post.get("to").isJsonObject() ? post.getAsJsonObject("to") : new JsonObject();
            if (to.has("beldetro_ids") && to.get("beldetro_ids").isJsonArray()) {
                for (JsonElement invitee : to.getAsJsonArray("beldetro_ids")) {
                    JsonObject invite = new JsonObject();
                    invite.addProperty("invite_id", "invite" + SEQ.incrementAndGet());
                    invite.addProperty("room_id", roomId);
                    invite.addProperty("inviter", me);
                    list(INVITES, invitee.getAsString()).add(invite);
                    notify(invitee.getAsString(), "tv_room.invite", me, "tv-room", roomId, str(ROOMS.get(roomId), "name"),
                            "beldetro://tv/rooms/" + roomId + "?invite=" + str(invite, "invite_id"), "{actor} invited you to {object}");
                }
            }
            if (to.has("emails") && to.get("emails").isJsonArray()) {
                // kept as the invites of the address, counted among the room's invited users
                for (JsonElement address : to.getAsJsonArray("emails")) {
                    JsonObject invite = new JsonObject();
                    invite.addProperty("invite_id", "invite" + SEQ.incrementAndGet());
                    invite.addProperty("room_id", roomId);
                    invite.addProperty("inviter", me);
                    list(INVITES, "email:" + address.getAsString()).add(invite);
                }
            }
            call.json(200, "{}");
            return true;
        }
        if ((m = match("^/me/feeds/tv_room/([^/]+)/status$", p)) != null) {
            call.json(200, status(m.group(1), me));
            return true;
        }
        if ((m = match("^/feeds/tv_room/([^/]+)(/invite/([^/]+))?$", p)) != null) {
            String id = m.group(1);
            JsonObject room = ROOMS.get(id);
            if (room == null) {
                call.json(404, error("no such room"));
                return true;
            }
            String method = call.method.toUpperCase();
            String override = call.header("X-HTTP-Method-Override");
            if (override != null) {
                method = override.toUpperCase();
            }
            if (method.equals("GET")) {
                call.json(200, roomView(id));
            } else if (me == null) {
                call.json(401, error("not signed in"));
            } else if (method.equals("PUT")) {
                if (set(BLOCKED, id).contains(me)) {
                    call.json(403, error("blocked"));
                    return true;
                }
                if (!"public".equals(str(room, "privacy")) && m.group(3) == null && !invited(me, id)) {
                    call.json(403, error("this room is private"));
                    return true;
                }
                set(MEMBERS, id).add(me);
                roomUpdated(id, me);
                call.json(200, status(id, me));
            } else if (method.equals("DELETE") && m.group(3) != null) {
                List<JsonObject> invites = list(INVITES, me);
                for (int i = invites.size() - 1; i >= 0; i--) {
                    if (m.group(3).equals(str(invites.get(i), "invite_id"))) {
                        invites.remove(i);
                    }
                }
                call.json(200, "{}");
            } else if (method.equals("DELETE")) {
                set(MEMBERS, id).remove(me);
                roomUpdated(id, me);
                call.json(200, "{}");
            } else if (method.equals("PATCH") || method.equals("POST")) {
                if (!isAdmin(room, me)) {
                    call.json(403, error("only admins edit a room"));
                    return true;
                }
                JsonObject post = body(call);
                if (post.has("name") && (str(post, "name") == null || str(post, "name").trim().isEmpty())) {
                    call.json(400, error("a room needs a name"));
                    return true;
                }
                editRoom(room, post);
                roomUpdated(id, me);
                call.json(200, roomView(id));
            } else {
                call.json(405, error("method not allowed"));
            }
            return true;
        }
        if ((m = match("^/feeds/tv_room/([^/]+)/users/(joined|admins|blocked)$", p)) != null && get(call)) {
            String id = m.group(1);
            JsonObject room = ROOMS.get(id);
            if (room == null) {
                call.json(404, error("no such room"));
                return true;
            }
            List<String> ids = new ArrayList<String>();
            if (m.group(2).equals("joined")) {
                ids.addAll(set(MEMBERS, id));
            } else if (m.group(2).equals("blocked")) {
                ids.addAll(set(BLOCKED, id));
            } else {
                for (JsonElement admin : room.getAsJsonArray("users_with_admin")) {
                    ids.add(admin.getAsString());
                }
            }
            JsonArray rows = new JsonArray();
            for (String uid : ids) {
                JsonObject u = userView(uid, me);
                u.addProperty("profile_pic_small", str(u, "profile_pic"));
                rows.add(u);
            }
            JsonObject users = new JsonObject();
            users.add("rows", rows);
            JsonObject response = new JsonObject();
            response.add("users", users);
            call.json(200, response);
            return true;
        }
        if ((m = match("^/feeds/tv_room/([^/]+)/user/([^/]+)/block$", p)) != null) {
            String id = m.group(1);
            if (!ROOMS.containsKey(id) || me == null || !isAdmin(ROOMS.get(id), me)) {
                call.json(ROOMS.containsKey(id) ? 403 : 404, error("not allowed"));
                return true;
            }
            if (call.method.equalsIgnoreCase("DELETE")) {
                set(BLOCKED, id).remove(m.group(2));
            } else {
                set(BLOCKED, id).add(m.group(2));
                set(MEMBERS, id).remove(m.group(2));
            }
            call.json(200, "{}");
            return true;
        }
        if ((m = match("^/feeds/tv_room/([^/]+)/abuse$", p)) != null) {
            JsonObject room = ROOMS.get(m.group(1));
            if (room == null) {
                call.json(404, error("no such room"));
                return true;
            }
            room.addProperty("reports", (room.has("reports") ? room.get("reports").getAsInt() : 0) + 1);
            call.json(200, "{}");
            return true;
        }
        if ((m = match("^/feeds/tv_room/([^/]+)/content$", p)) != null) {
            String id = m.group(1);
            JsonObject room = ROOMS.get(id);
            if (room == null) {
                call.json(404, error("no such room"));
                return true;
            }
            if (get(call)) {
                call.json(200, page(call, list(ROOM_CONTENT, id), true));
                return true;
            }
            String state = str(room, "room_state");
            if (me == null || set(BLOCKED, id).contains(me)) {
                call.json(me == null ? 401 : 403, error("not allowed"));
            } else if (!"open".equals(state) && !isAdmin(room, me)) {
                call.json(403, error("this room is " + state));
            } else {
                JsonObject content = newContent(me, body(call), "tv_room_comment");
                content.addProperty("feed_id", id);
                list(ROOM_CONTENT, id).add(0, content);
                call.json(200, contentResponse(java.util.Collections.singletonList(content)));
            }
            return true;
        }
        if ((m = match("^/feeds/tv_room/([^/]+)/content/([^/]+)(/remove)?$", p)) != null) {
            String roomId = m.group(1);
            String contentId = m.group(2);
            JsonObject parent = find(list(ROOM_CONTENT, roomId), contentId);
            if (parent == null) {
                call.json(404, error("no such content"));
                return true;
            }
            if (m.group(3) != null) {
                if (me == null || !(me.equals(str(parent, "author_id")) || isAdmin(ROOMS.get(roomId), me))) {
                    call.json(403, error("not allowed"));
                    return true;
                }
                removeContent(list(ROOM_CONTENT, roomId), contentId);
                call.json(200, "{}");
            } else if (get(call)) {
                call.json(200, page(call, list(REPLIES, contentId), false));
            } else if (me == null) {
                call.json(401, error("not signed in"));
            } else if ("locked".equals(str(ROOMS.get(roomId), "room_state")) && !isAdmin(ROOMS.get(roomId), me)) {
                call.json(403, error("this room is locked"));
            } else {
                JsonObject reply = newContent(me, body(call), "tv_room_comment");
                list(REPLIES, contentId).add(reply);
                parent.addProperty("reply_count", list(REPLIES, contentId).size());
                String author = str(parent, "author_id");
                if (author != null && !author.equals(me)) {
                    notify(author, "content.reply", me, "tv-room", roomId, str(ROOMS.get(roomId), "name"),
                            "beldetro://tv/rooms/" + roomId + "/post/" + contentId, "{actor} replied to your comment in {object}");
                }
                call.json(200, contentResponse(java.util.Collections.singletonList(reply)));
            }
            return true;
        }
        return false;
    }

    /** Tells the room's members (and the user who changed it) through their event streams that the room changed. */
    private static void roomUpdated(String roomId, String byUser) {
        Set<String> told = new LinkedHashSet<String>(set(MEMBERS, roomId));
        told.add(byUser);
        for (String member : told) {
            JsonObject info = new JsonObject();
            info.addProperty("room_id", roomId);
            info.addProperty("room_name", str(ROOMS.get(roomId), "name"));
            info.addProperty("user_id", byUser);
            event(member, "tv_room.update", info);
        }
    }

    private static void editRoom(JsonObject room, JsonObject post) {
        for (String key : new String[] {"name", "description", "privacy", "image_template", "room_state"}) {
            if (post.has(key) && !post.get(key).isJsonNull()) {
                room.add(key, post.get(key));
            }
        }
        if (!room.has("privacy")) {
            room.addProperty("privacy", "public");
        }
        if (!room.has("room_state")) {
            room.addProperty("room_state", "open");
        }
        if (post.has("nodes") && post.get("nodes").isJsonArray()) {
            JsonArray brands = new JsonArray();
            for (JsonElement node : post.getAsJsonArray("nodes")) {
                JsonObject n = node.getAsJsonObject();
                if (n.has("brand_id") && !n.get("brand_id").isJsonNull()) {
                    JsonObject brand = new JsonObject();
                    brand.add("brand_id", n.get("brand_id"));
                    brand.addProperty("brand_name", brandTitle(n.get("brand_id").getAsString()));
                    brand.addProperty("brand_image_template", "http://127.0.0.1:" + BackendServer.PORT + "/epgImages/{width}x{height}/shows/"
                            + n.get("brand_id").getAsString() + ".png");
                    brands.add(brand);
                }
            }
            JsonObject nodes = new JsonObject();
            nodes.add("brands", brands);
            room.add("nodes", nodes);
        }
    }

    /** A show's title as the guide names it, else its id. */
    private static String brandTitle(String brandId) {
        try {
            for (JsonElement b : EpgHandler.guide().getAsJsonArray("brands")) {
                if (brandId.equals(b.getAsJsonObject().get("id").getAsString())) {
                    return b.getAsJsonObject().get("title").getAsString();
                }
            }
        } catch (IOException e) {
            // no guide: the id stands for the title
        }
        return brandId;
    }

    private static JsonObject roomView(String id) {
        JsonObject room = copy(ROOMS.get(id));
        room.remove("reports");
        JsonObject stats = new JsonObject();
        stats.addProperty("comments", list(ROOM_CONTENT, id).size());
        stats.addProperty("users_joined", set(MEMBERS, id).size());
        int invited = 0;
        for (List<JsonObject> invites : INVITES.values()) {
            for (JsonObject invite : invites) {
                if (id.equals(str(invite, "room_id"))) {
                    invited++;
                }
            }
        }
        stats.addProperty("users_invited", invited);
        room.add("stats", stats);
        return room;
    }

    private static JsonObject roomList(List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        for (JsonObject row : rows) {
            array.add(row);
        }
        JsonObject rooms = new JsonObject();
        rooms.add("rows", array);
        rooms.addProperty("has_more", false);
        JsonObject response = new JsonObject();
        response.add("rooms", rooms);
        return response;
    }

    private static JsonObject status(String roomId, String me) {
        JsonArray attribs = new JsonArray();
        JsonArray permissions = new JsonArray();
        JsonObject room = ROOMS.get(roomId);
        if (room != null && me != null) {
            if (set(MEMBERS, roomId).contains(me)) {
                attribs.add(new com.google.gson.JsonPrimitive("joined"));
                permissions.add(new com.google.gson.JsonPrimitive("post"));
            }
            if (isAdmin(room, me)) {
                attribs.add(new com.google.gson.JsonPrimitive("admin"));
                permissions.add(new com.google.gson.JsonPrimitive("edit"));
            }
            if (set(BLOCKED, roomId).contains(me)) {
                attribs.add(new com.google.gson.JsonPrimitive("blocked"));
            }
        }
        JsonObject status = new JsonObject();
        status.add("attribs", attribs);
        status.add("permissions", permissions);
        return status;
    }

    private static boolean isAdmin(JsonObject room, String user) {
        if (user == null || !room.has("users_with_admin")) {
            return false;
        }
        for (JsonElement admin : room.getAsJsonArray("users_with_admin")) {
            if (user.equals(admin.getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static boolean invited(String user, String roomId) {
        for (JsonObject invite : list(INVITES, user)) {
            if (roomId.equals(str(invite, "room_id"))) {
                return true;
            }
        }
        return false;
    }

    /** The rooms about a brand that a user may see (the public ones and the user's own), as TvRoomsRoom reads them. */
    static JsonArray brandRooms(String brand, String me) {
        JsonArray out = new JsonArray();
        synchronized (LOCK) {
            for (String id : ROOMS.keySet()) {
                JsonObject room = ROOMS.get(id);
                if (hasBrand(room, brand) && ("public".equals(str(room, "privacy")) || me != null && set(MEMBERS, id).contains(me))) {
                    out.add(roomView(id));
                }
            }
        }
        return out;
    }

    private static boolean hasBrand(JsonObject room, String brand) {
        if (!room.has("nodes")) {
            return false;
        }
        for (JsonElement b : room.getAsJsonObject("nodes").getAsJsonArray("brands")) {
            if (brand.equals(str(b.getAsJsonObject(), "brand_id"))) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- follows

    private static boolean follows(BackendServer.Call call, String p) throws IOException {
        String me = me(call);
        Matcher m;
        if ((m = match("^/me/follows/([^/]+)$", p)) != null && !get(call)) {
            if (me == null) {
                call.json(401, error("not signed in"));
                return true;
            }
            String target = m.group(1);
            if (call.method.equalsIgnoreCase("DELETE")) {
                set(FOLLOWING, me).remove(target);
            } else {
                if (target.equals(me)) {
                    call.json(400, error("you can't follow yourself"));
                    return true;
                }
                if (set(FOLLOWING, me).add(target)) {
                    notify(target, "user.follow", me, "user", me, name(me), "beldetro://user/id/" + me, "{actor} started following you");
                    // the follower's other devices learn of the new friend
                    JsonObject info = new JsonObject();
                    info.addProperty("friend_user_id", target);
                    info.addProperty("friend_user_name", name(target));
                    info.addProperty("friend_profile_picture_url", str(user(target), "profile_pic"));
                    event(me, "friend.added", info);
                }
            }
            call.json(200, feedStatus(me, set(FOLLOWING, me).contains(target)));
            return true;
        }
        if ((m = match("^/me/(follows/([^/]+)/dismissed|feed/([^/]+)/dismiss)$", p)) != null) {
            if (me != null) {
                set(DISMISSED, me).add(m.group(2) != null ? m.group(2) : m.group(3));
            }
            call.json(200, "{}");
            return true;
        }
        if ((m = match("^/me/feed/([^/]+)/status$", p)) != null) {
            call.json(200, feedStatus(me, me != null && set(FEEDS, me).contains(m.group(1))));
            return true;
        }
        if ((m = match("^/me/feed/([^/]+)$", p)) != null) {
            if (me == null) {
                call.json(401, error("not signed in"));
                return true;
            }
            if (call.method.equalsIgnoreCase("DELETE")) {
                set(FEEDS, me).remove(m.group(1));
            } else {
                set(FEEDS, me).add(m.group(1));
            }
            call.json(200, feedStatus(me, set(FEEDS, me).contains(m.group(1))));
            return true;
        }
        if (p.equals("/me/feeds") && call.method.equalsIgnoreCase("POST")) {
            JsonObject post = body(call);
            if (me == null) {
                call.json(401, error("not signed in"));
                return true;
            }
            if (post.has("following") && post.get("following").isJsonArray()) {
                for (JsonElement id : post.getAsJsonArray("following")) {
                    set(FEEDS, me).add(id.getAsString());
                }
            }
            call.json(200, "{}");
            return true;
        }
        if (p.equals("/me/feeds/status") && call.method.equalsIgnoreCase("POST")) {
            JsonObject post = body(call);
            JsonArray statuses = new JsonArray();
            if (post.has("ids") && post.get("ids").isJsonArray()) {
                for (JsonElement id : post.getAsJsonArray("ids")) {
                    JsonObject s = new JsonObject();
                    s.addProperty("feed_id", id.getAsString());
                    s.add("status", feedStatus(me, me != null && set(FEEDS, me).contains(id.getAsString())));
                    s.add("permissions", new JsonArray());
                    statuses.add(s);
                }
            }
            JsonObject response = new JsonObject();
            response.add("feed_statuses", statuses);
            call.json(200, response);
            return true;
        }
        if (p.equals("/me/following/summary") && me != null) {
            JsonObject summary = new JsonObject();
            summary.addProperty("followers_count", followers(me).size());
            summary.addProperty("following_count", set(FOLLOWING, me).size());
            call.json(200, summary);
            return true;
        }
        if ((m = match("^/user/([^/]+)/followers$", p)) != null && get(call)) {
            JsonArray entries = new JsonArray();
            for (String follower : followers(m.group(1))) {
                JsonObject e = new JsonObject();
                e.addProperty("user_id", follower);
                e.addProperty("name", name(follower));
                e.addProperty("image", str(user(follower), "profile_pic"));
                e.addProperty("following", me != null && set(FOLLOWING, me).contains(follower));
                entries.add(e);
            }
            JsonObject response = new JsonObject();
            response.add("entries", entries);
            call.json(200, response);
            return true;
        }
        if ((m = match("^/user/([^/]+)/following$", p)) != null && get(call)) {
            // the people a user follows, as the followers list gives them
            JsonArray entries = new JsonArray();
            for (String followed : set(FOLLOWING, m.group(1))) {
                JsonObject e = new JsonObject();
                e.addProperty("user_id", followed);
                e.addProperty("name", name(followed));
                e.addProperty("image", str(user(followed), "profile_pic"));
                e.addProperty("following", me != null && set(FOLLOWING, me).contains(followed));
                entries.add(e);
            }
            JsonObject response = new JsonObject();
            response.add("entries", entries);
            call.json(200, response);
            return true;
        }
        if (p.equals("/me/following") && get(call) && me != null) {
            // the signed-in user's friends: all of them as a list (v1), or a page of those on the service (v2)
            JsonArray users = new JsonArray();
            for (String followed : set(FOLLOWING, me)) {
                users.add(userView(followed, me));
            }
            if (call.path.startsWith("/connector/1/")) {
                call.json(200, users);
            } else {
                JsonObject response = new JsonObject();
                response.add("rows", users);
                response.addProperty("has_more", false);
                call.json(200, response);
            }
            return true;
        }
        if ((m = match("^/(me|user/([^/]+))/following/people$", p)) != null && get(call)) {
            // the people a user follows: other users, and the celebrities whose feeds the user follows
            String user = m.group(2) != null ? m.group(2) : me;
            JsonArray rows = new JsonArray();
            for (String followed : set(FOLLOWING, user)) {
                JsonObject row = new JsonObject();
                row.addProperty("type", "user");
                row.add("entity", userView(followed, me));
                rows.add(row);
            }
            for (JsonObject celeb : catalog("celebs")) {
                if (set(FEEDS, user).contains(str(celeb, "id"))) {
                    JsonObject row = new JsonObject();
                    row.addProperty("type", "feed");
                    row.add("entity", celeb);
                    rows.add(row);
                }
            }
            JsonObject response = new JsonObject();
            response.add("rows", rows);
            response.addProperty("has_more", false);
            call.json(200, response);
            return true;
        }
        if ((m = match("^/feeds/hot/(news|celebs)$", p)) != null && get(call)) {
            call.json(200, feedRows(catalog(m.group(1))));
            return true;
        }
        if ((m = match("^/me/feeds/suggested/(news|celebs|genres)$", p)) != null && get(call)) {
            // what the user doesn't follow yet and hasn't dismissed
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonObject feed : catalog(m.group(1))) {
                String id = str(feed, "id");
                if (me == null || !(set(FEEDS, me).contains(id) || set(DISMISSED, me).contains(id))) {
                    rows.add(feed);
                }
            }
            call.json(200, feedRows(rows));
            return true;
        }
        if ((m = match("^/me/feeds/(news|genres|games)(/summary)?$", p)) != null && get(call) && me != null) {
            // the shows, genres or games the user follows
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonObject feed : catalog(m.group(1))) {
                if (set(FEEDS, me).contains(str(feed, "id"))) {
                    rows.add(feed);
                }
            }
            if (m.group(2) != null) {
                JsonObject summary = new JsonObject();
                summary.addProperty("feed_count", rows.size());
                call.json(200, summary);
            } else {
                call.json(200, feedRows(rows));
            }
            return true;
        }
        if (p.equals("/me/follows/suggested") && get(call) && me != null) {
            // the users the signed-in user could follow: everyone seen but themselves, those followed and those dismissed
            JsonArray rows = new JsonArray();
            for (String id : knownUsers()) {
                if (!id.equals(me) && !set(FOLLOWING, me).contains(id) && !set(DISMISSED, me).contains(id)) {
                    rows.add(userView(id, me));
                }
            }
            JsonObject response = new JsonObject();
            response.add("rows", rows);
            response.addProperty("has_more", false);
            call.json(200, response);
            return true;
        }
        if ((m = match("^/me/feed/([^/]+)/suggested/users$", p)) != null && get(call)) {
            // the users who follow a feed
            JsonArray rows = new JsonArray();
            for (Map.Entry<String, Set<String>> e : FEEDS.entrySet()) {
                if (e.getValue().contains(m.group(1)) && !e.getKey().equals(me) && (me == null || !set(FOLLOWING, me).contains(e.getKey()))) {
                    rows.add(userView(e.getKey(), me));
                }
            }
            JsonObject response = new JsonObject();
            response.add("rows", rows);
            response.addProperty("has_more", false);
            call.json(200, response);
            return true;
        }
        return false;
    }

    /**
     * The feeds one can follow, as FeedDescriptor reads them: "news" the guide's shows (feed "f" and the brand id),
     * "celebs" its people, "genres" the feed part's genres, "games" none.
     */
    static List<JsonObject> catalog(String kind) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        try {
            JsonObject g = EpgHandler.guide();
            String images = "http://127.0.0.1:" + BackendServer.PORT + "/epgImages/{width}x{height}/";
            if (kind.equals("news")) {
                for (JsonElement e : g.getAsJsonArray("brands")) {
                    JsonObject b = e.getAsJsonObject();
                    JsonArray nodes = new JsonArray();
                    JsonObject brand = new JsonObject();
                    brand.addProperty("brand", b.get("id").getAsString());
                    nodes.add(brand);
                    out.add(feed("f" + b.get("id").getAsString(), str(b, "title"), str(b, "desc"), str(b, "color"),
                            images + "shows/" + b.get("id").getAsString() + ".png", nodes, b.get("followers").getAsInt()));
                }
            } else if (kind.equals("celebs")) {
                for (JsonElement e : g.getAsJsonArray("people")) {
                    JsonObject person = e.getAsJsonObject();
                    JsonArray nodes = new JsonArray();
                    JsonObject celeb = new JsonObject();
                    celeb.addProperty("celeb", str(person, "id"));
                    nodes.add(celeb);
                    JsonObject tag = new JsonObject();
                    tag.addProperty("tag", "celebrity");
                    nodes.add(tag);
                    out.add(feed(str(person, "id"), str(person, "name"), str(person, "role"), null,
                            images + "people/" + str(person, "id") + "-square.png", nodes, person.get("followers").getAsInt()));
                }
            } else if (kind.equals("genres")) {
                JsonObject feedData = new JsonParser().parse(BackendServer.data("feed/feed.json")).getAsJsonObject();
                for (JsonElement e : feedData.getAsJsonArray("genres")) {
                    JsonObject genre = e.getAsJsonObject();
                    JsonArray nodes = new JsonArray();
                    JsonObject tag = new JsonObject();
                    tag.addProperty("tag", "genre");
                    nodes.add(tag);
                    out.add(feed(str(genre, "id"), str(genre, "name"), null, null,
                            "http://127.0.0.1:" + BackendServer.PORT + "/feed/" + str(genre, "image_template"), nodes, 0));
                }
            }
        } catch (IOException e) {
            // no guide: nothing to follow
        }
        return out;
    }

    private static JsonObject feed(String id, String name, String description, String color, String image, JsonArray nodes, int followers) {
        JsonObject feed = new JsonObject();
        feed.addProperty("id", id);
        feed.addProperty("name", name);
        feed.addProperty("description", description);
        feed.addProperty("color", color);
        JsonObject images = new JsonObject();
        images.addProperty("default", image);
        feed.add("images", images);
        feed.add("nodes", nodes);
        int subscribed = followers;
        for (Set<String> followed : FEEDS.values()) {
            subscribed += followed.contains(id) ? 1 : 0;
        }
        JsonObject stats = new JsonObject();
        stats.addProperty("subscribed", subscribed);
        feed.add("stats", stats);
        return feed;
    }

    /** A page of feeds as FeedResponse reads it. */
    private static JsonObject feedRows(List<JsonObject> feeds) {
        JsonArray rows = new JsonArray();
        for (JsonObject feed : feeds) {
            rows.add(feed);
        }
        JsonObject items = new JsonObject();
        items.add("rows", rows);
        items.addProperty("hasMore", false);
        JsonObject response = new JsonObject();
        response.add("feeds", items);
        return response;
    }

    /**
     * The guide's hot shows of each genre sent (one "genre" parameter a genre), grouped under the genre
     * (HotShowsForGenresResponse); the genre is the feed part's (its name matches the guide's genre of the show).
     */
    private static boolean hotShowsForGenre(BackendServer.Call call) throws IOException {
        JsonArray groups = new JsonArray();
        synchronized (LOCK) {
            JsonObject g = EpgHandler.guide();
            for (JsonObject genre : catalog("genres")) {
                String genreId = str(genre, "id");
                if (call.query.containsKey("genre") && !call.queries.get("genre").contains(genreId)) {
                    continue;
                }
                String guideGenre = null;
                for (JsonElement e : g.getAsJsonArray("genres")) {
                    if (str(e.getAsJsonObject(), "name").equalsIgnoreCase(str(genre, "name"))) {
                        guideGenre = str(e.getAsJsonObject(), "id");
                    }
                }
                JsonArray feeds = new JsonArray();
                List<JsonObject> shows = catalog("news");
                JsonArray brands = g.getAsJsonArray("brands");
                for (int i = 0; i < brands.size(); i++) {
                    for (JsonElement id : brands.get(i).getAsJsonObject().getAsJsonArray("genres")) {
                        if (id.getAsString().equals(guideGenre)) {
                            feeds.add(shows.get(i));
                        }
                    }
                }
                JsonObject group = new JsonObject();
                JsonObject about = new JsonObject();
                about.addProperty("id", genreId);
                about.addProperty("name", str(genre, "name"));
                group.add("genre", about);
                group.add("feeds", feeds);
                groups.add(group);
            }
        }
        call.json(200, groups);
        return true;
    }

    /** Every user the social part or the auth part has seen. */
    private static Set<String> knownUsers() {
        Set<String> ids = new LinkedHashSet<String>(USERS.keySet());
        ids.addAll(FOLLOWING.keySet());
        ids.addAll(FEEDS.keySet());
        return ids;
    }

    private static JsonObject feedStatus(String me, boolean subscribed) {
        JsonObject status = new JsonObject();
        status.addProperty("user_id", me);
        JsonArray attribs = new JsonArray();
        if (subscribed) {
            attribs.add(new com.google.gson.JsonPrimitive("subscribed"));
        }
        status.add("attribs", attribs);
        return status;
    }

    // ---------------------------------------------------------------- notifications

    /**
     * Adds a notification to a user's inbox and tells the user's event stream to refresh it and to show it as an
     * alert. The message names the actor and the object with {actor} and {object}; the object's link is the app's own
     * (beldetro://...) that a tap on the notification opens.
     */
    static void notify(String user, String type, String actor, String objectType, String objectId, String objectName,
            String objectUrl, String message) {
        if (user == null) {
            return;
        }
        JsonObject n = new JsonObject();
        n.addProperty("id", "notification" + SEQ.incrementAndGet());
        n.addProperty("notification_type", type);
        n.addProperty("action_verb", type.substring(type.indexOf('.') + 1));
        n.addProperty("message", message);
        n.addProperty("state", "unread");
        n.addProperty("created", iso(System.currentTimeMillis()));
        JsonObject object = new JsonObject();
        object.addProperty("type", objectType);
        object.addProperty("id", objectId);
        object.addProperty("name", objectName);
        object.addProperty("url", objectUrl);
        n.add("object", object);
        JsonArray actors = new JsonArray();
        JsonObject a = new JsonObject();
        a.addProperty("zuid", actor);
        a.addProperty("name", name(actor));
        a.addProperty("image", str(user(actor), "profile_pic"));
        actors.add(a);
        n.add("actors", actors);
        list(NOTIFICATIONS, user).add(0, n);
        event(user, "notification.refresh", new JsonObject());
        JsonObject alert = new JsonObject();
        alert.add("notification", n);
        event(user, "notification.growl", alert);
    }

    private static boolean notifications(BackendServer.Call call, String p) throws IOException {
        String me = me(call);
        Matcher m;
        if (p.equals("/me/notifications/inbox") && me != null) {
            if (get(call)) {
                JsonArray all = new JsonArray();
                for (JsonObject n : list(NOTIFICATIONS, me)) {
                    all.add(n);
                }
                call.json(200, all);
            } else {
                // A list of {id, state} marks: read, seen...
                JsonElement marks = new JsonParser().parse(call.body.isEmpty() ? "[]" : call.body);
                if (marks.isJsonArray()) {
                    for (JsonElement mark : marks.getAsJsonArray()) {
                        JsonObject n = find(list(NOTIFICATIONS, me), str(mark.getAsJsonObject(), "id"));
                        if (n != null) {
                            n.addProperty("state", str(mark.getAsJsonObject(), "state"));
                        }
                    }
                }
                call.json(200, "{}");
            }
            return true;
        }
        if ((m = match("^/me/notifications/inbox/([^/]+)$", p)) != null && me != null) {
            JsonObject n = find(list(NOTIFICATIONS, me), m.group(1));
            if (n == null) {
                call.json(404, error("no such notification"));
            } else if (call.method.equalsIgnoreCase("DELETE")) {
                list(NOTIFICATIONS, me).remove(n);
                call.json(200, "{}");
            } else if (get(call)) {
                call.json(200, n);
            } else {
                JsonObject post = body(call);
                n.addProperty("state", post.has("state") ? str(post, "state") : "read");
                call.json(200, n);
            }
            return true;
        }
        if (p.equals("/settings/notifications") && get(call)) {
            call.json(200, BackendServer.data("social/notifications_layout.json"));
            return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- push, events, uploads

    private static boolean pushRegistration(BackendServer.Call call) throws IOException {
        String me = me(call);
        if (me == null) {
            call.json(401, error("not signed in"));
            return true;
        }
        synchronized (LOCK) {
            if (call.method.equalsIgnoreCase("GET")) {
                JsonObject connection = PUSH.get(me);
                call.json(connection == null ? 404 : 200, connection == null ? error("not registered") : connection.toString());
                return true;
            }
            JsonObject post = body(call);
            if (str(post, "registration_id") == null) {
                call.json(400, error("registration_id is missing"));
                return true;
            }
            PUSH.put(me, post);
        }
        call.json(200, "{}");
        return true;
    }

    static void event(String user, String type, JsonObject info) {
        JsonObject e = new JsonObject();
        e.addProperty("event_id", "event" + SEQ.incrementAndGet());
        e.addProperty("event_type", type);
        e.addProperty("timestamp", iso(System.currentTimeMillis()));
        e.add("event_specific_info", info);
        list(EVENTS, user).add(e);
        LOCK.notifyAll();
    }

    private static boolean events(BackendServer.Call call, String p) throws IOException {
        String me = me(call);
        if (p.equals("/stream/create/event/longpoll")) {
            if (me == null) {
                call.json(401, error("not signed in"));
                return true;
            }
            String resource = "stream" + SEQ.incrementAndGet();
            JsonObject response = new JsonObject();
            response.addProperty("resource", resource);
            // the app adds its access token to this address itself
            response.addProperty("resource_uri", "http://127.0.0.1:" + BackendServer.PORT + "/connector/1/stream/" + resource);
            call.json(200, response);
            return true;
        }
        if (p.startsWith("/stream/") && me != null) {
            // Long poll: answers at once with the events waiting, else waits for one a little while.
            long until = System.currentTimeMillis() + 5000;
            while (list(EVENTS, me).isEmpty() && System.currentTimeMillis() < until) {
                try {
                    LOCK.wait(Math.max(1, until - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            JsonArray events = new JsonArray();
            for (JsonObject e : list(EVENTS, me)) {
                events.add(e);
            }
            list(EVENTS, me).clear();
            JsonObject response = new JsonObject();
            response.add("events", events);
            call.json(200, response);
            return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject newContent(String author, JsonObject post, String type) {
        JsonObject content = new JsonObject();
        String id = "content" + SEQ.incrementAndGet();
        content.addProperty("content_id", id);
        content.addProperty("author_id", author);
        content.addProperty("content_type", type);
        content.addProperty("content", str(post, "content"));
        long now = System.currentTimeMillis();
        content.addProperty("created", now);
        content.addProperty("updated", now);
        content.addProperty("reply_count", 0);
        content.addProperty("family_friendly", true);
        for (String key : new String[] {"embedded_entities", "ugc", "meta"}) {
            if (post.has(key)) {
                content.add(key, post.get(key));
            }
        }
        return content;
    }

    /**
     * One page of a feed as the app's feed downloads ask for it: the items created (newest first) or updated (replies,
     * oldest first) between the "from" and "to" markers, at most a page of them, the newest ones of a thread.
     */
    private static JsonObject page(BackendServer.Call call, List<JsonObject> items, boolean newestFirst) {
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
        List<JsonObject> out = newestFirst ? matching.subList(0, Math.min(PAGE, matching.size()))
                : matching.subList(Math.max(0, matching.size() - PAGE), matching.size());
        JsonObject response = contentResponse(out);
        response.addProperty("total", items.size());
        return response;
    }

    private static Long number(String s) {
        try {
            return s == null ? null : Long.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static JsonObject contentResponse(List<JsonObject> items) {
        JsonArray content = new JsonArray();
        JsonObject authors = new JsonObject();
        for (JsonObject item : items) {
            content.add(item);
            String author = str(item, "author_id");
            if (author != null) {
                JsonObject a = new JsonObject();
                a.addProperty("author_id", author);
                a.addProperty("beldetro_id", author);
                a.addProperty("name", name(author));
                a.addProperty("network", "beldetro");
                a.addProperty("profile_image_url", str(user(author), "profile_pic"));
                authors.add(author, a);
            }
        }
        JsonObject response = new JsonObject();
        response.add("content", content);
        response.add("authors", authors);
        response.addProperty("total", items.size());
        return response;
    }

    /** For the feed part's likes: a room comment or a reply to one, by content id, or null. */
    static JsonObject content(String contentId) {
        synchronized (LOCK) {
            for (List<JsonObject> items : ROOM_CONTENT.values()) {
                JsonObject item = find(items, contentId);
                if (item != null) {
                    return item;
                }
            }
            for (List<JsonObject> items : REPLIES.values()) {
                JsonObject item = find(items, contentId);
                if (item != null) {
                    return item;
                }
            }
        }
        return null;
    }

    private static JsonObject find(List<JsonObject> items, String id) {
        for (JsonObject item : items) {
            if (id != null && (id.equals(str(item, "content_id")) || id.equals(str(item, "id")))) {
                return item;
            }
        }
        return null;
    }

    private static boolean removeContent(List<JsonObject> items, String id) {
        JsonObject item = find(items, id);
        return item != null && items.remove(item);
    }

    private static String name(String user) {
        String name = str(user(user), "display_name");
        return name != null ? name : user;
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private static boolean get(BackendServer.Call call) {
        return call.method.equalsIgnoreCase("GET");
    }

    private static JsonObject body(BackendServer.Call call) {
        if (call.body == null || call.body.trim().isEmpty()) {
            return new JsonObject();
        }
        JsonElement e = new JsonParser().parse(call.body);
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static JsonObject copy(JsonObject o) {
        return new JsonParser().parse(o.toString()).getAsJsonObject();
    }

    private static String error(String message) {
        JsonObject e = new JsonObject();
        e.addProperty("error", message);
        return e.toString();
    }

    private static String iso(long millis) {
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", java.util.Locale.US);
        f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return f.format(new java.util.Date(millis));
    }

    private static <T> List<T> list(Map<String, List<T>> map, String key) {
        List<T> l = map.get(key);
        if (l == null) {
            l = new ArrayList<T>();
            map.put(key, l);
        }
        return l;
    }

    private static Set<String> set(Map<String, Set<String>> map, String key) {
        Set<String> s = map.get(key);
        if (s == null) {
            s = new LinkedHashSet<String>();
            map.put(key, s);
        }
        return s;
    }
}
