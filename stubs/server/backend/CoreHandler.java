package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

/**
 * The back-end stand-in's endpoints for the core part: the config service's HEAD request that
 * ServerTime reads the server clock from (the server sets the Date header of every answer), and
 * the location service (time zone and macro/ad region of the TVC, a region or a postcode), from
 * data/core/locations.json.
 */
final class CoreHandler implements BackendServer.Part {

    private static JsonObject sLocations;

    private static synchronized JsonObject locations() throws IOException {
        if (sLocations == null) {
            sLocations = new JsonParser().parse(BackendServer.data("core/locations.json")).getAsJsonObject();
        }
        return sLocations;
    }

    @Override
    public boolean serve(BackendServer.Call call) throws IOException {
        if (call.is("HEAD", "/config/")) {
            call.send(200, "application/json", new byte[0]);
        } else if (call.is("GET", "/location/")) {
            JsonElement location = location(call.query.get("region"), call.query.get("postcode"));
            if (location == null) {
                call.json(404, "{\"error\":\"no such location\"}");
            } else {
                call.json(200, location.toString());
            }
        } else {
            return false;
        }
        return true;
    }

    /** The answer for a region id, else a postcode, else the default; null when none is known. */
    static JsonElement location(String region, String postcode) throws IOException {
        JsonObject data = locations();
        String regionId;
        if (region != null) {
            regionId = region;
        } else if (postcode != null) {
            JsonElement state = postcode.matches("\\d{4,5}")
                    ? data.getAsJsonObject("postcode_states").get(postcode.substring(0, 1)) : null;
            regionId = state == null ? null : state.getAsString();
        } else {
            regionId = data.get("default").getAsString();
        }
        return regionId == null ? null : data.getAsJsonObject("regions").get(regionId);
    }
}
