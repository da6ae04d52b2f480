/*
 * Holds the parsed "now" feed: a count of items in the week, a button title, a version and a list
 * of MyTvItem. Its fields are only read through getters, and nothing here sets them. MyTvItem adds
 * a header and converts the style it inherits into the MyTvWeekListElementType that the detail
 * adapter uses to pick a row layout. The header carries time text and a reason, and each reason is
 * tied to a BookingSource.
 */
package com.beldetro.android.caa.home.mytv.json;

import com.beldetro.android.caa.bookings.BookingManager.BookingSource;
import com.beldetro.android.caa.home.mytv.adapter.MyTvWeekListElementType;
import com.beldetro.android.caa.home.tvpicks.json.TvPicks.TvPicksSection.TvPicksItem;

import java.util.List;

public class MyTvNowData {
    private int items_in_week;
    private String button_title;
    private String version;
    private List<MyTvItem> items;

    public int getItemsInWeek() {
        return items_in_week;
    }

    public String getButtonTitle() {
        return button_title;
    }

    public String getVersion() {
        return version;
    }

    public List<MyTvItem> getItems() {
        return items;
    }

    /**
     * Implemented by anything the week detail list can show; the element type decides the row
     * layout and view type.
     */
    public interface MyTvWeekListElement {
        MyTvWeekListElementType getMyTvWeekListElementType();
    }

    public static class MyTvItem extends TvPicksItem implements MyTvWeekListElement {
        private MyTvHeader header;
        public MyTvHeader getHeader() {
            return header;
        }

        /**
         * A null style returns null, SMALL returns SMALL_SHOW and LARGE returns LARGE_SHOW; any
         * other style value also returns null.
         */
        @Override
        public MyTvWeekListElementType getMyTvWeekListElementType() {
            MyTvWeekListElementType res = null;
            if(null != style) {
                switch (style) {
                case SMALL:
                    res = MyTvWeekListElementType.SMALL_SHOW;
                    break;
                case LARGE:
                    res = MyTvWeekListElementType.LARGE_SHOW;
                default:
                    break;
                }
            }
            return res;
        }

        public static class MyTvHeader {
            private String time_string;

            private String time_suffix;

            // human readable label of the reason
            private String reason;

            // the reason as an id
            private Reason reason_id;

            /**
             * Each reason maps to a fixed BookingSource; for example, FOLLOWED maps to FOLLOWING
             * and RECOMMENDED maps to RECOMMEND.
             */
            public enum Reason {
                BOOKED(BookingSource.BOOKINGS), FOLLOWED(BookingSource.FOLLOWING), TVROOM(BookingSource.TVROOM), RECOMMENDED(BookingSource.RECOMMEND);

                private BookingSource mBookingSource;
                Reason(BookingSource bookingSource) {
                    mBookingSource = bookingSource;
                }

                public BookingSource getBookingSource() {
                    return mBookingSource;
                }

            }

            public String getTime() {
                return time_string;
            }

            public String getTimeSuffix() {
                return time_suffix;
            }

            public String getReasonLabel() {
                return reason;
            }

            public Reason getReason() {
                return reason_id;
            }
        }
    }
}
