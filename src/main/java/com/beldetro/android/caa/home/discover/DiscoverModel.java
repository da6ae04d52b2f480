/*
 * Holds the discover screen's data: a list of sections, each with an id, title, layout and list of
 * items. Sections and items both implement the adapter item interface, so one adapter list can mix
 * section headers and items. A section always reports the section-header type, while an item
 * reports whatever type was last set on it. Both compare and hash by value, so section and item
 * lists can be compared with List.equals.
 */
package com.beldetro.android.caa.home.discover;

import com.beldetro.android.caa.home.discover.DiscoverAdapter.DiscoverAdapterItemType;

import java.util.List;

import static com.beldetro.android.caa.home.discover.DiscoverAdapter.DiscoverAdapterItemType.SECTION_HEADER;

public class DiscoverModel {

    /**
     * Has no setter here; getSections hands back this same list reference, so callers share it
     * rather than get a copy.
     */
    private List<DiscoverSection> sections;

    public List<DiscoverSection> getSections() {
        return sections;
    }

    /**
     * One titled group of items; in the adapter it stands for its own header row.
     */
    public static class DiscoverSection implements DiscoverAdapter.DiscoverAdapterItem {

        private String id;
        private String title;
        /**
         * Compared by constant name in equals and hashed by name().
         */
        private DiscoverSectionLayout layout;
        private List<DiscoverItem> items;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public DiscoverSectionLayout getLayout() {
            return layout;
        }

        public List<DiscoverItem> getItems() {
            return items;
        }

        @Override
        public DiscoverAdapterItemType getAdapterItemType() {
            // Fixed for every section, unlike DiscoverItem, whose type is assigned from outside.
            return SECTION_HEADER;
        }

        @Override
        public int hashCode() {
            // Concatenates id, title, layout name and the items list's hash into one string and
            // hashes that; a null id or title becomes the text "null". Sections that are equal
            // under equals have the same four parts, so they get the same hash.
            return (id + title + layout.name() + items.hashCode()).hashCode();
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (o == null || !(o instanceof DiscoverSection)) {
                return false;
            }

            DiscoverSection discoverSection = (DiscoverSection) o;

            // Each field is compared null-safely: both null counts as a match, and one null
            // against a value does not. Items are compared with List.equals, so order and each
            // item's own equals matter.
            return (id == null ? discoverSection.id == null : id.equals(discoverSection.id)) &&
                    (title == null ? discoverSection.title == null :
                            title.equals(discoverSection.title)) &&
                    (layout == null ? discoverSection.layout == null :
                            discoverSection.layout != null && layout.name().equals(discoverSection.layout.name()))
                    &&
                    (items == null ? discoverSection.items == null :
                            items.equals(discoverSection.items));
        }
    }

    /**
     * A single card or row; only its adapter type can be changed after creation.
     */
    public static class DiscoverItem implements DiscoverAdapter.DiscoverAdapterItem {

        private String id;
        private DiscoverEntityType entity_type;
        private String title;
        private String tag_line;
        private String image;
        private String internal_url;
        private String web_url;
        private boolean auto_launch;
        /**
         * Stays null until setAdapterItemType is called, and getAdapterItemType returns null until
         * then.
         */
        private DiscoverAdapterItemType adapterItemType;

        public String getId() {
            return id;
        }

        public DiscoverEntityType getEntityType() {
            return entity_type;
        }

        public String getTitle() {
            return title;
        }

        public String getTagLine() {
            return tag_line;
        }

        public String getImage() {
            return image;
        }

        public String getInternalUrl() {
            return internal_url;
        }

        public String getWebUrl() {
            return web_url;
        }

        public boolean shouldAutoLaunch() {
            return auto_launch;
        }

        public void setAdapterItemType(DiscoverAdapterItemType adapterItemType) {
            this.adapterItemType = adapterItemType;
        }

        @Override
        public DiscoverAdapter.DiscoverAdapterItemType getAdapterItemType() {
            return adapterItemType;
        }

        @Override
        public int hashCode() {
            // Hashes only id, title, tag_line, image and internal_url. entity_type is checked in
            // equals but not hashed, which still keeps equal items at equal hashes.
            return (id + title + tag_line + image + internal_url).hashCode();
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (o == null || !(o instanceof DiscoverItem)) {
                return false;
            }

            DiscoverItem discoverItem = (DiscoverItem) o;

            // web_url, auto_launch and adapterItemType are left out, so two items that differ only
            // in these compare equal.
            return (id == null ? discoverItem.id == null : id.equals(discoverItem.id)) &&
                    (entity_type == null ? discoverItem.entity_type == null :
                            entity_type == discoverItem.entity_type) &&
                    (title == null ? discoverItem.title == null : title.equals(discoverItem.title)) &&
                    (tag_line == null ? discoverItem.tag_line == null :
                            tag_line.equals(discoverItem.tag_line)) &&
                    (image == null ? discoverItem.image == null :
                            image.equals(discoverItem.image)) &&
                    (internal_url == null ? discoverItem.internal_url == null :
                            internal_url.equals(discoverItem.internal_url));

        }
    }

    /**
     * How a section's items are laid out.
     */
    public enum DiscoverSectionLayout {
        HEROED,
        LIST
    }

    /**
     * Click tracking sends the lowercased constant name, and only FEED gets the auto-launch extra
     * on click.
     */
    public enum DiscoverEntityType {
        BRAND,
        FEED,
        FEEDITEM,
        TVROOM,
        TVROOMITEM,
        WEB,
        ONDEMAND
    }
}
