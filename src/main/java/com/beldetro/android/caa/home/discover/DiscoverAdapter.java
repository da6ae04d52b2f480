/*
 * Flattens discover sections into one list of rows for a grid adapter and builds each row's view
 * through a view holder picked by row type. notifyDiscoverDataSetChanged turns the sections into
 * header, hero, list and horizontal-scroll rows, and swaps in the new list only when it differs
 * from the current one. getView inflates the layout tied to the row's type, keeps the holder in
 * the view's tag, and registers hero and list rows with the inherited impression tracker manager.
 * Every row reports itself as disabled.
 */
package com.beldetro.android.caa.home.discover;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.home.discover.viewholders.DiscoverHeroItemViewHolder;
import com.beldetro.android.caa.home.discover.viewholders.DiscoverHorizontalScrollViewHolder;
import com.beldetro.android.caa.home.discover.viewholders.DiscoverListItemViewHolder;
import com.beldetro.android.caa.home.discover.viewholders.DiscoverSectionViewHolder;
import com.beldetro.android.caa.home.discover.viewholders.DiscoverViewHolder;
import com.beldetro.android.caa.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import tracking.impressiontracker.ImpressionTrackerBaseAdapter;
import tracking.impressiontracker.ImpressionTrackerManager;

public class DiscoverAdapter extends ImpressionTrackerBaseAdapter<DiscoverImpressionTrackerInfo> {

    private static final String TAG = DiscoverAdapter.class.getSimpleName();

    private final LayoutInflater mInflater;
    /**
     * Number of hero rows taken from the start of a HEROED section; all later items of that
     * section go into one horizontal scroll row.
     */
    private final int mColumns;
    /**
     * Replaced as a whole by notifyDiscoverDataSetChanged and never edited in place.
     */
    private List<DiscoverAdapterItem> mItems;

    public DiscoverAdapter(final Context context, final int columns, final ImpressionTrackerManager<DiscoverImpressionTrackerInfo> impressionTrackerManager) {
        super(impressionTrackerManager);
        mInflater = LayoutInflater.from(context);
        mColumns = columns;
        mItems = new ArrayList<>();
    }

    @Override
    public int getViewTypeCount() {
        // View types are the enum ordinals, so the count is the number of DiscoverAdapterItemType
        // constants (four), and every type returned by getItemViewType stays below it.
        return DiscoverAdapterItemType.values().length;
    }

