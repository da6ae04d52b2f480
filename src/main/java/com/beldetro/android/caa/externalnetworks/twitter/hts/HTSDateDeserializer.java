/*
 * Turns a JSON string into a Date for Gson by trying an ISO-style pattern with a literal Z, then a
 * Twitter-style pattern with a numeric zone offset, both in English and UTC. When neither pattern
 * matches, it logs an error and yields null instead of throwing.
 */
package com.beldetro.android.caa.externalnetworks.twitter.hts;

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
import java.util.TimeZone;

public class HTSDateDeserializer implements JsonDeserializer<Date> {

    /**
     * The quoted 'Z' is matched as a literal character, so the parsed instant depends only on the
     * UTC zone set before parsing.
     */
    private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
    private final SimpleDateFormat twitterDateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        Date ret;
        try {
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            ret = simpleDateFormat.parse(json.getAsJsonPrimitive().getAsString());
        } catch (ParseException e) {
            try {
                twitterDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                ret = twitterDateFormat.parse(json.getAsJsonPrimitive().getAsString());
            } catch (ParseException e1) {
                Logger.e(HTSManager.TAG, "HTSDateDeserializer Date parsing error.");
                ret = null;
            }
        }
        return ret;
    }

}
