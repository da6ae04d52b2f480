/*
 * Turns a list of MyTvItem entries into list rows, using a large or a small row layout for each
 * item according to its week-list element type. setData copies the given list into mAllItems and
 * notifies observers, and getCount, getItem and getView all read from that same list. remove edits
 * the list in place by brand id. getView reuses a recycled row only when the row's tag records the
 * same layout resource it needs; otherwise it inflates a fresh row.
 */
package com.beldetro.android.caa.home.mytv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.home.mytv.json.MyTvNowData.MyTvItem;
import com.beldetro.android.caa.home.mytv.json.MyTvNowData.MyTvWeekListElement;
import com.beldetro.android.caa.home.mytv.views.MyTvWeekItemViewHolder;
import com.beldetro.android.caa.utils.collections.Lists;

import java.util.Iterator;
import java.util.List;

public class MyTvWeekDetailAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private List<MyTvItem> mAllItems = Lists.newArrayList();
    private List<MyTvItem> mItems = Lists.newArrayList();

    public MyTvWeekDetailAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setData(List<MyTvItem> allItems) {
        mAllItems.clear();
        mAllItems.addAll(allItems);
        notifyDataSetChanged();
    }
    
    /**
     * Returns the adapter's own backing list, so changes a caller makes to it change what the
     * adapter shows.
     */
    public List<MyTvItem> getItems() {
        return mAllItems;
    }
    
    /**
     * Removes every item with a matching brand id, not just the first one. The iterator's remove
     * is used so the list can shrink during the loop.
     */
    public void remove(String brandId) {
        Iterator<MyTvItem> iterator = mAllItems.iterator();
        while(iterator.hasNext()) {
            MyTvItem item = iterator.next();
            if (brandId.equals(item.getBrandId())) {
                iterator.remove();
            }
        }
    }
    
    /**
     * Gives one view type per enum constant, so every ordinal returned by getItemViewType falls in
     * the range 0 to count minus one.
     */
    @Override
    public int getViewTypeCount() {
        return MyTvWeekListElementType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return getItemType(position).ordinal();
    }

    @Override
    public int getCount() {
        return mAllItems.size();
    }

    @Override
    public MyTvWeekListElement getItem(int position) {
        return mAllItems.get(position);
    }

    private MyTvWeekListElementType getItemType(int position) {
        return getItem(position).getMyTvWeekListElementType();
    }
    
    /**
     * The id is just the position, so the id of an item shifts after an earlier item is removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Android may pass a recycled row that was inflated from the other layout. Its tag is checked
     * so a small row is never filled in as a large one; for example, a large item given a small
     * row gets a newly inflated large row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyTvWeekListElement element = getItem(position);
        int layoutResId = getLayoutResId(element.getMyTvWeekListElementType());

        MyTvWeekItemViewHolder itemViewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(layoutResId, null);
            itemViewHolder = new MyTvWeekItemViewHolder(convertView);
            convertView.setTag(new MyTvWeekItemTag(itemViewHolder, layoutResId));
        } else {
            MyTvWeekItemTag tag = (MyTvWeekItemTag) convertView.getTag();
            if (tag.getLayoutResId() != layoutResId) {
                convertView = mInflater.inflate(layoutResId, null);
                itemViewHolder = new MyTvWeekItemViewHolder(convertView);
                convertView.setTag(new MyTvWeekItemTag(itemViewHolder, layoutResId));
            } else {
                itemViewHolder = tag.getViewHolder();
            }
        }
        itemViewHolder.setElement(element);
        return convertView;
    }

    /**
     * Stored as the row's tag. It pairs the view holder with the layout it was inflated from,
     * which lets getView decide whether a recycled row can be reused.
     */
    private class MyTvWeekItemTag {
        private MyTvWeekItemViewHolder mViewHolder;
        private int mLayoutResId;

        private MyTvWeekItemTag(MyTvWeekItemViewHolder viewHolder, int layoutResId) {
            mViewHolder = viewHolder;
            mLayoutResId = layoutResId;
        }

        MyTvWeekItemViewHolder getViewHolder() {
            return mViewHolder;
        }

        int getLayoutResId() {
            return mLayoutResId;
        }
    }

    /**
     * LARGE_SHOW uses the large layout, and every other type falls back to the small one.
     */
    private static int getLayoutResId(MyTvWeekListElementType t) {
        int res = R.layout.my_tv_week_detail_list_item_small;
        switch (t) {
        case LARGE_SHOW:
            res = R.layout.my_tv_week_detail_list_item_large;
            break;
        default:
            break;
        }
        return res;
    }

}
