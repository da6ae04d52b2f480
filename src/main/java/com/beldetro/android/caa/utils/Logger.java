/*
 * Each level method funnels into log, which writes the line to android.util.Log, appends it to a
 * bounded in-memory buffer and then tells every registered listener, on the caller's thread. The
 * buffer is guarded by synchronizing on itself. Listeners sit in a copy-on-write list, so adding
 * or removing one while a notification is looping does not disturb that loop. getLogItems copies
 * the matching items under the same lock, so the caller can use its result freely.
 */
package com.beldetro.android.caa.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Logs through android.util.Log and keeps the latest items in memory for the in-app log viewer.
 */
public class Logger {

    public interface LogItemListener {
        void onLogItem(LogItem item);
    }

    /**
     * Cap on the buffer; once it is reached, each new item pushes out the oldest.
     */
    private static final int MAX_ITEMS = 500;
    private static final ArrayList<LogItem> sItems = new ArrayList<LogItem>();
    private static final List<LogItemListener> sListeners = new CopyOnWriteArrayList<LogItemListener>();

    public static void v(String tag, String msg) { log(LogItem.LogLevel.VERBOSE, tag, msg, null); }
    public static void v(String tag, String msg, Throwable tr) { log(LogItem.LogLevel.VERBOSE, tag, msg, tr); }
    public static void d(String tag, String msg) { log(LogItem.LogLevel.DEBUG, tag, msg, null); }
    public static void d(String tag, String msg, Throwable tr) { log(LogItem.LogLevel.DEBUG, tag, msg, tr); }
    public static void i(String tag, String msg) { log(LogItem.LogLevel.INFO, tag, msg, null); }
    public static void i(String tag, String msg, Throwable tr) { log(LogItem.LogLevel.INFO, tag, msg, tr); }
    public static void w(String tag, String msg) { log(LogItem.LogLevel.WARN, tag, msg, null); }
    public static void w(String tag, String msg, Throwable tr) { log(LogItem.LogLevel.WARN, tag, msg, tr); }
    public static void w(String tag, Throwable tr) { log(LogItem.LogLevel.WARN, tag, String.valueOf(tr), tr); }
    public static void e(String tag, String msg) { log(LogItem.LogLevel.ERROR, tag, msg, null); }
    public static void e(String tag, String msg, Throwable tr) { log(LogItem.LogLevel.ERROR, tag, msg, tr); }

    private static void log(LogItem.LogLevel level, String tag, String msg, Throwable tr) {
        // A throwable's stack trace is appended below the message, so the buffer and logcat both
        // show it.
        String text = tr == null ? msg : msg + '\n' + Log.getStackTraceString(tr);
        // Logcat gets placeholders for a null tag or text; the stored item keeps them as given.
        Log.println(level.level, tag == null ? "(Untagged)" : tag, text == null ? "" : text);
        LogItem item = new LogItem(level, tag, text);
        synchronized (sItems) {
            sItems.add(item);
            // With 500 items kept, the 501st add drops index 0, so the size never exceeds
            // MAX_ITEMS after the block.
            if (sItems.size() > MAX_ITEMS) {
                sItems.remove(0);
            }
        }
        // Runs outside the lock, so a slow listener does not hold up other threads' logging or
        // reads.
        for (LogItemListener listener : sListeners) {
            listener.onLogItem(item);
        }
    }

    /**
     * The kept items at or above the given level whose tag or text holds the filter (any, when null or empty).
     */
    public static ArrayList<LogItem> getLogItems(LogItem.LogLevel severity, String filter) {
        ArrayList<LogItem> result = new ArrayList<LogItem>();
        // Lowercased once here; tag and entry are lowercased per item, making the match
        // case-insensitive.
        String needle = filter == null ? "" : filter.toLowerCase();
        synchronized (sItems) {
            for (LogItem item : sItems) {
                // Compares the numeric priority also given to Log.println, so a higher severity
                // keeps fewer items.
                if (item.severity.level >= severity.level
                        && (needle.isEmpty() || item.tag.toLowerCase().contains(needle) || item.entry.toLowerCase().contains(needle))) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    public static void addListener(LogItemListener listener) {
        sListeners.add(listener);
    }

    public static void removeListener(LogItemListener listener) {
        sListeners.remove(listener);
    }
}
