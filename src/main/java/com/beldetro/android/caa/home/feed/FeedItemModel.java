/*
 * Holds the feed's items for the adapter in FeedContentModel's mContents. addLatest merges a newer
 * page at the head and addHistory appends an older page at the tail. Both track whether history is
 * fully loaded, which shows the footer and decides whether an extra trailing status row is
 * exposed. A featured item is kept at index 0: addToHead takes it out, merges any updated copy
 * from the response, and puts it back. In newest-created order, items created before the marker
 * from setCurrentChronologicalToMarker are dropped and the page is sorted before merging.
 */
package com.beldetro.android.caa.home.feed;

import android.view.View;

import com.beldetro.android.caa.home.feed.json.FeedContent;
import com.beldetro.android.caa.home.feed.json.FeedContentBestOfResponse;
import com.beldetro.android.caa.home.feed.json.FeedContentChronologicalResponse;
import com.beldetro.android.caa.home.feed.json.FeedContentResponse;
import com.beldetro.android.caa.ui.feed.FeedContext;
import com.beldetro.android.caa.ui.feed.viewholder.FeedItemViewHolderFactory;
import com.beldetro.android.caa.utils.collections.Lists;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The model that manages feed item data.
 */
public class FeedItemModel extends FeedContentModel {
    private static final String     LOG_TAG             = FeedItemModel.class.getSimpleName();

    private final FeedContext       mFeedContext;
    private final View              mFooterView;

    /**
     * While false and the list is non-empty, getModelCount adds one trailing row, whose item is
     * mFeedHistoryRequestStatus and whose view type is 0.
     */
    private boolean                 mIsHistoryCompletelyLoaded;
    private FeedHistoryRequestStatus mFeedHistoryRequestStatus = FeedHistoryRequestStatus.LOADING;
    private long                    mCurrentChronologicalToMarker;
    private boolean                 mHasFeaturedContent;
    
    public FeedItemModel(final FeedContext feedContext) {
        this(feedContext, null);
    }
    
    public FeedItemModel(final FeedContext feedContext, final View footerView) {
        mFeedContext = feedContext;
        mFooterView = footerView;
    }

    @Override
    public void setHistoryRequestStatus(final FeedHistoryRequestStatus status) {
        mFeedHistoryRequestStatus = status;
    }

    @Override
    public boolean addLatest(final FeedContentResponse response) {
        // For the first page into an empty model, an empty response means there is no older
        // history to load.
        if (!mIsHistoryCompletelyLoaded && isEmpty()) {
            setIsHistoryCompletelyLoaded(isLastResponseEmpty(response));
        }
        final boolean hasNewItems = checkIfResponseContainsUpdates(response);
        addToHead(response);
        if (response instanceof FeedContentChronologicalResponse) {
            addFeaturedContent(((FeedContentChronologicalResponse) response).getFeaturedContent());
        }
        // After the merge, loading counts as complete once isTotalSizeReached reports so.
        if (!mIsHistoryCompletelyLoaded) {
            setIsHistoryCompletelyLoaded(isTotalSizeReached());
        }
        return hasNewItems;
    }

    @Override
    public void addToHead(final FeedContentResponse response) {
        // Must run before super.addToHead, because it takes the featured item off the list and
        // removes its updated copy from the response.
        final FeedListItem currentFeaturedContent = extractUpdatedFeaturedContent(response);

        discardOldContentAndResortIfSortedByCreation(response);

        super.addToHead(response);

        addFeaturedContent(currentFeaturedContent);
    }

