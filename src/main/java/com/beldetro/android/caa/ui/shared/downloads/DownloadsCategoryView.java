/*
 * Shows one downloads category as an upper-cased title, an item count in parentheses, a
 * horizontally paged ViewPager of items and a dotted page indicator. setDownloadCategory or
 * setDownloads fill the header and hand the items to a DownloadsItemsViewPagerAdapter, which
 * builds the pages. When a page is selected, onPageSelected updates the indicator, records the
 * position and reports the category type and page to a PageChangeListener.
 * DownloadsCategoriesAdapter uses these reports to restore the page through setPage after
 * recycling. Only the four-argument constructor inflates the layout and creates the pager adapter.
 */
package com.beldetro.android.caa.ui.shared.downloads;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.downloads.DownloadsCategory;
import com.beldetro.android.caa.downloads.DownloadsItem;
import com.beldetro.android.caa.ui.shared.DottedPageIndicator;
import com.beldetro.android.caa.ui.shared.TypefaceUtil;

import java.util.List;
import java.util.Locale;

public class DownloadsCategoryView extends LinearLayout implements ViewPager.OnPageChangeListener {

    private TextView txtTitle;

    private TextView txtCount;

    private ViewPager viewPager;

    private DottedPageIndicator pageIndicator;

    /**
     * Created in the main constructor and attached to viewPager by init. It holds the current item
     * list.
     */
    private DownloadsItemsViewPagerAdapter viewPagerAdapter;

    private int itemsPerPage;

    private PageChangeListener pageChangeListener;

    /**
     * Type of the bound category, sent with each page change so the listener can key stored pages
     * by it. It is null until setDownloadCategory runs.
     */
    private DownloadsCategory.Type downloadsCategoryType;
    /**
     * Last page selected on this view, used when setDownloads rebuilds the indicator.
     */
    private int position;

    public DownloadsCategoryView(Context context, boolean compressedItemViews, int itemsPerPage,
            DownloadsItemView.DownloadsItemClickListener itemClickListener) {
        super(context);

        this.itemsPerPage = itemsPerPage;
        // Built before init because init attaches it to the pager.
        viewPagerAdapter = new DownloadsItemsViewPagerAdapter(getContext(), compressedItemViews,
                itemsPerPage, itemClickListener);

        init(compressedItemViews);
    }

    public DownloadsCategoryView(Context context) {
        super(context);
    }

    public DownloadsCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DownloadsCategoryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void init(boolean compressedItemViews) {
        setOrientation(LinearLayout.VERTICAL);

        inflate(getContext(), R.layout.downloads_category, this);
        txtTitle = (TextView) findViewById(R.id.downloads_category_title);
        txtCount = (TextView) findViewById(R.id.downloads_category_count);
        viewPager = (ViewPager) findViewById(R.id.downloads_category_viewpager);
        // The pager height comes from one of two dimensions, the compressed one for the smaller
        // item layout. It is written into the inflated layout params before the first layout pass.
        viewPager.getLayoutParams().height = getResources().getDimensionPixelOffset(
                compressedItemViews ? R.dimen.downloads_category_height_compressed
                        : R.dimen.downloads_category_height);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setOnPageChangeListener(this);

        pageIndicator = (DottedPageIndicator) findViewById(R.id.downloads_category_pageindicator);

        TypefaceUtil.setRobotoMedium(txtTitle);
        TypefaceUtil.setRobotoMedium(txtCount);
    }

    public void setDownloadCategory(DownloadsCategory downloadsCategory) {
        downloadsCategoryType = downloadsCategory.getType();
        // The title text is the plural string resource of the category type.
        String title = getResources().getString(downloadsCategory.getType().getPluralTextResId());
        setDownloads(title, downloadsCategory.getDownloads());
    }

    public void setDownloads(String title, List<DownloadsItem> downloads) {
        txtTitle.setText(title.toUpperCase(Locale.getDefault()));
        txtCount.setText("(" + downloads.size() + ")");

        // Same rounding as the pager adapter's getCount: 5 items at 2 per page gives 3 pages. The
        // indicator appears only with two or more pages. One or zero pages hides it and frees its
        // space.
        int totalPages = (int) Math.ceil((double) downloads.size() / itemsPerPage);
        if (totalPages > 1) {
            pageIndicator.setTotalPages(totalPages);
            pageIndicator.setCurrentPage(position);
            pageIndicator.setVisibility(View.VISIBLE);
        }
        else {
            pageIndicator.setVisibility(View.GONE);
        }

        // The pager adapter is updated last, after the header and indicator are set.
        viewPagerAdapter.setDownloadItems(downloads);
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    /**
     * Moves both the indicator and the pager. If the pager's current item actually changes,
     * ViewPager also calls onPageSelected, which reports the page to the listener again.
     */
    public void setPage(int pageNumber) {
        pageIndicator.setCurrentPage(pageNumber);
        viewPager.setCurrentItem(pageNumber);
    }

    public void setPageChangeListener(PageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    @Override
    public void onPageSelected(int position) {
        this.position = position;
        pageIndicator.setCurrentPage(position);

        // The listener is optional. Without one, page changes only update the indicator and
        // position.
        if (pageChangeListener != null) {
            pageChangeListener.onPageChange(downloadsCategoryType, position);
        }
    }

    /**
     * Receives each page selection together with the category type of the view that changed.
     */
    public interface PageChangeListener {
        public void onPageChange(DownloadsCategory.Type type, int pageNumber);
    }

}
