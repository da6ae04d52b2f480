package com.beldetro.android.caa.home.feed;

import com.beldetro.android.caa.home.feed.json.FeedContentChronologicalResponse;
import com.beldetro.android.caa.home.feed.json.FeedContentResponse;
import com.beldetro.android.caa.ui.feed.FeedContext;

/**
 * History pages are added at the head and newer replies at the tail. While history is incomplete,
 * row 0 is reserved for a status or show-more item.
 */
public class FeedRepliesModel extends FeedContentModel {

  private boolean mIsHistoryCompletelyLoaded = false;
  /**
   * Starts as COMPLETED, so a new model offers SHOW_MORE; clear() sets LOADING instead.
   */
  private FeedHistoryRequestStatus mFeedHistoryRequestStatus = FeedHistoryRequestStatus.COMPLETED;

  @Override
  public boolean addLatest(FeedContentResponse response) {
    // If the model is empty at first (refresh or first fetch) we can assert that we have already
    // reached the end of the history if the response is also empty
    if (!mIsHistoryCompletelyLoaded && isEmpty()) {
      mIsHistoryCompletelyLoaded = isLastResponseEmpty(response);
    }

    boolean hasChanged = checkIfResponseContainsUpdates(response);
    addToTail(response);

    if (!mIsHistoryCompletelyLoaded) {
      // We are going to assert that we have already reached the end of the history if we have been able
      // to fetch all the items.
      mIsHistoryCompletelyLoaded = isTotalSizeReached();
    }

    return hasChanged;
  }

  @Override
  public boolean addHistory(FeedContentResponse response) {
    boolean hasChanged = checkIfResponseContainsUpdates(response);
    addToHead(response);

    if (!mIsHistoryCompletelyLoaded) {
      // We are going to assert that we have already reached the end of the history when one of the
      // next two conditions are fullfilled:
      // An empty response is received from the server
      // We have been able to fetch all the items.
      mIsHistoryCompletelyLoaded = isTotalSizeReached() || isLastResponseEmpty(response);
    }

    return hasChanged;
  }

  @Override
  FeedContext.FeedOrder getFeedOrder() {
    return FeedContext.FeedOrder.MOST_RECENT_CREATED_FIRST;
  }

  @Override
  public void setHistoryRequestStatus(FeedHistoryRequestStatus status) {
    mFeedHistoryRequestStatus = status;
  }

  @Override
  public Class<? extends FeedContentResponse> getModelClass() {
    return FeedContentChronologicalResponse.class;
  }

  public enum ItemType {
    REPLY, SHOW_MORE, HISTORIC_REQUEST_STATUS
  }

  @Override
  public int getModelCount() {
    int count = 0;
    int c = mContents.size();
    // With no replies there are no rows at all, not even the status row.
    if (c != 0) {
      count = c;
      if (!mIsHistoryCompletelyLoaded) {
        // 1 Status
        count++;
      }
    }
    return count;
  }

  @Override
  public int getModelTypeCount() {
    return ItemType.values().length;
  }

  @Override
  public int getModelItemType(int position) {
    int type;
    // The status slot exists only at position 0, only with replies present and only while history
    // is incomplete.
    if (mContents.size() > 0 && position == 0 && !mIsHistoryCompletelyLoaded) {
      if (mFeedHistoryRequestStatus == FeedHistoryRequestStatus.COMPLETED) {
        type = ItemType.SHOW_MORE.ordinal();
      } else {
        type = ItemType.HISTORIC_REQUEST_STATUS.ordinal();
      }
    } else {
      type = ItemType.REPLY.ordinal();
    }
    return type;
  }

  @Override
  public Object getModelItem(int position) {
    Object object = null;
    ItemType itemType = ItemType.values()[getModelItemType(position)];
    int size = mContents.size();
    switch (itemType) {
    case REPLY:
      if (size > 0 && !mIsHistoryCompletelyLoaded) {
        // Shifted by one for the status row. Example: position 3 reads mContents index 2.
        object = mContents.get(position - 1);
      } else {
        object = mContents.get(position);
      }
      break;
    case HISTORIC_REQUEST_STATUS:
      object = mFeedHistoryRequestStatus;
      break;
    case SHOW_MORE:
      // The remaining count. Example: total 12 with 5 loaded gives 7.
      object = mTotalSize - size;
      break;
    }
    return object;
  }

  @Override
  public void clear() {
    super.clear();
    mIsHistoryCompletelyLoaded = false;
    // After a clear, the first status row shows LOADING until setHistoryRequestStatus changes it.
    mFeedHistoryRequestStatus = FeedHistoryRequestStatus.LOADING;
  }

  @Override
  FeedUrlBuilder createFeedUrlBuilder(String url) {
    return new FeedRepliesUrlBuilder(url, getFeedOrder());
  }
}
