/*
 * Feeds a list of replies to one comment from a model it shares with the replies download manager.
 * The header row is built separately by initHeaderModelData from the parent comment. Each list row
 * is either a reply or one placeholder row; the placeholder flips between "show more", loading,
 * no-network and error. Tapping the placeholder while it shows "show more" asks the manager for
 * older replies. Each notifyDataSetChanged copies the model's total size into the header's reply
 * count.
 */
package com.beldetro.android.caa.home.feed;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.home.feed.json.FeedContent;
import com.beldetro.android.caa.like.LikeManager;
import com.beldetro.android.caa.ui.feed.FeedContext;
import com.beldetro.android.caa.ui.feed.viewholder.FeedItemActionsViewHolder;
import com.beldetro.android.caa.ui.feed.viewholder.FeedItemReplyViewHolder;
import com.beldetro.android.caa.ui.feed.viewholder.FeedItemViewHolderBase;
import com.beldetro.android.caa.ui.feed.viewholder.FeedItemViewHolderFactory;
import com.beldetro.android.caa.ui.shared.CustomViewFlipper;

import tracking.easytracker.beldetro.GaLikeType;
import tracking.easytracker.beldetro.GaLocation;

public class FeedItemRepliesAdapter extends BaseAdapter {

  private static final String LOG_TAG = FeedItemRepliesAdapter.class.getSimpleName();
  /**
   * Child indices passed to the placeholder flipper's setDisplayedChild, so their order must match
   * the children of the flipper in the placeholder layout.
   */
  private final static int VIEWFLIPPER_SHOW_MORE = 0;
  private final static int VIEWFLIPPER_NO_NETWORK = 1;
  private final static int VIEWFLIPPER_LOADING = 2;
  private final static int VIEWFLIPPER_ERROR = 3;
  private Context mContext;
  private FeedContext mFeedContext;
  private FeedDownloadManager mRepliesDownloadManager;
  private FeedContentModel mModel;
  private LikeManager mLikeManager;
  private FeedContentMenu mContentMenu;
  private View mHeaderView;
  private FeedItemViewHolderBase mHeaderViewHolder;
  /**
   * Inflated once in the constructor and returned for every SHOW_MORE and HISTORIC_REQUEST_STATUS
   * row; convertView is never used for it.
   */
  private View mHistoricRequestStatusView;
  private CustomViewFlipper mHistoricRequestStatusViewFlipper;
  /**
   * Set from the header comment's UGC in initHeaderModelData; when true, the header and every
   * reply row get editorial GA data.
   */
  private boolean mIsBeamlyArticle;

  /**
   * The adapter registers itself with the manager before reading the model, so the rows and the
   * manager's fetches work on the same model instance.
   */
  public FeedItemRepliesAdapter(Context context, FeedContext feedContext, FeedDownloadManager commentsManager) {
    super();
    mContext = context;
    mFeedContext = feedContext;
    mRepliesDownloadManager = commentsManager;
    mRepliesDownloadManager.setAdapter(this);
    mModel = mRepliesDownloadManager.getModel();
    mLikeManager = new LikeManager(this, feedContext.getEntityType());
    mContentMenu = new FeedContentMenu(mFeedContext, this, mModel);
    mHistoricRequestStatusView = View.inflate(context, R.layout.feed_item_replies_placeholder, null);
    mHistoricRequestStatusViewFlipper = (CustomViewFlipper) mHistoricRequestStatusView.findViewById(R.id.tvrooms_replies_placeholder_flipper);
  }

