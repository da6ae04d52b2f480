/*
 * Holds a TV picks response: a personalised flag, a version and a list of sections, where each
 * section holds items that may carry social data and a programme. Sections and items both
 * implement TvPicksListElement, so one flat list can mix headers and items and pick a row layout
 * from getListElementType. Items get their section id and personalised flag only through setters,
 * so the code that flattens the sections must set them before items are shown. A programme's
 * bookability checks ask the Epg service about the brand on the first call, and the answer changes
 * when the listener callback arrives.
 */
package com.beldetro.android.caa.home.tvpicks.json;

import android.text.TextUtils;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.bookings.BookableProgrammeWithMasterBrandId;
import com.beldetro.android.caa.home.tvpicks.adapter.TvPicksListElementType;
import com.beldetro.android.caa.tvrooms.models.data.TvRoomsRoom;

import epg.Epg;
import epg.EpgProgramme;

import java.util.List;

public class TvPicks {
    /**
     * No method in this class assigns these three fields; they are only read here.
     */
    private boolean personalised;
    private String version;
    private List<TvPicksSection> sections;

    public boolean isPersonalised() {
        return personalised;
    }

    public String getVersion() {
        return version;
    }

    public List<TvPicksSection> getSections() {
        return sections;
    }

    /**
     * Section header row. Its isPersonalised is always false whatever the response flag says, and
     * getSectionId returns the section's own id so items can be matched to it.
     */
    public static class TvPicksSection implements TvPicksListElement {

        private String id;
        private String name;
        private String title;
        private List<TvPicksItem> items;

        @Override
        public TvPicksListElementType getListElementType() {
            return TvPicksListElementType.SECTION_HEADER;
        }

        @Override
        public String getSectionId() {
            return id;
        }

        @Override
        public boolean isPersonalised() {
            return false;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            // A non-empty title wins over name; for example, title "" and name "Drama" yields
            // "Drama", and a null title also falls back to name.
            return !TextUtils.isEmpty(title) ? title : name;
        }

        public List<TvPicksItem> getItems() {
            return items;
        }

        /**
         * Assumes items is not null; if a section has no item list, this throws a
         * NullPointerException.
         */
        public int size() {
            return items.size();
        }

        public static class TvPicksItem implements TvPicksListElement {
            public static enum Type {
                SHOW, ROOM, OPENBOX
            }

            public static class TvPicksSocial {
                private String count;
                private int social_count;
                private String unit;
                private String color;
                private TvRoomsRoom tv_room;

                public String getCount() {
                    return count;
                }

                public int getCountInt() {
                    return social_count;
                }

                public String getUnit() {
                    return unit;
                }

                /**
                 * For example, "#3366CC" parses to 0x3366CC. A null or empty color throws inside
                 * the try and gives 0, and so does eight-digit text such as "#FF3366CC", which
                 * exceeds the signed range of Integer.parseInt.
                 */
                public int getColor() {
                    int color = 0;
                    try {
                        // Strip the leading '#' and parse the rest as hex, ignoring any errors
                        String updateString = this.color.substring(1,this.color.length());
                        color = Integer.parseInt(updateString, 16);
                    }  catch (Exception ignore){
                    }
                    return color;
                }

                public int getOpaqueColor() {
                    // Forces the alpha byte to full, so 0x3366CC becomes 0xFF3366CC; a failed
                    // parse gives 0xFF000000.
                    return getColor() | 0xff000000;
                }

                public TvRoomsRoom getTvRoom() {
                    return tv_room;
                }


            }

            /**
             * Broadcast data for a show item; it also acts as its own Epg listener so it can learn
             * whether its brand is bookable.
             */
            public static class TvPicksProgramme implements BookableProgrammeWithMasterBrandId, Epg.LoadProgrammeListener {

                private String channelbroadcastevent_id;
                private String broadcastevent_id;
                private String episode_id;
                private String brand_id;

                private String title;
                private long start_time;
                private long end_time;
                private String image;

                private TvPicksChannel channel;

                public TvPicksChannel getChannel() {
                    return channel;
                }

                public static class TvPicksChannel {
                    private String service_id;
                    private String channel_id;
                    private String channel_name;
                    private String masterbrand_id;

                    public String getServiceId() {
                        return service_id;
                    }

                    public String getChannelId() {
                        return channel_id;
                    }

                    public String getChannelName() {
                        return channel_name;
                    }

                    public String getMasterbrandId() {
                        return masterbrand_id;
                    }
                }

                /**
                 * Starts true, so isBrandBookable answers true for a non-empty broadcast id until
                 * the Epg lookup replies; only a loaded programme or an empty id sets it
                 * otherwise.
                 */
                private boolean mBrandBookable = true;
                /**
                 * Ensures the Epg lookup is started at most once per instance, even when the first
                 * lookup finds no programme.
                 */
                private boolean mQueriedEpgForBrandBookable;

                public String getChannelName() {
                    return channel != null ? channel.getChannelName() : null;
                }

                public String getChannelBroadcastEventId() {
                    return channelbroadcastevent_id;
                }

                public String getEpisodeId() {
                    return episode_id;
                }

                @Override
                public String getBrandId() {
                    return brand_id;
                }

                @Override
                public String getMasterBrandId() {
                    return channel != null ? channel.getMasterbrandId() : null;
                }

                public String getTitle() {
                    return title;
                }

                public String getImage() {
                    return image;
                }

