/*
 * Answers the settings screens' HTTP calls from local data and in-memory state. serve matches the
 * path, and in some cases the method or Host header, then hands the call to a helper; it returns
 * false when nothing matches so another part can try. The static lists and maps persist across
 * calls. They record what the app sent, such as DCS events and box commands, and hold the Xfinity
 * codes and tokens, and the public accessors read them back. An authorize call issues a single-use
 * code, and the token call swaps it, or a refresh token, for a new access and refresh pair. The
 * device and tune calls accept only a live access token.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The back-end stand-in's endpoints for the settings part: the DCS analytics collector, ZStats
 * trending, the openbox config and pages, the corporate and about pages the settings screens open,
 * the Xfinity sign-in and TV box API, and Sky's EPG services (regions and their channels, asked for
 * by Sky's own host). The user's settings and the alerts layout are the auth and social parts'.
 */
public final class SettingsHandler implements BackendServer.Part {

    private static final Pattern SKY_REGION = Pattern.compile("/5\\.1\\.1/api/2\\.0/region/json/(\\d+)/(\\d+)/?");
    private static final Pattern XFINITY_TUNE = Pattern.compile("/xfinity/partners/devices/([^/]+)/(tune|vod)");
    private static final Pattern CORPORATE = Pattern.compile("/(corporate|about)/(.+)");

    /** What the DCS collector was sent: interaction events and impression batches, oldest first. */
    static final List<JsonElement> sDcsInteractions = new CopyOnWriteArrayList<JsonElement>();
    static final List<JsonElement> sDcsImpressions = new CopyOnWriteArrayList<JsonElement>();
    /** Xfinity: codes handed out by the sign-in page, live access tokens and refresh tokens. */
    static final Map<String, Boolean> sXfinityCodes = new ConcurrentHashMap<String, Boolean>();
    static final Map<String, Boolean> sXfinityAccessTokens = new ConcurrentHashMap<String, Boolean>();
    static final Map<String, Boolean> sXfinityRefreshTokens = new ConcurrentHashMap<String, Boolean>();
    /** What the Xfinity boxes were told, e.g. "stb-1 tune 2". */
    static final List<String> sXfinityCommands = new CopyOnWriteArrayList<String>();

    /** The DCS interaction events received. */
    public static List<JsonElement> dcsInteractions() {
        return Collections.unmodifiableList(sDcsInteractions);
    }

    /** The DCS impression events received, every batch's events in order. */
    public static List<JsonElement> dcsImpressions() {
        List<JsonElement> events = new ArrayList<JsonElement>();
        for (JsonElement batch : sDcsImpressions) {
            for (JsonElement event : batch.getAsJsonArray()) {
                events.add(event);
            }
        }
        return events;
    }

    /** The commands the Xfinity boxes received. */
    public static List<String> xfinityCommands() {
        return Collections.unmodifiableList(sXfinityCommands);
    }

    /** Makes every Xfinity access token handed out so far expire, as the real service does after a while. */
    public static void expireXfinityAccessTokens() {
        sXfinityAccessTokens.clear();
    }

    @Override
    public boolean serve(BackendServer.Call call) throws IOException {
        String p = call.path;
        Matcher m;
        if (p.startsWith("/dcs/")) {
            return dcs(call);
        } else if (call.is("GET", "/zstats/2/trending")) {
            call.json(200, trending(call.query.get("macro-region")).toString());
        } else if (p.equals("/openbox/") || p.equals("/openbox")) {
            openboxConfig(call);
        } else if (p.startsWith("/openbox/page/")) {
            page(call, "Openbox", "Programme page for broadcast event " + p.substring("/openbox/page/".length()));
        } else if (p.startsWith("/xfinity/")) {
            return xfinity(call);
        } else if (p.equals("/partners/devices") && "secure.api.comcast.net".equals(host(call))) {
            xfinityDevices(call);
        } else if (call.is("GET", "/5.1.1/api/2.0/regions/json")) {
            call.json(200, BackendServer.data("settings/sky_regions.json"));
        } else if (call.method.equals("GET") && (m = SKY_REGION.matcher(p)).matches()) {
            skyRegionChannels(call);
        } else if (call.method.equals("GET") && (m = CORPORATE.matcher(p)).matches()) {
            page(call, m.group(1).equals("about") ? "About" : "Help", m.group(2).replace('-', ' ').replace('/', ' '));
        } else {
            return false;
        }
        return true;
    }