    // Featured items
    public void addFeaturedContent(final FeedListItem featuredContent) {
        if (featuredContent == null) {
            return;
        }

        mHasFeaturedContent = true;

        final FeedListItem currentFeaturedContent = getCurrentFeaturedContent();
        // When a different item becomes featured, the old one is re-added at index 0 as a fresh
        // FeedContent copy. The new item is then inserted above it, leaving the old one at index
        // 1.
        if (currentFeaturedContent instanceof FeedContent && !currentFeaturedContent.equals(featuredContent)) {
            mContents.remove(0);
            final FeedContent content = new FeedContent();
            ((FeedContent) currentFeaturedContent).copyIntoNewContent(content);
            // add old featured content back at the top
            mContents.add(0, content);
        }

        // Any existing entry equal to the new featured item is removed so that it appears only
        // once.
        final int index = mContents.indexOf(featuredContent);
        if (index > -1) {
            mContents.remove(index);
        }

        // add the new featured content at the top of the list
        mContents.add(0, featuredContent);
    }

    @Override
    public boolean hasFeaturedContent() {
        return mHasFeaturedContent;
    }

    private void discardOldContentAndResortIfSortedByCreation(final FeedContentResponse response) {
        // A marker of zero or less turns the filtering and sorting off.
        if (mCurrentChronologicalToMarker <= 0) {
            return;
        }

        final FeedContext.FeedOrder feedOrder = mFeedContext.getFeedOrder();
        if (feedOrder != FeedContext.FeedOrder.MOST_RECENT_CREATED_FIRST) {
            return;
        }

        // drop content created before the current chronological marker
        final List<FeedContent> content = response.getContent();
        // The items are collected first and removed afterwards, so the for-each loop never sees
        // the list change. For example, with marker 1000 and items created at 1200, 900 and 1100,
        // the 900 item is dropped and the rest sort to 1200, 1100.
        if (content.size() > 0) {
            List<FeedContent> toDiscardList = null;
            for (final FeedContent feedContent : content) {
                if (feedContent.getCreated() < mCurrentChronologicalToMarker) {
                    if (toDiscardList == null) {
                        toDiscardList = Lists.newArrayList();
                    }
                    toDiscardList.add(feedContent);
                }
            }
            if (toDiscardList != null) {
                content.removeAll(toDiscardList);
            }
        }

        // make sure the content are in the newest first order
        if (content.size() > 1) {
            Collections.sort(content, new Comparator<FeedContent>() {
                @Override
                public int compare(final FeedContent lhs, final FeedContent rhs) {
                    final long lhsCreated = lhs.getCreated();
                    final long rhsCreated = rhs.getCreated();
                    // Sorts newest first by comparing the values rather than subtracting them, so
                    // large long differences cannot overflow the int result.
                    return rhsCreated < lhsCreated ? -1 : (rhsCreated == lhsCreated ? 0 : 1);
                }
            });
        }
    }

    private FeedListItem extractUpdatedFeaturedContent(final FeedContentResponse response) {
        FeedListItem currentFeaturedContent = getCurrentFeaturedContent();
        
        // if there is featured content:
        // 1. look through the new content to see if there is an updated
        // 2. if there is, update the featured content
        // 3. remove the featured content from the existing list
        if (currentFeaturedContent != null) {
            final String contentId = currentFeaturedContent.getContentId();
            // remove from existing list
            remove(contentId);

            FeedContent newFeaturedContent = null; 
            final List<FeedContent> newContent = response.getContent();
            for (final FeedContent responseContent : newContent) {
                if (contentId.equals(responseContent.getContentId())) {
                    newFeaturedContent = responseContent;
                    // The loop breaks right after the removal, so the iterator is not advanced
                    // over the changed list.
                    newContent.remove(newFeaturedContent);
                    break;
                }
            }
            
            if (newFeaturedContent != null && currentFeaturedContent instanceof FeedContent) {
                // The response's data is copied into the existing featured object, so the returned
                // instance keeps its identity.
                newFeaturedContent.copyIntoNewContent((FeedContent) currentFeaturedContent);
            }
        }
        
        return currentFeaturedContent;
    }

