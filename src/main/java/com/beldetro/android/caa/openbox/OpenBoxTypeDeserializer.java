/*
 * Converts a JSON string value into an OpenboxType for Gson by passing the text to
 * OpenboxType.parse, so an unrecognised name falls back to UNMANAGED instead of failing
 * deserialization.
 */
package com.beldetro.android.caa.openbox;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.beldetro.android.caa.openbox.Openbox.OpenboxType;

import java.lang.reflect.Type;

public class OpenBoxTypeDeserializer implements JsonDeserializer<OpenboxType> {
    @Override public OpenboxType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return OpenboxType.parse(json.getAsString());
    }
}