    /**
     * ZStats trending for a macro region: each channel (masterbrand) by the bookings made on it in that region (the
     * app sends its macro region with a booking), the most booked at 100 percent and trending above half of that.
     */
    private static JsonObject trending(String macroRegion) throws IOException {
        JsonObject g = EpgHandler.guide();
        List<JsonObject> bookings = new ArrayList<JsonObject>();
        for (BackendServer.Part part : BackendServer.PARTS) {
            if (part instanceof ProgrammeHandler) {
                bookings.addAll(((ProgrammeHandler) part).allBookings());
            }
        }
        Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        for (JsonObject booking : bookings) {
            JsonObject channel = EpgHandler.channelBy(g, "service_id", EpgHandler.string(booking, "service_id"));
            if (channel != null && EpgHandler.string(booking, "macro_region").equals(macroRegion)) {
                counts.merge(EpgHandler.string(channel, "masterbrand_id"), 1, Integer::sum);
            }
        }
        int most = counts.isEmpty() ? 0 : Collections.max(counts.values());
        JsonArray trends = new JsonArray();
        for (Map.Entry<String, Integer> count : counts.entrySet()) {
            JsonObject trend = new JsonObject();
            int percent = count.getValue() * 100 / most;
            trend.addProperty("masterbrand_id", count.getKey());
            trend.addProperty("percent", percent);
            trend.addProperty("trending", percent > 50 ? 1 : 0);
            trends.add(trend);
        }
        JsonObject out = new JsonObject();
        out.add("trending", trends);
        return out;
    }

    private static String host(BackendServer.Call call) {
        String host = call.header("Host");
        return host == null ? "" : host.replaceAll(":\\d+$", "");
    }

    private boolean dcs(BackendServer.Call call) throws IOException {
        if (!call.method.equals("POST")) {
            return false;
        }
        JsonElement body;
        try {
            body = new JsonParser().parse(call.body);
        } catch (RuntimeException e) {
            call.json(400, "{\"error\":\"not json\"}");
            return true;
        }
        if (call.path.equals("/dcs/interaction") && body.isJsonObject()) {
            sDcsInteractions.add(body);
        } else if (call.path.equals("/dcs/impressions") && body.isJsonArray()) {
            sDcsImpressions.add(body);
        } else {
            call.json(400, "{\"error\":\"unexpected event\"}");
            return true;
        }
        call.json(200, "{}");
        return true;
    }

    /** The showtime config of a broadcast: one programme zone, the openbox page of that broadcast. */
    private void openboxConfig(BackendServer.Call call) throws IOException {
        String broadcast = call.query.get("broadcastevent");
        if (broadcast == null || broadcast.isEmpty()) {
            call.json(400, "{\"error\":\"broadcastevent missing\"}");
            return;
        }
        JsonObject zone = new JsonObject();
        zone.addProperty("url", "http://127.0.0.1:" + BackendServer.PORT + "/openbox/page/" + broadcast + "?masterbrand="
                + call.query.get("masterbrand") + "&service=" + call.query.get("service"));
        JsonArray zones = new JsonArray();
        zones.add(zone);
        JsonObject programme = new JsonObject();
        programme.add("zones", zones);
        JsonObject config = new JsonObject();
        config.addProperty("hotzone", false);
        config.add("programme", programme);
        call.json(200, config.toString());
    }

