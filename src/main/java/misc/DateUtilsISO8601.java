package misc;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ISO 8601 date-times as the services send them: "2014-05-20T19:30:00Z",
 * "2014-05-20T19:30:00.250+01:00" (also "+0100" or "+01"), or a plain date "2014-05-20" (UTC
 * midnight). A time without a zone is taken as UTC. formatTime writes UTC with a "Z".
 */
public class DateUtilsISO8601 {

    private static final Pattern ISO8601 = Pattern.compile(
            "(\\d{4})-(\\d{2})-(\\d{2})"
                    + "(?:[T ](\\d{2}):(\\d{2})(?::(\\d{2})(?:[.,](\\d{1,9}))?)?"
                    + "(Z|[+-]\\d{2}(?::?\\d{2})?)?)?");

    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    private DateUtilsISO8601() {
    }

    /** The time (epoch milliseconds) as "yyyy-MM-dd'T'HH:mm:ss'Z'" in UTC. */
    public static String formatTime(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(UTC);
        return format.format(new Date(time));
    }

    /**
     * Parses an ISO 8601 date-time; null gives null. Throws ParseException for any other text that
     * is not one, or that names a day or time that does not exist.
     */
    public static Date deserializeDate(String text) throws ParseException {
        if (text == null) {
            return null;
        }
        Matcher m = ISO8601.matcher(text.trim());
        if (!m.matches()) {
            throw new ParseException("Not an ISO 8601 date: " + text, 0);
        }
        Calendar calendar = new GregorianCalendar(UTC, Locale.US);
        calendar.setLenient(false);
        calendar.clear();
        calendar.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)),
                number(m.group(4)), number(m.group(5)), number(m.group(6)));
        if (m.group(7) != null) {
            String fraction = (m.group(7) + "00").substring(0, 3);
            calendar.set(Calendar.MILLISECOND, Integer.parseInt(fraction));
        }
        long time;
        try {
            time = calendar.getTimeInMillis();
        } catch (IllegalArgumentException e) {
            throw new ParseException("Not a valid date: " + text, 0);
        }
        String zone = m.group(8);
        if (zone != null && !"Z".equals(zone)) {
            String digits = zone.substring(1).replace(":", "");
            int offsetMinutes = Integer.parseInt(digits.substring(0, 2)) * 60
                    + (digits.length() > 2 ? Integer.parseInt(digits.substring(2)) : 0);
            // local time = UTC + offset, so UTC = local time - offset
            time -= (zone.charAt(0) == '-' ? -offsetMinutes : offsetMinutes) * 60000L;
        }
        return new Date(time);
    }

    private static int number(String group) {
        return group == null ? 0 : Integer.parseInt(group);
    }

    /** Gson deserializer for Date fields sent as ISO 8601 strings. */
    public static class Deserializer implements JsonDeserializer<Date> {
        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            if (json == null || json.isJsonNull()) {
                return null;
            }
            try {
                return deserializeDate(json.getAsString());
            } catch (ParseException e) {
                throw new JsonParseException(e.getMessage(), e);
            }
        }
    }
}
