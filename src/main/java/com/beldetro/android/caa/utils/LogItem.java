/*
 * Holds one log entry: a severity, a tag, the message text and the time the entry was created. The
 * constructor replaces a null tag with "(Untagged)" and a null entry with an empty string, and it
 * cuts longer entries to their first 1024 characters.
 */
package com.beldetro.android.caa.utils;

import com.beldetro.android.caa.R;

import java.util.Date;

public class LogItem {
    /**
     * Each level pairs a number with a colour resource. ALL uses -1, which is below every other
     * level.
     */
    public enum LogLevel {
        ALL(-1, R.color.log_level_verbose),
        VERBOSE(2, R.color.log_level_verbose),
        DEBUG(3, R.color.log_level_debug),
        INFO(4, R.color.log_level_info),
        WARN(5, R.color.log_level_warn),
        ERROR(6, R.color.log_level_error),
        ASSERT(7, R.color.log_level_assert);

        public int level;
        public int color;
        LogLevel(int level, int color) { this.level = level; this.color = color; }
    }

    public LogItem(LogLevel severity, String tag, String entry) {
        this.severity = severity;
        this.tag = tag == null ? "(Untagged)" : tag;
        if (entry == null) {
            entry = "";
        }
        else if (entry.length() > 1024) {
            entry = entry.substring(0, 1024);
        }
        this.entry = entry;
    }
    public LogLevel severity;
    public String tag;
    public Date date = new Date();
    public String entry;
}
