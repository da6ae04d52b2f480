/*
 * Gson deserializer that turns a JSON string into a ZeetagIcon by matching the enum name
 * regardless of case.
 */
package com.beldetro.android.caa.zeetags;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.beldetro.android.caa.utils.Logger;

import java.lang.reflect.Type;

public class ZeetagIconDeserializer implements JsonDeserializer<ZeetagItem.ZeetagIcon> {

    private static final String TAG = ZeetagIconDeserializer.class.getSimpleName();

    /**
     * Any failure, such as a non-primitive element making getAsString throw, is logged and yields
     * null rather than a JsonParseException; an unknown name also yields null through parse.
     */
    @Override
    public ZeetagItem.ZeetagIcon deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        ZeetagItem.ZeetagIcon parsed = null;
        try {
            String raw = json.getAsString();
            parsed = ZeetagItem.ZeetagIcon.parse(raw);
        } catch (Exception ex) {
            Logger.e(TAG, "Error parsing zeetag icon:" + json.toString(), ex);
        }
        return parsed;
    }

}
