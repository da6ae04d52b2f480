/*
 * Holds four reminder timing and count values that are returned as stored. The first is a long and
 * the rest are ints, and no units or ranges are checked here.
 */
package com.beldetro.android.caa.config.configservice.model;

public class ConfigRateReminder {
    
    private long time_before_first_reminder;
    
    private int time_before_reminder;
    
    private int min_number_reminders;
    
    private int time_between_reminders;
    
    public long getTimeBeforeFirstReminder() {
        return time_before_first_reminder;
    }
    
    public int getTimeBeforeReminder() {
        return time_before_reminder;
    }

    public int getMinNumberOfReminders() {
        return min_number_reminders;
    }
    
    public int getTimeBetweenReminders() {
        return time_between_reminders;
    }

}
