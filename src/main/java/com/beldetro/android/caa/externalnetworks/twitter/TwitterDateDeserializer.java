package com.beldetro.android.caa.externalnetworks.twitter;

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

/**
 * Gson adapter for Twitter's created_at dates, e.g. "Wed Aug 27 13:08:45 +0000 2008". English
 * names are forced, so parsing does not depend on the device locale. Each request registers its own
 * instance, so the formatter is never shared between threads.
 */
public class TwitterDateDeserializer implements JsonDeserializer<Date> {

    private static final String TAG = TwitterDateDeserializer.class.getSimpleName();
    private final SimpleDateFormat mTwitterDateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // An unparseable date becomes null, so only that tweet is dropped (Tweet.parse needs a
        // date), not the whole response.
        Date parsedDate = null;
        final String rawDate = json.getAsJsonPrimitive().getAsString();
        try {
            parsedDate = mTwitterDateFormat.parse(rawDate);
        } catch (ParseException e) {
            Logger.e(TAG, "Twitter date parsing error: " + rawDate);
        }
        return parsedDate;
    }
}
