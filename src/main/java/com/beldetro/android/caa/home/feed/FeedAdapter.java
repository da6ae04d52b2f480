/*
 * Binds a list view to the feed model owned by a FeedDownloadManager. The constructor registers
 * this adapter with the manager and takes the manager's model, so the count, ids, view types and
 * items all come from that shared model. getView chooses one of three renderings by item class. A
 * FeedHistoryRequestStatus row shows the shared placeholder and also asks the manager for older
 * items. A FeedRecommendationWidget supplies its own view. Any other item is treated as
 * FeedContent and bound through a recycled view holder.
 */
package com.beldetro.android.caa.home.feed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.beldetro.android.caa.home.PlaceholderView;
import com.beldetro.android.caa.home.feed.json.FeedContent;
import com.beldetro.android.caa.like.LikeManager;
import com.beldetro.android.caa.ui.feed.FeedContext;
import com.beldetro.android.caa.ui.feed.viewholder.FeedItemViewHolder;
import com.beldetro.android.caa.ui.feed.viewholder.FeedItemViewHolderFactory;
import com.beldetro.android.caa.ui.follow.recommendation.FeedRecommendationWidget;

public class FeedAdapter extends BaseAdapter {

    private static final String LOG_TAG = FeedAdapter.class.getSimpleName();

    /**
     * This is the same model object the download manager holds, so changes the manager makes are
     * what this adapter reports.
     */
    private FeedContentModel mModel;
    private FeedDownloadManager mFeedDownloadManager;
    private FeedItemViewHolderFactory mViewHolderFactory;
    private PlaceholderView mPlaceholderView;

    public FeedAdapter(Context context, FeedContext feedContext, FeedDownloadManager feedDownloadManager) {

        mFeedDownloadManager = feedDownloadManager;
        // The manager receives this adapter before its model is read; the like manager and content
        // menu built below are also given this adapter.
        mFeedDownloadManager.setAdapter(this);

        mModel = mFeedDownloadManager.getModel();

        // The entity type from the feed context tells the like manager what kind of entity the
        // likes belong to.
        LikeManager likeManager = new LikeManager(this, feedContext.getEntityType());
        FeedContentMenu contentMenu = new FeedContentMenu(feedContext, this, mModel);

        mViewHolderFactory = new FeedItemViewHolderFactory(context, feedContext, likeManager, contentMenu);
        mPlaceholderView = new PlaceholderView(context);
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row reports itself disabled, so the list never treats a row as a clickable or
        // selectable item.
        return false;
    }

    @Override
    public int getCount() {
        return mModel.getModelCount();
    }

    @Override
    public Object getItem(int position) {
        return mModel.getModelItem(position);
    }

    @Override
    public long getItemId(int position) {
        return mModel.getModelItemId(position);
    }

    @Override
    public int getViewTypeCount() {
        // The model's type count must cover every value getItemViewType can return, because
        // BaseAdapter sizes its view recycling pools by this count.
        return mModel.getModelTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return mModel.getModelItemType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = mModel.getModelItem(position);

        View view = null;

        if (item instanceof FeedHistoryRequestStatus) {
            // if we're at the bottom, fetch older items
            mFeedDownloadManager.fetchHistoricData();
            // The item is read from the model a second time at the same position rather than
            // reusing item.
            view = getHistoricRequestStatusPlaceholderView((FeedHistoryRequestStatus) mModel.getModelItem(position));

        } else if (item instanceof FeedRecommendationWidget) {

            FeedRecommendationWidget feedRecommendationWidget = (FeedRecommendationWidget) item;

            // convertView is ignored here; the widget always provides its own view.
            view = feedRecommendationWidget.getView();

        } else {
            // Any item that is neither a status row nor a widget is cast to FeedContent, so
            // another type at this position would throw ClassCastException.
            FeedContent feedContent = (FeedContent) item;
            // The factory receives convertView, so it can reuse a recycled row of the matching
            // type.
            FeedItemViewHolder viewHolder = mViewHolderFactory.get(feedContent, convertView);
            viewHolder.setContentModel(feedContent, position);
            // Every content row is bound with the same fixed limit of 7 lines.
            viewHolder.setMaxLines(7);
            view = viewHolder.getView();
        }

        return view;
    }

    private View getHistoricRequestStatusPlaceholderView(FeedHistoryRequestStatus state) {
        // One PlaceholderView instance is shared by every status row; setState updates it and
        // returns that same view.
        return mPlaceholderView.setState(state.getPlaceholderState());
    }

    @Override
    public boolean hasStableIds() {
        // Stable ids hold only as long as the model's getModelItemId keeps returning the same id
        // for the same item when the data changes.
        return true;
    }

}