  /**
   * Builds the header holder with its own LikeManager and the caller's menu, passing the previous
   * mHeaderView as the view to reuse on later calls. Until this runs, getCommentHeaderView returns
   * null and notifyDataSetChanged skips the header refresh.
   */
  public void initHeaderModelData(final FeedContent comment, final FeedContentMenu headerCommentMenu) {
    LikeManager headerLikeManager = new LikeManager(this, mFeedContext.getEntityType());
    FeedItemViewHolderFactory repliesViewHolderFactory = new FeedItemViewHolderFactory(mContext, mFeedContext, headerLikeManager, headerCommentMenu);
    mHeaderViewHolder = (FeedItemViewHolderBase) repliesViewHolderFactory.get(comment, mHeaderView);
    mHeaderView = mHeaderViewHolder.getView();
    mHeaderViewHolder.setRepliesSummary(new FeedContent());
    mHeaderViewHolder.setContent(comment, true);
    mHeaderViewHolder.setupOnLikeCountClickListener(comment);
    FeedItemActionsViewHolder actionsViewHolder = mHeaderViewHolder.getActionsViewHolder();
    actionsViewHolder.setContent(comment, true);
    actionsViewHolder.setOnOverflowButtonClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        headerCommentMenu.show(mHeaderView, v, comment, false, true, -1);
      }
    });
    // getUGC is checked for null first, so content without UGC counts as not editorial.
    mIsBeamlyArticle = comment.getUGC() != null && comment.getUGC().isBeamlyArticle();
    if (mIsBeamlyArticle) {
      mHeaderViewHolder.setGaData(GaLikeType.POST, GaLocation.EDITORIAL);
    }
  }

  public View getCommentHeaderView() {
    return mHeaderView;
  }

  public FeedItemViewHolderBase getCommentHeaderViewHolder() {
    return mHeaderViewHolder;
  }

  public boolean isBeamlyArticle() {
    return mIsBeamlyArticle;
  }

  /**
   * After the list refresh, the header's reply count is overwritten with the model total, e.g. 12
   * when the server reports 12 replies, even if fewer are loaded.
   */
  @Override
  public void notifyDataSetChanged() {
    super.notifyDataSetChanged();
    if (mHeaderViewHolder != null) {
      mHeaderViewHolder.refreshLikeButtonContent();

      FeedContent originalPost = mHeaderViewHolder.getContent();
      originalPost.setReplyCount(mRepliesDownloadManager.getModel().getTotalSize());
      mHeaderViewHolder.updateInfo();
    }
  }

  /**
   * Switches only when the shown child differs, so repeated getView calls for the same status
   * don't restart the flipper.
   */
  private void setHistoricRequestStatusViewFlipper(int status) {
    Log.w(LOG_TAG, "setHistoricRequestStatusViewFlipper: " + status);
    if (mHistoricRequestStatusViewFlipper.getDisplayedChild() != status) {
      mHistoricRequestStatusViewFlipper.setDisplayedChild(status);
    }
  }

  /**
   * Appends to the model's tail, then refreshes, which also updates the header reply count.
   */
  public void addItem(FeedContent feedContent) {
    mModel.addAtEnd(feedContent);
    notifyDataSetChanged();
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
    // The position is used as the id, so ids move whenever rows are inserted before a position.
    return position;
  }

  @Override
  public int getViewTypeCount() {
    return mModel.getModelTypeCount();
  }

  @Override
  public int getItemViewType(int position) {
    return mModel.getModelItemType(position);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    boolean isLastPosition;
    // FeedRepliesModel returns SHOW_MORE or HISTORIC_REQUEST_STATUS only for position 0 while
    // history is not fully loaded; every other position is a reply.
    FeedRepliesModel.ItemType type = FeedRepliesModel.ItemType.values()[mModel.getModelItemType(position)];
    Log.w(LOG_TAG, "position: " + position + " getView: " + type.name());

    if (type == FeedRepliesModel.ItemType.HISTORIC_REQUEST_STATUS) {
      FeedHistoryRequestStatus status = (FeedHistoryRequestStatus) mModel.getModelItem(position);
      // COMPLETED has no case because the model reports a COMPLETED status as a SHOW_MORE row.
      switch (status) {
        case LOADING:
          setHistoricRequestStatusViewFlipper(VIEWFLIPPER_LOADING);
          break;
        case NO_NETWORK:
          setHistoricRequestStatusViewFlipper(VIEWFLIPPER_NO_NETWORK);
          break;
        case ERROR:
          setHistoricRequestStatusViewFlipper(VIEWFLIPPER_ERROR);
          break;
      }
      // Clears any listener left from a "show more" state so that taps during loading or an error
      // don't start another fetch.
      mHistoricRequestStatusView.setOnClickListener(null);
      return mHistoricRequestStatusView;
    } else if (type == FeedRepliesModel.ItemType.SHOW_MORE) {
      setHistoricRequestStatusViewFlipper(VIEWFLIPPER_SHOW_MORE);
      mHistoricRequestStatusView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          mRepliesDownloadManager.fetchHistoricData();
        }
      });
      return mHistoricRequestStatusView;
    } else {
      // A fresh factory is built per row, sharing the adapter's like manager and menu across all
      // replies.
      FeedItemViewHolderFactory repliesViewHolderFactory = new FeedItemViewHolderFactory(mContext, mFeedContext,
          mLikeManager, mContentMenu);
      FeedItemReplyViewHolder viewHolder = FeedItemReplyViewHolder.get(repliesViewHolderFactory, convertView);
      FeedContent content = (FeedContent) getItem(position);
      // With a count of 5, only position 4 is last.
      isLastPosition = position == (getCount() - 1);
      viewHolder.setContentModel(content, position, isLastPosition);
      if (mIsBeamlyArticle) {
        viewHolder.setGaData(GaLikeType.COMMENT, GaLocation.EDITORIAL);
      }
      return viewHolder.getView();
    }
  }

}