    private static void page(BackendServer.Call call, String title, String text) throws IOException {
        String html = "<!DOCTYPE html><html><head><title>" + escape(title) + "</title></head><body><h1>" + escape(title)
                + "</h1><p>" + escape(text) + "</p></body></html>";
        call.send(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // Xfinity: the sign-in page, the OAuth token endpoint and the TV box API. The app's config
    // (assets config/config_xfinity_*.properties) points the sign-in base here; the device list
    // is asked for at Comcast's own host.

    private boolean xfinity(BackendServer.Call call) throws IOException {
        String p = call.path;
        Matcher m;
        if (call.is("GET", "/xfinity/oauth/authorize")) {
            String redirect = call.query.get("redirect_uri");
            if (redirect == null || !"code".equals(call.query.get("response_type"))) {
                call.json(400, "{\"error\":\"invalid_request\"}");
                return true;
            }
            String code = UUID.randomUUID().toString();
            sXfinityCodes.put(code, Boolean.TRUE);
            String target = redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code + "&state=" + call.query.get("state");
            // An OAuth 2.0 authorization server signs the user in and then redirects to the
            // client, but this stub asks for no credentials and answers 200 with a page that
            // merely links to the redirect target carrying the code and state.
            call.send(200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><title>XFINITY sign in</title></head><body>"
                    + "<a href=\"" + escape(target) + "\">I accept</a></body></html>").getBytes(StandardCharsets.UTF_8));
        } else if (call.is("POST", "/xfinity/oauth/token")) {
            token(call);
        } else if (call.is("GET", "/xfinity/partners/devices")) {
            xfinityDevices(call);
        } else if (call.method.equals("GET") && (m = XFINITY_TUNE.matcher(p)).matches()) {
            if (!sXfinityAccessTokens.containsKey(String.valueOf(call.query.get("access_token")))) {
                call.json(401, "{\"error\":\"Expired token\"}");
                return true;
            }
            String what = m.group(2).equals("tune") ? call.query.get("channel") : call.query.get("id");
            if (what == null || what.isEmpty()) {
                call.json(400, "{\"error\":\"nothing to tune to\"}");
                return true;
            }
            sXfinityCommands.add(m.group(1) + " " + m.group(2) + " " + what);
            call.json(200, "{\"status\":\"ok\"}");
        } else {
            return false;
        }
        return true;
    }

    private void token(BackendServer.Call call) throws IOException {
        String expected = "Basic " + Base64.getEncoder().encodeToString("caa-local-client:caa-local-secret".getBytes(StandardCharsets.UTF_8));
        if (!expected.equals(call.header("Authorization"))) {
            call.json(401, "{\"error\":\"invalid_client\"}");
            return;
        }
        Map<String, String> form = call.form();
        String grant = form.get("grant_type");
        boolean granted;
        if ("authorization_code".equals(grant)) {
            granted = form.get("code") != null && sXfinityCodes.remove(form.get("code")) != null;
        } else if ("refresh_token".equals(grant)) {
            granted = form.get("refresh_token") != null && sXfinityRefreshTokens.remove(form.get("refresh_token")) != null;
        } else {
            granted = false;
        }
        if (!granted) {
            call.json(400, "{\"error\":\"invalid_grant\"}");
            return;
        }
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        sXfinityAccessTokens.put(access, Boolean.TRUE);
        sXfinityRefreshTokens.put(refresh, Boolean.TRUE);
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", access);
        answer.addProperty("token_type", "bearer");
        // The lifetime sent is fixed at 3600, yet nothing here times tokens out: an access token
        // stays valid until expireXfinityAccessTokens clears the map.
        answer.addProperty("expires_in", 3600);
        answer.addProperty("refresh_token", refresh);
        call.json(200, answer.toString());
    }

    /** The account's TV boxes, each with its channel and on-demand tune links. */
    private void xfinityDevices(BackendServer.Call call) throws IOException {
        if (!sXfinityAccessTokens.containsKey(String.valueOf(call.query.get("access_token")))) {
            call.json(401, "{\"error\":\"Expired token\"}");
            return;
        }
        JsonArray devices = new JsonArray();
        String base = "http://127.0.0.1:" + BackendServer.PORT + "/xfinity/partners/devices/";
        String[][] boxes = {{"stb-1", "Living room"}, {"stb-2", "Bedroom"}};
        for (String[] box : boxes) {
            JsonObject links = new JsonObject();
            links.add("rtune", link(base + box[0] + "/tune?channel={channel}"));
            links.add("vodtune", link(base + box[0] + "/vod?id={id}"));
            JsonObject device = new JsonObject();
            device.addProperty("id", box[0]);
            device.addProperty("name", box[1]);
            device.add("_links", links);
            devices.add(device);
        }
        JsonObject embedded = new JsonObject();
        embedded.add("devices", devices);
        JsonObject answer = new JsonObject();
        answer.add("_embedded", embedded);
        call.json(200, answer.toString());
    }

    private static JsonObject link(String href) {
        JsonObject link = new JsonObject();
        link.addProperty("href", href);
        link.addProperty("templated", true);
        return link;
    }

    /**
     * The channels of a Sky region: one per channel number of the TV guide, each as [xsi, lcn],
     * the xsi being the guide channel's number in Sky's service ids (2000 + its display order).
     */
    private void skyRegionChannels(BackendServer.Call call) throws IOException {
        JsonArray channels = new JsonArray();
        for (JsonElement c : EpgHandler.guide().getAsJsonArray("channels")) {
            JsonObject channel = c.getAsJsonObject();
            int xsi = 2000 + channel.get("display_order").getAsInt();
            for (String list : new String[] {"lcns", "hd_lcns"}) {
                if (channel.has(list)) {
                    for (JsonElement lcn : channel.getAsJsonArray(list)) {
                        JsonArray pair = new JsonArray();
                        pair.add(new com.google.gson.JsonPrimitive(list.equals("lcns") ? xsi : xsi + 100));
                        pair.add(new com.google.gson.JsonPrimitive(Integer.parseInt(lcn.getAsString())));
                        JsonObject entry = new JsonObject();
                        entry.add("c", pair);
                        channels.add(entry);
                    }
                }
            }
        }
        JsonObject init = new JsonObject();
        init.add("channels", channels);
        JsonObject answer = new JsonObject();
        answer.add("init", init);
        call.json(200, answer.toString());
    }
}