                @Override
                public long getStartTime() {
                    // Scales the stored value by 1000, so a start_time of 1500 returns 1500000;
                    // the multiplication is done in long.
                    return start_time * 1000;
                }

                @Override
                public long getEndTime() {
                    return end_time * 1000;
                }

                @Override
                public String getBroadcastEventId() {
                    return broadcastevent_id;
                }

                @Override
                public boolean isBroadcastEventBookable() {
                    // Called here only for its side effect; this method's result depends only on
                    // the broadcast id being non-empty.
                    queryEpgForBrandBookable();

                    return !TextUtils.isEmpty(broadcastevent_id);
                }

                @Override
                public boolean isBrandBookable() {
                    queryEpgForBrandBookable();

                    // The first call only starts the lookup, so a caller that renders once may see
                    // the default before onProgrammeLoaded changes it; a call after that callback
                    // returns the Epg answer.
                    return mBrandBookable && !TextUtils.isEmpty(broadcastevent_id);
                }

                private void queryEpgForBrandBookable() {
                    if (!mQueriedEpgForBrandBookable) {
                        mQueriedEpgForBrandBookable = true;

                        // With no broadcast id there is nothing to look up, so the brand is marked
                        // unbookable without contacting Epg.
                        if (TextUtils.isEmpty(broadcastevent_id)) {
                            mBrandBookable = false;
                        } else {
                            // Registers this programme as the listener; the callbacks below update
                            // the flag and unbind it.
                            BeldetroApplication.get(Epg.class).bindProgramme(broadcastevent_id, this);
                        }
                    }
                }

                @Override
                public void onProgrammeLoaded(EpgProgramme programme) {
                    // Copies the Epg value, then unbinds this listener because the answer is now
                    // known.
                    mBrandBookable = programme.isBrandBookable();
                    BeldetroApplication.get(Epg.class).unbindProgramme(this);
                }

                @Override
                public void onProgrammeNotFound() {
                    // Leaves mBrandBookable unchanged, so a missing programme keeps the default of
                    // true.
                    BeldetroApplication.get(Epg.class).unbindProgramme(this);
                }
            }

            public static enum Style {
                SMALL, LARGE
            }

            private static final String ON_NOW = "on now";

            private String id;
            private String title;
            private String image;
            private String internal_url;
            private String web_url;
            private Type type;
            private Type entity_type;
            protected Style style;
            private String url;
            private String time_string;
            private boolean on_now;
            private String tag_line;
            private TvPicksSocial social;
            private TvPicksProgramme programme;

            private String mSectionId;
            private boolean mIsPersonalised;

            /**
             * When both type and entity_type are null, this returns null. SHOW and ROOM choose the
             * large variant only when style is LARGE, so a null or SMALL style gives the small
             * variant; for example, ROOM with no style maps to SMALL_ROOM. OPENBOX ignores style.
             */
            @Override
            public TvPicksListElementType getListElementType() {
                TvPicksListElementType type = null;

                if (getType() == null) {
                    return type;
                }

                switch (getType()) {
                    case SHOW:
                        type = (style == Style.LARGE) ? TvPicksListElementType.LARGE_SHOW : TvPicksListElementType.SMALL_SHOW;
                        break;

                    case OPENBOX:
                        type = TvPicksListElementType.SQUARE_OPENBOX;
                        break;

                    case ROOM:
                        type = (style == Style.LARGE) ? TvPicksListElementType.LARGE_ROOM : TvPicksListElementType.SMALL_ROOM;
                        break;
                }

                return type;
            }

            public String getBrandId() {
                return programme != null ? programme.getBrandId() : null;
            }

            public String getItemId() {
                return id;
            }

            public String getTitle() {
                return title;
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

            /**
             * Prefers type and falls back to entity_type, so either field can supply the item's
             * type.
             */
            public Type getType() {
                return type != null ? type : entity_type;
            }

            public Style getStyle() {
                return style;
            }

            public String getUrl() {
                return url;
            }

            public String getTimeString() {
                return time_string;
            }

            /**
             * Decided from the display text alone: "On Now" and "ON NOW" both count, while any
             * other time string or null gives false.
             */
            public boolean isOnNow() {
                return ON_NOW.equalsIgnoreCase(time_string);
            }

            public String getTagLine() {
                return tag_line;
            }

            public TvPicksSocial getSocial() {
                return social;
            }

            public TvPicksProgramme getProgramme() {
                return programme;
            }

            /**
             * Returns null when the item has no social block.
             */
            public TvRoomsRoom getTvRoom() {
                return social == null ? null : social.getTvRoom();
            }

            /**
             * Set from outside; until then getSectionId returns null.
             */
            public void setSectionId(String id) {
                mSectionId = id;
            }

            @Override
            public String getSectionId() {
                return mSectionId;
            }

            /**
             * Defaults to false until set; unlike the section header, items report this stored
             * flag.
             */
            public void setIsPersonalised(boolean isPersonalised) {
                mIsPersonalised = isPersonalised;
            }

            @Override
            public boolean isPersonalised() {
                return mIsPersonalised;
            }
        }

    }

    /**
     * Common view of header and item rows, so one list can hold both and choose a layout from
     * getListElementType, which returns null for an item without a type.
     */
    public interface TvPicksListElement {
        public TvPicksListElementType getListElementType();

        public String getSectionId();

        public boolean isPersonalised();
    }
}
