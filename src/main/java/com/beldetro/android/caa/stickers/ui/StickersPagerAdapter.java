/*
 * Builds one GridView page per sticker set for a ViewPager, each backed by a new
 * StickersGridAdapter over that set's stickers, and gives the tab strip each set's icon URL sized
 * for a tab. setStickerSets replaces the whole list and then calls notifyDataSetChanged. The grid
 * built for position 0 is kept, so a data change can rebind it to the first set's new stickers
 * without the pager recreating the page.
 */
package com.beldetro.android.caa.stickers.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.stickers.json.StickerSet;
import com.beldetro.android.caa.ui.shared.PagerSlidingTabStrip;
import com.beldetro.android.caa.utils.collections.Lists;

import images.ImageUtils;

import java.util.List;

/**
 * Pager adapter for stickers {@link android.support.v4.view.ViewPager}.
 *
 * @see StickersGridAdapter
 */
class StickersPagerAdapter extends PagerAdapter implements PagerSlidingTabStrip.StickerSetTabProvider {

    private static final String LOG_TAG = StickersPagerAdapter.class.getSimpleName();
    private final Context mContext;
    private final int mStickerSize;
    /**
     * Filled only by copying in setStickerSets; page positions index into this list.
     */
    private final List<StickerSet> mStickerSets = Lists.newArrayList();
    private final int mStickerItemLayout;
    /**
     * Grid of page 0, set in instantiateItem; it stays null until that page is built.
     */
    private GridView recentStickersGridView;
    private final int mGridPadding;

    StickersPagerAdapter(Context context, int stickerSize, int gridPadding, int stickerItemLayout) {
        mContext = context;
        mStickerSize = stickerSize;
        mStickerItemLayout = stickerItemLayout;
        mGridPadding = gridPadding;
    }

    void setStickerSets(List<StickerSet> stickerSets) {
        mStickerSets.clear();
        mStickerSets.addAll(stickerSets);
        notifyDataSetChanged();
    }

    /**
     * Besides the default behaviour, updates the Recent stickers grid view.
     */
    @Override
    public void notifyDataSetChanged() {
        // Needs page 0 built and a non-null first set. A fresh grid adapter replaces the old one
        // rather than updating it.
        if (recentStickersGridView != null && mStickerSets != null && !mStickerSets.isEmpty() && mStickerSets.get(0) != null) {
            StickersGridAdapter adapter = new StickersGridAdapter(mContext, mStickerSets.get(0).getStickers(), mStickerSize, mStickerItemLayout);
            recentStickersGridView.setAdapter(adapter);
        }
        super.notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup pager, final int position) {

        // The stickers_grid layout's root must be a GridView for this cast.
        GridView gridView = (GridView) LayoutInflater.from(mContext).inflate(R.layout.stickers_grid, pager, false);

        int horizontalSpacing = mContext.getResources().getDimensionPixelSize(R.dimen.stickers_grid_horizontal_spacing);
        int verticalSpacing = mContext.getResources().getDimensionPixelSize(R.dimen.stickers_grid_vertical_spacing);

        gridView.setHorizontalSpacing(horizontalSpacing);
        gridView.setVerticalSpacing(verticalSpacing);

        // Each column is one sticker size wide, and AUTO_FIT fits as many columns as the width
        // allows after padding and spacing.
        gridView.setColumnWidth(mStickerSize);
        gridView.setNumColumns(GridView.AUTO_FIT);
        gridView.setPadding(mGridPadding, mGridPadding, mGridPadding, mGridPadding);
        // position must lie within mStickerSets; this holds while getCount matches the list the
        // pager last saw.
        StickersGridAdapter adapter = new StickersGridAdapter(mContext, mStickerSets.get(position).getStickers(), mStickerSize, mStickerItemLayout);

        gridView.setAdapter(adapter);

        // the first page holds the Recent stickers
        if (position == 0) {
            recentStickersGridView = gridView;
        }
        // The grid is both the page view and its key object, which isViewFromObject matches with
        // equals.
        pager.addView(gridView);
        return gridView;
    }

    @Override
    public void destroyItem(ViewGroup pager, int position, Object object) {
        pager.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mStickerSets.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public String getPageIconStickerURL(int position) {
        // The tab icon size comes from dimension resources, truncated to whole pixels.
        int width = (int) mContext.getResources().getDimension(R.dimen.stickers_tab_icon_width);
        int height = (int) mContext.getResources().getDimension(R.dimen.stickers_tab_icon_height);
        return ImageUtils.replaceUrlParams(mStickerSets.get(position).getIcon(), width, height);
    }
}
