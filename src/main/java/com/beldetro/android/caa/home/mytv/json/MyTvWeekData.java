/*
 * Holds the week feed: a header style, a version, and a list of sections, each with an id, a
 * display name and its items. Sections can be parsed from the feed or built in code through the
 * setters and addItem.
 */
package com.beldetro.android.caa.home.mytv.json;

import com.beldetro.android.caa.home.mytv.json.MyTvNowData.MyTvItem;

import java.util.ArrayList;
import java.util.List;

import misc.Utils;

public class MyTvWeekData {

    public enum HeaderStyle {
        FIXED,
        FLOATING
    }

    private HeaderStyle header_style;

    private String version;

    private List<MyTvWeekSection> sections;

    public HeaderStyle getHeaderStyle() {
        return header_style;
    }

    public String getVersion() {
        return version;
    }

    public List<MyTvWeekSection> getSections() {
        return sections;
    }

    public static class MyTvWeekSection {
        // id that identifies the section
        private String id;

        // the human readable name of the section
        private String name;

        private List<MyTvItem> items;

        public String getId() {
            return id;
        }

        /**
         * Returns the raw name, the same as calling getName(false).
         */
        public String getName() {
            return getName(false);
        }
        
        /**
         * When capitalized is true, the name is passed through Utils.capitalize; otherwise it is
         * returned unchanged.
         */
        public String getName(boolean capitalized) {
            return capitalized ? Utils.capitalize(name) : name;
        }

        /**
         * May return null for a section that was never given items, because the list is only
         * created on the first call to addItem.
         */
        public List<MyTvItem> getItems() {
            return items;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * Creates the item list the first time an item is added, then appends the item, keeping
         * the order in which items are added.
         */
        public void addItem(MyTvItem item) {
            if (items == null) {
                items = new ArrayList<MyTvItem>();
            }

            items.add(item);
        }
    }
}
