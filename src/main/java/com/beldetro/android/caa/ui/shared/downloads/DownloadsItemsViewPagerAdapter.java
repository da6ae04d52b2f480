/*
 * Feeds a ViewPager with pages of downloads items, each a horizontal LinearLayout of itemsPerPage
 * equal-width cells. instantiateItem builds a fresh page on demand, filling cells from the backing
 * list and padding the last page with blank views. Cells are DownloadsItemViewCompressed or
 * DownloadsItemView, chosen by the compressedItemViews flag fixed at construction. getItemPosition
 * returns POSITION_NONE, so each notifyDataSetChanged from setDownloadItems makes the pager drop
 * and rebuild its live pages.
 */
package com.beldetro.android.caa.ui.shared.downloads;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.downloads.DownloadsItem;
import com.beldetro.android.caa.utils.collections.Lists;

import java.util.List;

public class DownloadsItemsViewPagerAdapter extends PagerAdapter {

    private final Context context;

    private final int itemsPerPage;

    private final boolean compressedItemViews;

    private final List<DownloadsItem> downloadsItems;

    private final int itemSpacing;

    private final DownloadsItemView.DownloadsItemClickListener itemClickListener;

    public DownloadsItemsViewPagerAdapter(Context context, boolean compressedItemViews,
            int itemsPerPage, DownloadsItemView.DownloadsItemClickListener itemClickListener) {
        this.context = context;
        this.compressedItemViews = compressedItemViews;
        this.itemsPerPage = itemsPerPage;
        downloadsItems = Lists.newArrayList();
        this.itemClickListener = itemClickListener;

        itemSpacing = context.getResources().getDimensionPixelOffset(R.dimen.padding);
    }

    public void setDownloadItems(List<DownloadsItem> downloadsItems) {
        this.downloadsItems.clear();
        this.downloadsItems.addAll(downloadsItems);
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting that no page keeps its position makes the pager destroy and reinstantiate
        // every live page after a data change, so replaced items don't stay on screen.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        // The page count rounds up: 10 items at 4 per page gives 3 pages, the last holding 2 items
        // and 2 blanks.
        return (int) Math.ceil((double) downloadsItems.size() / itemsPerPage);
    }

    @Override
    public Object instantiateItem(ViewGroup pager, int position) {
        LinearLayout viewsWrapper = new LinearLayout(context);
        ViewPager.LayoutParams params = new ViewPager.LayoutParams();
        viewsWrapper.setLayoutParams(params);

        for (int i = 0; i < itemsPerPage; i++) {
            addItem(viewsWrapper, position, i);
        }

        // The page must be added to the container and also returned, because isViewFromObject
        // later matches the returned object against the pager's child views.
        pager.addView(viewsWrapper);

        return viewsWrapper;
    }

    private void addItem(LinearLayout viewsWrapper, int position, int index) {
        View view;

        // Flat index of cell index on page position. For example, at 4 per page, page 2 cell 1
        // reads item 9. With 10 items, page 2 cell 2 (index 10) gets a blank.
        if (itemsPerPage * position + index < downloadsItems.size()) {
            DownloadsItem item = downloadsItems.get(itemsPerPage * position + index);
            view = createDownloadsItemView(compressedItemViews, index, item);
            viewsWrapper.addView(view);
        } else {
            view = createEmptyPlaceHolderView(index);
            viewsWrapper.addView(view);
        }
    }

    private View createDownloadsItemView(boolean compressed, int index, DownloadsItem item) {
        View view;
        if (compressed) {
            view = new DownloadsItemViewCompressed(context, itemClickListener);
            ((DownloadsItemViewCompressed) view).setDownloadsItem(item);

            setUpItemViewParams(view, index);
        } else {
            view = new DownloadsItemView(context, itemClickListener);
            ((DownloadsItemView) view).setDownloadsItem(item);

            setUpItemViewParams(view, index);
        }

        return view;
    }

    private View createEmptyPlaceHolderView(int index) {
        View view;
        // A plain blank view with the same weight keeps the real cells on a short last page as
        // wide as on full pages.
        view = new View(context);
        setUpItemViewParams(view, index);

        return view;
    }

    /**
     * Zero width with weight 1 shares the page equally. itemSpacing margins go on inner sides
     * only, so neighbours sit 2*itemSpacing apart and the outer edges get none.
     */
    private void setUpItemViewParams(View view, int index) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1;

        if (index > 0) {
            params.leftMargin = itemSpacing;
        }

        if (index < itemsPerPage - 1) {
            params.rightMargin = itemSpacing;
        }

        view.setLayoutParams(params);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        // The object passed in is the LinearLayout that instantiateItem returned for this page.
        container.removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page serves as its own key object, so a view belongs to an object exactly when it
        // is that object.
        return view.equals(object);
    }

}
