package com.beldetro.android.caa.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppGlobals;
import com.beldetro.android.caa.config.ServerTime;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Cached SimpleDateFormat objects are shared by every caller and keep internal state, and nothing
 * here is synchronized, so concurrent use needs outside locking.
 */
public class DateFormatter {

    private TimeZone timeZone;
    private final Map<String, SimpleDateFormat> patternFormatterMap = new HashMap<String, SimpleDateFormat>();

    private static DateFormatter instance;

    final static String YEAR_PATTERN = "yyyy";
    final static String TIME_PATTERN = "h:mma";
    final static String DAY_OF_MONTH_PATTERN = "d";
    final static String MONTH_PATTERN = "MMM";

    final static String WEEKDAY_PATTERN = "EEE";
    final static String WEEKDAY_LONG_PATTERN = "EEEE";

    private final static int SECS_IN_MINUTE = 60;
    private final static int SECS_IN_HOUR = SECS_IN_MINUTE * 60;
    /**
     * 3600 * 12 = 43200 seconds.
     */
    public final static int SECS_IN_12HOURS = SECS_IN_HOUR * 12;
    private final static int SECS_IN_DAY = SECS_IN_HOUR * 24;

    public static enum DateFormat {
        NORMAL, SHORT, TWEETLARGE
    }

    public static DateFormatter getInstance() {
        if (instance == null) {
            instance = new DateFormatter();
        }
        return instance;
    }

    private DateFormatter() {
        // The zone is read once from ServerTime; later changes reach this singleton only through
        // setTimeZone.
        timeZone = ServerTime.getInstance().getTimeZone();
    }

