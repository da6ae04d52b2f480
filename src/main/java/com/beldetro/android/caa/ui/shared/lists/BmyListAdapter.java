package com.beldetro.android.caa.ui.shared.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of BmyListItems in one BmyListStyle: each row is the style's layout bound by a
 * BmyListItemViewHolder (kept in the row's tag), with the style's default image and the
 * subclass's button image.
 */
public abstract class BmyListAdapter<T extends BmyListItem> extends BaseAdapter {

    private final Context mContext;
    private final BmyListStyle mStyle;
    private final List<T> mItems = new ArrayList<T>();

    public BmyListAdapter(Context context, BmyListStyle style) {
        mContext = context;
        mStyle = style;
    }

    /** The row button's image resource, or 0 for rows without a button. */
    protected abstract int getButtonImageResId();

    protected BmyListItemViewHolder<T> getViewHolder(View convertView, int defaultDrawableResId, int defaultButtonDrawableResId) {
        return new BmyListItemViewHolder<T>(convertView, defaultDrawableResId, defaultButtonDrawableResId);
    }

    /** Replaces the rows; null clears them. */
    public void setItems(List<? extends T> items) {
        mItems.clear();
        if (items != null) {
            mItems.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        BmyListItemViewHolder<T> holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mStyle.getLayoutResId(), parent, false);
            holder = getViewHolder(convertView, mStyle.getDefaultImageResId(), getButtonImageResId());
            convertView.setTag(holder);
        } else {
            holder = (BmyListItemViewHolder<T>) convertView.getTag();
        }
        holder.setItem(getItem(position));
        return convertView;
    }
}
