/*
 * Base class for the per-type settings of a recommendation widget. One instance fixes the icons,
 * border, title and subtitle strings, follow-more tab, item-click switch and data source for one
 * widget type. It also builds a follow tracking template once from a location. Subclasses supply
 * the per-item subtitle and click listener, and they may override shouldShowMoreButton.
 * FeedRecommendationWidget reads these values while it builds and fills its views.
 */
package com.beldetro.android.caa.ui.follow.recommendation;

import android.content.Context;
import android.view.View;

import com.beldetro.android.caa.follow.Followable;
import com.beldetro.android.caa.ui.follow.FollowMoreActivity;
import com.beldetro.android.caa.utils.adapter.AdapterDataSource;

import tracking.easytracker.beldetro.FollowTracker;
import tracking.easytracker.beldetro.GaLocation;
import tracking.easytracker.beldetro.event.GaFollowEvent;

public abstract class RecommendationWidgetContext {

    public enum WidgetType {
        /**
         * Each constant stores an int that getPosition returns unchanged: 7 for SHOWS and
         * CELEBRITIES, 3 for both user types.
         */
        SHOWS(7), CELEBRITIES(7), USERS(3), USERS_FOR_FEED(3);

        private final int mPosition;

        private WidgetType(int position) {
            mPosition = position;
        }

        public int getPosition() {
            return mPosition;
        }
    }

    private final int mFollowButtonResource;
    private final int mCheckMarkResource;
    private final int mTitleRes;
    /**
     * Protected, so subclasses can read the subtitle resource directly.
     */
    protected final int mSubTitleRes;
    private final FollowMoreActivity.Tab mFollowMoreSelectedTab;
    private final WidgetType mWidgetType;
    private final GaFollowEvent mGaData;
    private final AdapterDataSource<Followable> mDataSource;
    private final boolean mIsItemClickEnabled;
    private final int mImageBorderRes;

    public RecommendationWidgetContext(WidgetType widgetType, int followButtonResource, int checkMarkResource,
            int titleRes, int subTitleRes, FollowMoreActivity.Tab followMoreSelectedTab, GaLocation feedFollowLocation, 
            AdapterDataSource<Followable> dataSource, boolean isItemClickEnabled, int imageBorderRes) {
        this.mFollowButtonResource = followButtonResource;
        this.mCheckMarkResource = checkMarkResource;
        this.mTitleRes = titleRes;
        this.mSubTitleRes = subTitleRes;
        this.mFollowMoreSelectedTab = followMoreSelectedTab;
        this.mWidgetType = widgetType;
        // The template is built once, so every follow and item click from this context shares the
        // same tracking data.
        this.mGaData = FollowTracker.createFollowTemplate(feedFollowLocation);
        // The widget takes this same data source instance and registers itself as its listener, so
        // a context should back one widget at a time.
        this.mDataSource = dataSource;
        this.mIsItemClickEnabled = isItemClickEnabled;
        this.mImageBorderRes = imageBorderRes; 
    }


    public int getFollowButtonResource() {
        return mFollowButtonResource;
    }

    public int getCheckMarkResource() {
        return mCheckMarkResource;
    }

    public CharSequence getTitle(Context context) {
        return context.getString(mTitleRes);
    }

    public CharSequence getSubTitle(Context context) {
        return context.getString(mSubTitleRes);
    }

    public FollowMoreActivity.Tab getFollowMoreSelectedTab() {
        return mFollowMoreSelectedTab;
    }

    public WidgetType getWidgetType() {
        return mWidgetType;
    }

    /**
     * A null or empty return hides the subtitle row for that item.
     */
    public abstract String getSubtitleForItem(Context context, Followable item);
    
    public GaFollowEvent getGaData() {
        return mGaData;
    }
    
    public AdapterDataSource<Followable> getDataSource() {
        return mDataSource;
    }
    
    public boolean isItemClickEnabled() {
        return mIsItemClickEnabled;
    }
    
    /**
     * This is used only when isItemClickEnabled is true. Otherwise the item view is disabled and
     * no listener is set.
     */
    public abstract View.OnClickListener getItemClickListener(Followable f);
    
    public int getImageBorderRes() {
        return mImageBorderRes;
    }
    
    /**
     * When this is false, getView hides the more button and sets no header click, so the
     * follow-more tab is not reachable from the widget.
     */
    public boolean shouldShowMoreButton() {
        return true;
    }

}