    @Override
    public int getItemViewType(final int position) {
        return getItem(position).getAdapterItemType().ordinal();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public DiscoverAdapterItem getItem(final int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public boolean isEnabled(final int i) {
        // Every position reports disabled, so the list treats no row as clickable or selectable.
        return false;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View result = convertView;
        DiscoverViewHolder viewHolder;
        DiscoverAdapterItem item = getItem(position);

        // Each type maps to exactly one layout, so a recycled view always comes from a row of the
        // same type and its tagged holder fits the new item.
        if (result == null) {
            result = mInflater.inflate(item.getAdapterItemType().layoutResId, parent, false);

            viewHolder = createViewHolder(result, item, mImpressionTrackerManager);

            result.setTag(viewHolder);
        } else {
            viewHolder = (DiscoverViewHolder) result.getTag();
        }
        viewHolder.setItem(item, position);

        // START OF IMPRESSION TRACKING CODE SNIPPET

        int itemViewTypeOrdinal = getItemViewType(position);

        // Only hero and list rows are registered here, keyed by the adapter position as a string;
        // the horizontal scroll holder is given the manager at creation instead.
        if (itemViewTypeOrdinal == DiscoverAdapterItemType.HERO_ITEM.ordinal() ||
            itemViewTypeOrdinal == DiscoverAdapterItemType.LIST_ITEM.ordinal()) {

            // Add the view to the ITM so that we can track if the item is seen by an end user

            DiscoverModel.DiscoverItem dItem = (DiscoverModel.DiscoverItem) item;
            mImpressionTrackerManager.putView(result,
                    String.valueOf(position),
                    new DiscoverImpressionTrackerInfo(dItem.getId(), dItem.getEntityType().name()));
        }

        // END OF IMPRESSION TRACKING CODE SNIPPET

        return result;
    }

    public void notifyDiscoverDataSetChanged(List<DiscoverModel.DiscoverSection> sections) {

        List<DiscoverAdapterItem> newItems = new ArrayList<>();

        // Null or empty input gives an empty list, and if rows were shown before, this clears
        // them.
        if (sections != null && !sections.isEmpty()) {
            for (DiscoverModel.DiscoverSection section : sections) {
                newItems.add(section);
                List<DiscoverModel.DiscoverItem> items = section.getItems();
                if (items != null && !items.isEmpty()) {
                    // Example with mColumns = 2 and a HEROED section of five items: the rows are
                    // the section, items 0 and 1 as hero rows, then one wrapper holding items 2 to
                    // 4. With two items or fewer, no wrapper is added.
                    if (section.getLayout() == DiscoverModel.DiscoverSectionLayout.HEROED) {
                        DiscoverHorizontalScrollItemsWrapper horizWrapper = new DiscoverHorizontalScrollItemsWrapper();
                        for (int i = 0; i < items.size(); i++) {
                            DiscoverModel.DiscoverItem item = items.get(i);
                            if (i < mColumns) {
                                item.setAdapterItemType(DiscoverAdapterItemType.HERO_ITEM);
                                newItems.add(item);
                            } else {
                                horizWrapper.add(item);
                            }
                        }
                        if (!horizWrapper.isEmpty()) {
                            newItems.add(horizWrapper);
                        }
                    } else {
                        for (DiscoverModel.DiscoverItem item : items) {
                            // The row type is written onto the item object itself, so an item
                            // reused across calls carries whichever type was set last.
                            item.setAdapterItemType(DiscoverAdapterItemType.LIST_ITEM);
                            newItems.add(item);
                        }
                    }
                }
            }
        }

        Log.v("aaa", "check is new items");
        // List.equals compares the rows one by one with each element's equals, so a response equal
        // to the current rows causes no redraw. The types set above are already on the items when
        // this comparison runs.
        if (mItems == null || !mItems.equals(newItems)) {
            Log.v("aaa", "new items found");
            mItems = newItems;
            notifyDataSetChanged();
        }
    }

    private static DiscoverViewHolder createViewHolder(final View view, final DiscoverAdapterItem item,
                                                       final ImpressionTrackerManager<DiscoverImpressionTrackerInfo> impressionTrackerManager) {
        DiscoverViewHolder holder;
        // Each type gets the holder that matches the layout inflated for it in getView.
        switch (item.getAdapterItemType()) {
            case SECTION_HEADER:
                holder = new DiscoverSectionViewHolder(view);
                break;
            case HERO_ITEM:
                holder = new DiscoverHeroItemViewHolder(view);
                break;
            case HORIZONTAL_SCROLLVIEW:
                holder = new DiscoverHorizontalScrollViewHolder(view, impressionTrackerManager);
                break;
            case LIST_ITEM:
                holder = new DiscoverListItemViewHolder(view);
                break;
            default:
                Logger.w(TAG, "createViewHolder() was unable to create a holder for an item of type " + item.getClass().getSimpleName());
                holder = null;
        }
        return holder;
    }

    enum DiscoverAdapterItemType {

        SECTION_HEADER(R.layout.discover_section_header),
        HERO_ITEM(R.layout.discover_hero_item),
        HORIZONTAL_SCROLLVIEW(R.layout.discover_horizontal_scrollview),
        LIST_ITEM(R.layout.discover_list_item),
        ;

        /**
         * Layout that getView inflates for rows of this type.
         */
        private int layoutResId;

        DiscoverAdapterItemType(int layoutResId) {
            this.layoutResId = layoutResId;
        }
    }

    public interface DiscoverAdapterItem {

        DiscoverAdapterItemType getAdapterItemType();

    }


    /**
     * One row that groups the items of a HEROED section beyond the first mColumns, shown as a
     * horizontal scroll view.
     */
    public static class DiscoverHorizontalScrollItemsWrapper implements DiscoverAdapterItem {

        private final List<DiscoverModel.DiscoverItem> mItems;

        public DiscoverHorizontalScrollItemsWrapper() {
            mItems = new ArrayList<>();
        }

        public void add(DiscoverModel.DiscoverItem item) {
            mItems.add(item);
        }

        public boolean isEmpty() {
            return mItems.isEmpty();
        }

        public List<DiscoverModel.DiscoverItem> getItems() {
            return mItems;
        }

        @Override
        public DiscoverAdapterItemType getAdapterItemType() {
            return DiscoverAdapterItemType.HORIZONTAL_SCROLLVIEW;
        }

        @Override
        public int hashCode() {
            // Hash and equality both rest on the item list, so two wrappers holding equal items in
            // the same order are equal. This lets the list comparison in
            // notifyDiscoverDataSetChanged treat them as unchanged.
            return mItems.hashCode();
        }

        @Override
        public boolean equals(final Object o) {
            if (o == this) return true;
            if (o == null || !(o instanceof DiscoverHorizontalScrollItemsWrapper)) return false;


            DiscoverHorizontalScrollItemsWrapper that = (DiscoverHorizontalScrollItemsWrapper) o;

            return (mItems == null ? that.mItems == null : mItems.equals(that.mItems));
        }
    }

}
