/*
 * Turns one JSON object into a RemoteEvent for Gson. It reads event_type and maps it through
 * RemoteEventType.parse, then reads event_id and an ISO 8601 timestamp and builds the event
 * through its public constructor. When the type names an info class, it decodes
 * event_specific_info with the surrounding context and writes the result into the private info
 * field. Unknown types and any failure yield null instead of an exception, so lists of events can
 * contain nulls.
 */
package com.beldetro.android.caa.user.connector.remoteevents;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.beldetro.android.caa.utils.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.Date;

import misc.DateUtilsISO8601;

public class RemoteEventDeserializer implements JsonDeserializer<RemoteEvent> {

    private static final String TAG = RemoteEventDeserializer.class.getSimpleName();

    @Override
    public RemoteEvent deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        RemoteEvent event = null;
        try {
            JsonObject jevent = json.getAsJsonObject();

            // If event_type is missing, get returns null and getAsString throws; the outer catch
            // turns that into a null result.
            String eventTypeStr = jevent.get("event_type").getAsString();
            RemoteEventType eventType = RemoteEventType.parse(eventTypeStr);

            if (eventType == null) {
                Logger.e(TAG, "Unrecognised event type: " + eventTypeStr);
            } else {
                String eventId = jevent.get("event_id").getAsString();

                // An unparsable timestamp is only logged, and the event is still built with a null
                // timestamp.
                Date timestamp = null;
                try {
                    timestamp = DateUtilsISO8601.deserializeDate(jevent.get("timestamp").getAsString());
                } catch (ParseException e) {
                    Logger.e(TAG, "JSON date Parsing ERROR: " + e);
                }

                Constructor<?> eventConstructor = RemoteEvent.class.getConstructor(
                        String.class, RemoteEventType.class, Date.class);

                event = (RemoteEvent) eventConstructor.newInstance(eventId, eventType, timestamp);
                // Types whose infoType is null, and events that carry no event_specific_info, keep
                // info as null.
                if (eventType.infoType != null) {
                    JsonElement jeventSpecificInfo = jevent.get("event_specific_info");
                    if (jeventSpecificInfo != null) {
                        Object info = context.deserialize(jeventSpecificInfo, eventType.infoType);
                        // info has no setter, so it is written by reflection, and access is
                        // switched off again afterwards.
                        Field resultField = RemoteEvent.class.getDeclaredField("info");
                        resultField.setAccessible(true);
                        resultField.set(event, info);
                        resultField.setAccessible(false);
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "Error parsing event:" + json.toString(), e);
            // Returning null rather than rethrowing keeps a single bad element from failing the
            // whole response.
            event = null;
        }
        return event;
    }

}
