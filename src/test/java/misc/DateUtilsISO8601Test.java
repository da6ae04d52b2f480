/*
 * Checks the ISO 8601 parser and formatter with one instant written in several forms: Z, offsets
 * with and without a colon, a fraction, no seconds, and a date alone. Null passes through as null.
 * Malformed or out-of-range texts must throw ParseException. Formatting drops milliseconds. The
 * Gson deserializer maps JSON null to null and turns bad text into a JsonParseException.
 */
package misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.text.ParseException;
import java.util.Date;

import org.junit.Test;

/** The ISO 8601 forms the services send, and what is refused. */
public class DateUtilsISO8601Test {

    private static final long T = 1400614200000L; // 2014-05-20T19:30:00Z

    @Test
    public void readsUtcOffsetsFractionsAndPlainDates() throws ParseException {
        assertEquals(T, DateUtilsISO8601.deserializeDate("2014-05-20T19:30:00Z").getTime());
        // 20:30 at +01:00 is 19:30 UTC, and 09:30 at -1000 below is 19:30 UTC too.
        assertEquals(T, DateUtilsISO8601.deserializeDate("2014-05-20T20:30:00+01:00").getTime());
        assertEquals(T, DateUtilsISO8601.deserializeDate("2014-05-20T09:30:00-1000").getTime());
        // .25 is a quarter second, so 250 ms after T.
        assertEquals(T + 250, DateUtilsISO8601.deserializeDate("2014-05-20T19:30:00.25Z").getTime());
        assertEquals(T, DateUtilsISO8601.deserializeDate("2014-05-20T19:30Z").getTime());
        // A date alone is read as midnight UTC: 19 h 30 min, 70,200,000 ms, before T.
        assertEquals(T - (19 * 60 + 30) * 60000L, DateUtilsISO8601.deserializeDate("2014-05-20").getTime());
        assertNull(DateUtilsISO8601.deserializeDate(null));
    }

    @Test
    public void refusesWhatIsNoDate() {
        // 30 February and hour 25 must be refused rather than rolled over into the next day.
        for (String text : new String[] {"", "tomorrow", "20/05/2014", "2014-02-30T10:00:00Z", "2014-05-20T25:00:00Z"}) {
            try {
                DateUtilsISO8601.deserializeDate(text);
                fail("parsed " + text);
            } catch (ParseException expected) {
                // refused
            }
        }
    }

    @Test
    public void formatsUtcAndReadsItBack() throws ParseException {
        // The extra 999 ms are dropped, not rounded up to the next second.
        String text = DateUtilsISO8601.formatTime(T + 999);
        assertEquals("2014-05-20T19:30:00Z", text);
        assertEquals(T, DateUtilsISO8601.deserializeDate(text).getTime());
    }

    /**
     * Gson fills the field by reflection, so no constructor or accessor is needed.
     */
    static class Event {
        Date when;
    }

    @Test
    public void gsonDeserializerReadsDatesAndReportsBadOnes() {
        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateUtilsISO8601.Deserializer()).create();
        // 21:30 at +02:00 is 19:30 UTC.
        assertEquals(T, gson.fromJson("{\"when\":\"2014-05-20T21:30:00+02:00\"}", Event.class).when.getTime());
        assertNull(gson.fromJson("{\"when\":null}", Event.class).when);
        try {
            gson.fromJson("{\"when\":\"soon\"}", Event.class);
            fail();
        } catch (JsonParseException expected) {
            // reported to the request as a parse error
        }
    }
}
