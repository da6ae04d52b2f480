/*
 * Supplies a list with one DownloadsCategoryView per category and remembers the last selected page
 * of each category's pager, keyed by category type. Each category view reports page selections
 * back through onPageChange, which fills categoryPages. getView reads that map right after binding
 * a category, so a recycled row reopens at the stored page. setDownloadCategories replaces the
 * category list wholesale and clear empties it. Both then send a data-changed notification.
 */
package com.beldetro.android.caa.ui.shared.downloads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.downloads.DownloadsCategory;
import com.beldetro.android.caa.utils.collections.Lists;
import com.beldetro.android.caa.utils.collections.Maps;

import java.util.List;
import java.util.Map;

public class DownloadsCategoriesAdapter extends BaseAdapter implements DownloadsCategoryView.PageChangeListener {

    private final Context context;

    private final boolean compressedItemViews;

    private final int itemsPerPage;

    private final List<DownloadsCategory> categories;

    /**
     * Last selected page per category type. clear and setDownloadCategories leave these entries in
     * place, so a type that comes back resumes at its stored page.
     */
    private final Map<DownloadsCategory.Type, Integer> categoryPages;

    /**
     * Pixel padding for all four sides of each newly created category view, read once from the
     * list_padding dimension.
     */
    private final int padding;

    private final DownloadsItemView.DownloadsItemClickListener itemClickListener;

    public DownloadsCategoriesAdapter(Context context, boolean compressedItemViews,
            int itemsPerPage, DownloadsItemView.DownloadsItemClickListener itemClickListener) {
        this.context = context;

        this.compressedItemViews = compressedItemViews;
        this.itemsPerPage = itemsPerPage;
        this.itemClickListener = itemClickListener;

        categories = Lists.newArrayList();
        categoryPages = Maps.newHashMap();

        padding = context.getResources().getDimensionPixelOffset(R.dimen.list_padding);
    }

    public void clear() {
        categories.clear();
        notifyDataSetChanged();
    }

    /**
     * Copies the given list into the adapter's own list, so later changes to the caller's list
     * don't reach the rows until this is called again.
     */
    public void setDownloadCategories(List<DownloadsCategory> categories) {
        this.categories.clear();
        this.categories.addAll(categories);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DownloadsCategoryView itemView;

        // Only fresh views get padding and the page listener. A recycled view already carries
        // both, so reuse only rebinds the data.
        if (convertView == null) {
            itemView = new DownloadsCategoryView(context, compressedItemViews, itemsPerPage,
                    itemClickListener);
            itemView.setPadding(padding, padding, padding, padding);
            itemView.setPageChangeListener(this);
        } else {
            itemView = (DownloadsCategoryView) convertView;
        }

        // The category is bound before the page is restored, because ViewPager.setCurrentItem
        // clamps to the adapter's page count, and that count only holds the new items after this
        // call.
        itemView.setDownloadCategory(categories.get(position));

        // With no stored entry for this type, the pager is not moved.
        if (categoryPages.containsKey(categories.get(position).getType())) {
            itemView.setPage(categoryPages.get(categories.get(position).getType()));
        }

        return itemView;
    }

    @Override
    public void onPageChange(DownloadsCategory.Type type, int pageNumber) {
        // Called from each category view's onPageSelected, so the latest page per type wins. For
        // example, selecting page 2 and then page 0 leaves 0 stored.
        if (categoryPages.containsKey(type)) {
            categoryPages.remove(type);
        }
        categoryPages.put(type, pageNumber);
    }

}