    /**
     * Returns the item at index 0 only when it reports isFeatured; returns null for an empty list
     * or a non-featured head.
     */
    private FeedListItem getCurrentFeaturedContent() {
        FeedListItem currentFeature = null;
        final int size = mContents.size();
        if (size != 0) {
            currentFeature = mContents.get(0);
            if (currentFeature.isFeatured()) {
                // cool, it looks like we have a featured item
            } else {
                currentFeature = null;
            }
        }
        return currentFeature;
    }
    
    @Override
    FeedContext.FeedOrder getFeedOrder() {
        return mFeedContext.getFeedOrder();
    }

    @Override
    public boolean addHistory(final FeedContentResponse response) {
        final boolean hasNewItems = checkIfResponseContainsUpdates(response);
        addToTail(response);
        if (!mIsHistoryCompletelyLoaded) {
            // Only an empty history page ends loading; a non-empty one leaves it open for another
            // request.
            final boolean responseIsEmpty = isLastResponseEmpty(response);
            setIsHistoryCompletelyLoaded(responseIsEmpty);
        }
        return hasNewItems;
    }

    @Override
    public Class<? extends FeedContentResponse> getModelClass() {
        // grab the correct message vessel to parse the json
        return mFeedContext.getFeedOrder() == FeedContext.FeedOrder.BEST_OF_BEAMLY
            ? FeedContentBestOfResponse.class
            : FeedContentChronologicalResponse.class;
    }

    @Override
    public int getModelCount() {
        // For example, 20 items with history incomplete give 21 rows. An empty list gives 0 even
        // while loading, so no status row appears before the first items.
        int count = 0;
        final int size = mContents.size();
        if (size != 0) {
            if (!mIsHistoryCompletelyLoaded) {
                count += 1;
            }
            count += size;
        }
        return count;
    }

    @Override
    public int getModelTypeCount() {
        // Type 0 is reserved for the trailing status row, which is why getModelItemType shifts
        // every item type up by one.
        return FeedItemViewHolderFactory.getViewTypeCount() + 1; // for last item
    }

    @Override
    public int getModelItemType(final int position) {
        int type;
        final int size = mContents.size();
        
        // A position at or beyond size is reachable only when getModelCount added the status row.
        if (size > 0 && position >= size) { // if last item, historical load is not complete
            type = 0;
        } else {
            type = FeedItemViewHolderFactory.getItemType(mContents.get(position)) + 1;
        }
        return type;
    }

    @Override
    public Object getModelItem(final int position) {
        final Object item;
        final int size = mContents.size();
        if (size > 0 && position >= size) { // if last item, historical load is not complete
            item = mFeedHistoryRequestStatus;
        } else {
            item = mContents.get(position);
            if (item instanceof FeedContent) {
                // Each read refreshes the item from the content cache before it is handed to the
                // adapter.
                mFeedContentStore.updatFeedContentFromCache((FeedContent) item);
            }
        }
        return item;
    }

    @Override
    public void clear() {
        super.clear();
        // The flags are reset so that the next first page recomputes whether history is complete.
        mIsHistoryCompletelyLoaded = false;
        mHasFeaturedContent = false;
        mFeedHistoryRequestStatus = FeedHistoryRequestStatus.LOADING;
    }
    
    private void setIsHistoryCompletelyLoaded(final boolean isHistoryCompletelyLoaded) {
        mIsHistoryCompletelyLoaded = isHistoryCompletelyLoaded;

        if (mFooterView != null) {
            // The footer shows once history is complete, marking the end of the feed, and stays
            // hidden while more can be loaded.
            mFooterView.setVisibility(isHistoryCompletelyLoaded ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The marker is compared against each item's getCreated value in
     * discardOldContentAndResortIfSortedByCreation.
     */
    void setCurrentChronologicalToMarker(final long currentChronologicalToMarker) {
        mCurrentChronologicalToMarker = currentChronologicalToMarker;
    }

    @Override
    FeedUrlBuilder createFeedUrlBuilder(final String feedUrl) {
        return new FeedItemUrlBuilder(feedUrl, getFeedOrder());
    }
}
