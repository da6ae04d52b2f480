/*
 * Lays downloads items out as list rows, each a horizontal LinearLayout holding itemsPerPage
 * DownloadsItemView slots of equal width. The row count is the item count divided by itemsPerPage,
 * rounded up. Row p shows items p*itemsPerPage through p*itemsPerPage+itemsPerPage-1. Slots are
 * built once per row view and kept in a ViewHolder on the row's tag, so recycled rows only rebind
 * items. setDownloadItems and clear replace the backing list and notify the list.
 */
package com.beldetro.android.caa.ui.shared.downloads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.downloads.DownloadsItem;

import java.util.ArrayList;
import java.util.List;

public class DownloadsCategoryAdapter extends BaseAdapter {

    private final Context context;

    private final List<DownloadsItem> downloadsItems;

    private final int itemsPerPage;

    private final int padding;

    private final int itemSpacing;

    private final DownloadsItemView.DownloadsItemClickListener itemClickListener;


    public DownloadsCategoryAdapter(Context context, int itemsPerPage,
            DownloadsItemView.DownloadsItemClickListener itemClickListener) {
        this.context = context;

        this.itemsPerPage = itemsPerPage;
        this.itemClickListener = itemClickListener;

        this.downloadsItems = new ArrayList<DownloadsItem>();

        padding = context.getResources().getDimensionPixelOffset(R.dimen.list_padding);
        itemSpacing = context.getResources().getDimensionPixelOffset(R.dimen.padding);
    }

    public void clear() {
        downloadsItems.clear();
        notifyDataSetChanged();
    }

    public void setDownloadItems(List<DownloadsItem> downloadsItems) {
        this.downloadsItems.clear();
        this.downloadsItems.addAll(downloadsItems);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Ceiling division. Seven items at 3 per row gives 7/3 = 2.33, rounded up to 3 rows, and
        // an empty list gives 0 rows.
        return (int) Math.ceil((float) downloadsItems.size() / itemsPerPage);
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            LinearLayout itemsWrapper = new LinearLayout(context);
            itemsWrapper.setPadding(padding, padding, padding, padding);

            viewHolder = new ViewHolder();
            // One slot per position on a row. Because itemsPerPage is final, every row built by
            // this adapter has the same number of slots.
            viewHolder.views = new DownloadsItemView[itemsPerPage];
            for (int i = 0; i < itemsPerPage; i++) {
                viewHolder.views[i] = new DownloadsItemView(context, itemClickListener);
                setUpItemViewParams(viewHolder.views[i], i);
                itemsWrapper.addView(viewHolder.views[i]);
            }

            // The holder rides on the row's tag, so the recycled branch gets the slots back
            // without searching the children.
            itemsWrapper.setTag(viewHolder);
            convertView = itemsWrapper;
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        for (int i = 0; i < itemsPerPage; i++) {
            // Slots past the end of the list occur only on the last row and are given null, which
            // hides their child views. For example, with 7 items at 3 per row, row 2 fills slot 0
            // with item 6, and slots 1 and 2 get null.
            if (itemsPerPage * position + i < downloadsItems.size()) {
                DownloadsItem item = downloadsItems.get(itemsPerPage * position + i);
                viewHolder.views[i].setDownloadsItem(item);
            } else {
                viewHolder.views[i].setDownloadsItem(null);
            }
        }

        return convertView;
    }

    /**
     * Gives each slot zero width and weight 1 so the slots share the row equally. itemSpacing is
     * added on inner sides only: the first slot has no left margin and the last no right margin,
     * leaving 2*itemSpacing between neighbours. With one slot per row, neither margin is set.
     */
    private void setUpItemViewParams(View view, int index) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1;

        if (index < itemsPerPage - 1) {
            params.rightMargin = itemSpacing;
        }

        if (index > 0) {
            params.leftMargin = itemSpacing;
        }

        view.setLayoutParams(params);
    }

    /**
     * Holds the slot views of one row in left-to-right order, matching their order in the row
     * layout.
     */
    private static class ViewHolder {
        DownloadsItemView[] views;
    }

}
