package com.beldetro.android.caa.utils;

import android.content.Context;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.bookings.BookableProgramme;
import com.beldetro.android.caa.config.ServerTime;
import com.beldetro.android.caa.config.TimeReference;

import java.util.Calendar;

/**
 * Where a programme stands against the current time: all checks use the server's clock
 * ({@link ServerTime}) unless a time reference is given, and its time zone for "today".
 */
public class TimeUtils {

    /** "Watching" starts this long before the programme does (ends when it ends). */
    public static final long WATCHING_MARGIN_MS = 15 * 60 * 1000L;

    private TimeUtils() {
    }

    private static long now() {
        return ServerTime.getInstance().getNow();
    }

    /** On air now: started, not yet ended. */
    public static boolean isProgrammeOnNow(BookableProgramme programme) {
        return isProgrammeOnNow(programme, 0);
    }

    public static boolean isProgrammeOnNow(BookableProgramme programme, TimeReference timeReference) {
        return isOnAt(programme, timeReference.getCurrentTimeMillis(), 0);
    }

    /** On air now, counting the margin before the start and after the end as on air too. */
    public static boolean isProgrammeOnNow(BookableProgramme programme, long marginMs) {
        return isOnAt(programme, now(), marginMs);
    }

    public static boolean isProgrammeOnNow(BookableProgramme programme, TimeReference timeReference, long marginMs) {
        return isOnAt(programme, timeReference.getCurrentTimeMillis(), marginMs);
    }

    private static boolean isOnAt(BookableProgramme programme, long time, long marginMs) {
        return programme.getStartTime() - marginMs <= time && time < programme.getEndTime() + marginMs;
    }

    public static boolean hasProgrammeStarted(BookableProgramme programme) {
        return programme.getStartTime() <= now();
    }

    public static boolean hasProgrammeFinished(BookableProgramme programme) {
        return programme.getEndTime() <= now();
    }

    /** From WATCHING_MARGIN_MS before the start until the end: the user can say he is watching. */
    public static boolean isInTheWatchingBoundaries(BookableProgramme programme) {
        long now = now();
        return programme.getStartTime() - WATCHING_MARGIN_MS <= now && now < programme.getEndTime();
    }

    public static boolean isStartingToday(BookableProgramme programme) {
        return isStartingToday(programme.getStartTime());
    }

    /** The time falls on the server's current calendar day, in the server's time zone. */
    public static boolean isStartingToday(long startTime) {
        ServerTime serverTime = ServerTime.getInstance();
        Calendar today = Calendar.getInstance(serverTime.getTimeZone());
        today.setTimeInMillis(serverTime.getNow());
        Calendar start = Calendar.getInstance(serverTime.getTimeZone());
        start.setTimeInMillis(startTime);
        return today.get(Calendar.YEAR) == start.get(Calendar.YEAR)
                && today.get(Calendar.DAY_OF_YEAR) == start.get(Calendar.DAY_OF_YEAR);
    }

    /** A short duration such as "45m" or "1h 30m"; whole hours drop the minutes ("2h"). */
    public static String minsToShortString(Context context, int mins) {
        int hours = mins / 60;
        int minutes = mins % 60;
        if (hours == 0) {
            return context.getString(R.string.time_short_mins, minutes);
        } else if (minutes == 0) {
            return context.getString(R.string.time_short_hours, hours);
        }
        return context.getString(R.string.time_short_hours_mins, hours, minutes);
    }
}
