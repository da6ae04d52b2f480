package com.beldetro.android.caa.notifications.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The layout of the alert and notification settings screen as the connector sends it: sections,
 * each with a title and its items (switches, spinners with their options, subtitles).
 */
public class NotificationsLayout {

    private List<NotificationSection> sections;

    /**
     * Each section followed by its items, in the order sent; the settings list shows them so.
     */
    public List<NotificationsLayoutElement> getFlatList() {
        List<NotificationsLayoutElement> list = new ArrayList<NotificationsLayoutElement>();
        if (sections != null) {
            for (NotificationSection section : sections) {
                list.add(section);
                if (section.items != null) {
                    list.addAll(section.items);
                }
            }
        }
        return list;
    }

    public enum NotificationItemType {
        @SerializedName("group")
        GROUP,
        @SerializedName("switch")
        SWITCH,
        @SerializedName("spinner")
        SPINNER,
        @SerializedName("subtitle")
        SUBTITLE
    }

    /** One row of the settings list. */
    public abstract static class NotificationsLayoutElement {
        private String title;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public abstract NotificationItemType getType();
    }

    /** A section header; its items follow it in the flat list. */
    public static class NotificationSection extends NotificationsLayoutElement {
        private List<NotificationLayoutItem> items;

        @Override
        public NotificationItemType getType() {
            return NotificationItemType.GROUP;
        }
    }

    /** A setting: a switch or a spinner under its key, or a subtitle. */
    public static class NotificationLayoutItem extends NotificationsLayoutElement {
        private String key;
        private String subtitle;
        private NotificationItemType type;
        private List<NotificationLayoutOption> options;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getSubtitle() {
            return subtitle;
        }

        @Override
        public NotificationItemType getType() {
            return type;
        }

        public void setType(NotificationItemType type) {
            this.type = type;
        }

        public List<NotificationLayoutOption> getOptions() {
            return options;
        }

        public void setOptions(List<NotificationLayoutOption> options) {
            this.options = options;
        }
    }

    /** One choice of a spinner: the title shown and the value sent. */
    public static class NotificationLayoutOption {
        private String title;
        private String value;

        public NotificationLayoutOption(String title, String value) {
            this.title = title;
            this.value = value;
        }

        public String getTitle() {
            return title;
        }

        public String getValue() {
            return value;
        }
    }
}
