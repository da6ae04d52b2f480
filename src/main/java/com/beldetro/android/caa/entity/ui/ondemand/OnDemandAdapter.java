/*
 * Adapts a list of OnDemandFeedNode items for a ListView, giving one row per node with the node's
 * image and a "watch on" title built from its name. Rows are recycled through a ViewHolder kept in
 * each view's tag.
 */
package com.beldetro.android.caa.entity.ui.ondemand;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.home.feed.json.node.OnDemandFeedNode;

import java.util.List;
import java.util.Locale;

public class OnDemandAdapter extends BaseAdapter {

    private final List<OnDemandFeedNode> mItems;

    /**
     * Keeps the given list itself rather than a copy, so later changes to it appear after
     * notifyDataSetChanged.
     */
    public OnDemandAdapter(List<OnDemandFeedNode> items) {
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public OnDemandFeedNode getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids only match items while the list order stays the
        // same.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        // A row is inflated and given a holder only when no view is recycled; a recycled view
        // already carries its holder in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.entity_ondemand_item, parent, false);
            ViewHolder holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        OnDemandFeedNode item = getItem(position);
        ViewHolder  holder = (ViewHolder) convertView.getTag();
        holder.setItem(context, item);

        return convertView;
    }

    private static class ViewHolder {
        private final TextView mTitle;
        private final ImageView mImage;

        private ViewHolder(View view) {
            mImage = (ImageView) view.findViewById(R.id.ondemand_image);
            mTitle = (TextView) view.findViewById(R.id.ondemand_title);
        }

        private void setItem(Context context, OnDemandFeedNode item) {
            mImage.setImageResource(item.getImageResId());
            // Uppercases the first character and lowercases the rest with the default locale, so a
            // name of "ON DEMAND" becomes "On demand". The name needs at least one character for
            // charAt(0).
            String serviceName = Character.toUpperCase(item.getName().charAt(0)) +
                    item.getName().substring(1).toLowerCase(Locale.getDefault());
            mTitle.setText(context.getResources().getString(R.string.watch_on_val, serviceName));
        }

    }
}