    /**
     * Allows setting a new time zone on a formatter.
     */
    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
        // Cached formatters keep the zone they were built with, so each one is updated to match
        // new ones.
        for (SimpleDateFormat simpleDateFormat : patternFormatterMap.values()) {
            simpleDateFormat.setTimeZone(timeZone);
        }
    }

    /**
     * Accepts a pattern and formats the start time with the formatter
     * associated.
     * (The format forcibly "am" and "pm" to lowercase)
     *
     * @param longTime  a time in milliseconds
     * @return {@link String} data formatted using {@link SimpleDateFormat}
     */
    public String formatTime(final long longTime, final String pattern) {
        return formatTime(new Date(longTime), pattern);
    }

    /**
     * Accepts a pattern and formats the start time with the formatter
     * associated.
     * (The format forcibly "am" and "pm" to lowercase)
     *
     * @param date  an {@link Date} representing a time
     * @return {@link String} data formatted using {@link SimpleDateFormat}
     */
    public String formatTime(final Date date, final String pattern) {
        // Pattern must not be null: getFormatter returns null for it, and calling format on that
        // fails.
        String formattedDate = getFormatter(pattern).format(date);
        // Only the literal "AM" and "PM" are lowercased, so "h:mma" gives e.g. "2:40pm". Locales
        // with other markers are left as they are.
        formattedDate = formattedDate.replaceAll("AM", "am");
        formattedDate = formattedDate.replaceAll("PM", "pm");
        return formattedDate;
    }

    /**
     * Accepts a pattern and returns a SimpleDateFormat associated to the pattern
     * otherwise it creates a new formatter.
     *
     * @param pattern to check / create a Formatter
     *
     * @return {@link SimpleDateFormat} matching Pattern
     */
    private SimpleDateFormat getFormatter(final String pattern) {
        if (pattern == null) {
            return null;
        }

        SimpleDateFormat simpleDateFormat = patternFormatterMap.get(pattern);
        if (simpleDateFormat == null) {
            // The locale is read once, when the pattern is first used; the cached formatter keeps
            // it even if the default locale changes later.
            simpleDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
            simpleDateFormat.setTimeZone(timeZone);
            patternFormatterMap.put(pattern, simpleDateFormat);
        }

        return simpleDateFormat;
    }


    /** Formats a date "short period ago" */
    public String formatCreatedDate(Date createdDate) {
        return formatCreatedDate(createdDate, DateFormat.NORMAL);
    }

    /**
     * @param maxAgeSeconds you do not want to display the created date of anything older than maxAgeSeconds, so you find out the age of createdDate and if its older than maxAge, it's '' so you don't display it. (max age in seconds)
     */
    public String formatCreatedDate(Date createdDate, DateFormat dateFormat, long maxAgeSeconds) {
        // Returns "" for a null date or for anything older than maxAgeSeconds.
        String s = "";
        if (createdDate == null) {
            return s;
        }
        long currentTimeMillis = ServerTime.getInstance().getNow();
        // Whole seconds, truncated. A date in the future gives a negative age and is never past
        // maxAge.
        int secs = (int)((currentTimeMillis - createdDate.getTime()) / 1000);
        if (secs > maxAgeSeconds) {
            // In live debug builds, too-old items are still shown, prefixed with "D ".
            return AppGlobals.sLiveDebug ? "D " + formatCreatedDate(createdDate, dateFormat) : "";
        }
        s = formatCreatedDate(createdDate, dateFormat);
        return s;
    }
    /**
     * Creates String to indicate the "short period ago" of a given datetime
     */
    public String formatCreatedDate(Date createdDate, DateFormat fmt) {
        String s = "";
        if (createdDate == null) {
            return s;
        }

        Resources res = BeldetroApplication.getInstance().getResources();
        long currentTimeMillis = ServerTime.getInstance().getNow();
        // A creation time ahead of server "now" is clamped to 0, which shows as the plural seconds
        // string with 0.
        int secs = (int)((currentTimeMillis - createdDate.getTime()) / 1000);
        if (secs < 0) {
            secs = 0;
        }


        int secago = 0;
        int secsago = 0;
        int minago = 0;
        int minsago = 0;
        int hourago = 0;
        int hoursago = 0;
        int dayago = 0;
        int daysago = 0;

        if (fmt == DateFormat.TWEETLARGE) {
            // TWEETLARGE ignores age and shows an absolute date, with the lowercase marker
            // appended directly, e.g. "13 Sep 2012 at 08:30pm". These formatters are not cached
            // and are not given this instance's time zone.
            SimpleDateFormat df = new SimpleDateFormat("d MMM yyyy 'at' hh:mm", Locale.getDefault());
            SimpleDateFormat amdf = new SimpleDateFormat("a", Locale.getDefault());
            s = df.format(createdDate) + amdf.format(createdDate).toLowerCase(Locale.getDefault());
            return s;
        }
        else if (fmt == DateFormat.SHORT) {
            // SHORT and NORMAL differ only in their string resources. Each plural resource must
            // contain its placeholder: {s}, {m}, {h} or {d}.
            secago = R.string.created_short_secago;
            secsago = R.string.created_short_secsago;
            minago = R.string.created_short_minago;
            minsago = R.string.created_short_minsago;
            hourago = R.string.created_short_hourago;
            hoursago = R.string.created_short_hoursago;
            dayago = R.string.created_short_dayago;
            daysago = R.string.created_short_daysago;
        }
        else {
            secago = R.string.created_secago;
            secsago = R.string.created_secsago;
            minago = R.string.created_minago;
            minsago = R.string.created_minsago;
            hourago = R.string.created_hourago;
            hoursago = R.string.created_hoursago;
            dayago = R.string.created_dayago;
            daysago = R.string.created_daysago;
        }

        // short format shows the plain date once it is older than a day
        if ((fmt == DateFormat.SHORT) && (secs > SECS_IN_DAY)) {
            // e.g. "05 Sep". The test is strictly greater, so exactly 86400 seconds still falls
            // through to the days branch and reads as one day.
            SimpleDateFormat df = new SimpleDateFormat("dd MMM", Locale.getDefault());
            s = df.format(createdDate);
        }

        /* If less than 1 min */
        else if (secs < SECS_IN_MINUTE) {
            // The singular string is used only for exactly 1; 0 uses the plural.
            if (secs == 1) {
                s = res.getString(secago);
            }
            else {
                String fmtString = res.getString(secsago);
                fmtString = fmtString.replace("{s}", Integer.toString(secs));
                s = fmtString;
            }
        }

        /* If less than 1 hour */
        else if (secs < SECS_IN_HOUR) {
            // Integer division floors: 119 seconds gives 1 minute, 3599 gives 59.
            int mins = secs / SECS_IN_MINUTE;
            if (mins == 1) {
                s = res.getString(minago);
            }
            else {
                String fmtString = res.getString(minsago);
                fmtString = fmtString.replace("{m}", Integer.toString(mins));
                s = fmtString;

            }
        }

        /* If less than 1 day */
        else if (secs < SECS_IN_DAY) {
            // 7199 seconds still gives 1 hour.
            int hours = secs / SECS_IN_HOUR;
            if (hours == 1) {
                s = res.getString(hourago);
            }
            else {
                String fmtString = res.getString(hoursago);
                fmtString = fmtString.replace("{h}", Integer.toString(hours));
                s = fmtString;
            }
        }

        /* Days */
        else {
            // 172800 seconds gives 2 days.
            int days = secs / SECS_IN_DAY;
            if (days == 1) {
                s = res.getString(dayago);
            }
            else {
                String fmtString = res.getString(daysago);
                fmtString = fmtString.replace("{d}", Integer.toString(days));
                s = fmtString;
            }
        }
        return s;
    }


    // -----------------------------------------------------------------------
    //                         Helper Methods
    // -----------------------------------------------------------------------

    /**
     * Get e.g. 2012
     */
    public static String getFormattedYear(final long startTime) {
        return getInstance().formatTime(startTime, YEAR_PATTERN);
    }

    /**
     * Get e.g. Sep
     */
    public static String getFormattedMonth(final long startTime) {
        return getInstance().formatTime(startTime, MONTH_PATTERN);
    }

    /**
     * Get e.g. 13
     */
    public static String getFormattedDayOfMonth(final long startTime) {
        return getInstance().formatTime(startTime, DAY_OF_MONTH_PATTERN);
    }

    /**
     * Get e.g. Thursday or Thu
     *
     * @param longWeekDay true if you want the full weekday
     */
    public static String getFormattedDayOfWeek(final long startTime, final boolean longWeekDay) {
        return getInstance().formatTime(startTime, longWeekDay ? WEEKDAY_LONG_PATTERN : WEEKDAY_PATTERN);
    }

    /**
     * Get local time formatted according to the user's time preference
     * (e.g. 13:33 or 1:33 PM)
     */
    public static String getFormattedTimeUsingUsersPreference(Context context, long startTime) {
        // Follows the device's 12/24-hour setting. It uses neither this instance's time zone nor
        // the am/pm lowercasing.
        java.text.DateFormat dateFormat = android.text.format.DateFormat.getTimeFormat(context);
        Date date = new Date(startTime);
        return dateFormat.format(date);
    }

    /**
     * Get local start time: (e.g. 2:40pm, 5:00am, 5:48am)
     */
    public static String getFormattedStartTime(final long startTime) {
        return getInstance().formatTime(startTime, TIME_PATTERN);
    }

    /**
     * Get local end time: (e.g. 2:40pm, 5:00am, 5:48am)
     */
    public static String getFormattedEndTime(final long endTime) {
        return getInstance().formatTime(endTime, TIME_PATTERN);
    }

    /**
     * Get the show's start date and time: (e.g. Sep 13 8:30pm)
     */
    public static String getFormattedStartDateAndTime(final long startTime) {
        return getFormattedMonth(startTime) + " " + getFormattedDayOfMonth(startTime) + " " + getFormattedStartTime(startTime);
    }

    /**
     * e.g. "Jan 24 9:00pm - 9:30pm", or "Jan 24, 2012 9:00pm" when not in the current year
     */
    public static String getFormattedFullDate(final long startTime, final long endTime) {
        String ret = getFormattedMonth(startTime) + " " + getFormattedDayOfMonth(startTime);
        long now = ServerTime.getInstance().getNow();
        // Both years are formatted in this instance's time zone. For another year only the start
        // time is shown, with no end time.
        if (!getFormattedYear(startTime).equals(DateFormatter.getInstance().formatTime(now, YEAR_PATTERN))) {
            ret += ", " + getFormattedYear(startTime) + " " + getFormattedStartTime(startTime);
        }
        else {
            ret += " " + getFormattedDuration(startTime, endTime);
        }

        return ret;
    }

    /**
     * Mon 2:15pm
     */
    public static String getFormattedDayAndStartTime(final long startTime) {
        return getFormattedDayOfWeek(startTime, false) + " " + getFormattedStartTime(startTime);
    }

    /**
     * Mon 2:15pm - 3:45pm
     */
    public static String getFormattedDayAndStartTimeAndEndTime(final long startTime, final long endTime) {
        return getFormattedDayOfWeek(startTime, false) + " " + getFormattedDuration(startTime, endTime);
    }

    /**
     * Today, 2:15pm
     * or if not today: Monday, 2:15pm
     */
    public static String getTodayOrFormattedDayAndStartTime(Context context, final long startTime) {
        StringBuilder builder = new StringBuilder();
        if (TimeUtils.isStartingToday(startTime)) {
            builder.append(context.getString(R.string.today));
        }
        else {
            builder.append(getFormattedDayOfWeek(startTime, true));
        }

        builder.append(", ").append(getFormattedStartTime(startTime));

        return builder.toString();
    }

    /**
     * 2:15pm - 3:45pm
     */
    public static String getFormattedDuration(final long startTime, final long endTime) {
        return getFormattedStartTime(startTime) + " - " + getFormattedEndTime(endTime);
    }

    /**
     * Take a number of seconds and return it in format : hh:mm:ss
     */
    @SuppressLint("DefaultLocale")
    public static String hoursMinsSecs(final long seconds) {
        // e.g. 3725 gives "01:02:05". Hours do not wrap at 24, so 90000 gives "25:00:00".
        long secs = seconds % SECS_IN_MINUTE;
        long mins = (seconds % SECS_IN_HOUR) / SECS_IN_MINUTE;
        long hours = seconds / SECS_IN_HOUR;

        return String.format("%02d:%02d:%02d", hours, mins, secs);
    }
}
