/*
 * Turns a JSON string into a Date for Gson, using English day and month abbreviations, time, a
 * numeric zone offset and the year. When the text does not match that pattern, it logs the failure
 * and returns null.
 */
package com.beldetro.android.caa.starwatch;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.beldetro.android.caa.utils.Logger;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StarwatchDateDeserializer implements JsonDeserializer<Date> {

    private static final String TAG = StarwatchDateDeserializer.class.getSimpleName();
    /**
     * SimpleDateFormat keeps parse state and is not thread-safe, so one instance should not parse
     * on several threads at once.
     */
    private final SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        Date parsedDate = null;
        final String rawDate = json.getAsJsonPrimitive().getAsString();
        try {
            parsedDate = mSimpleDateFormat.parse(rawDate);
        } catch (ParseException e) {
            Logger.e(TAG, "JSON date Parsing ERROR.");
        }
        return parsedDate;
    }
}
