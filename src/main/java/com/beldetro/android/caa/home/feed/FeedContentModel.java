package com.beldetro.android.caa.home.feed;

import android.util.Log;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.home.feed.json.FeedAuthor;
import com.beldetro.android.caa.home.feed.json.FeedContent;
import com.beldetro.android.caa.home.feed.json.FeedContentChronologicalResponse;
import com.beldetro.android.caa.home.feed.json.FeedContentResponse;
import com.beldetro.android.caa.ui.feed.FeedContext;
import com.beldetro.android.caa.utils.collections.Lists;
import com.beldetro.android.caa.utils.collections.Maps;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * A model that handles server responses, persisting and containing information necessary for a UI
 * to populate ListView components associated with a type of feed.
 */
public abstract class FeedContentModel implements Iterable<FeedListItem> {

    private static final String LOG_TAG = FeedContentModel.class.getSimpleName();

    @Inject
    LocallyModifiedFeedContent mFeedContentStore;

    protected List<FeedListItem> mContents = Lists.newArrayList();
    protected Map<String, FeedAuthor> mAuthors = Maps.newHashMap();
    protected int mTotalSize;

    public FeedContentModel() {
        BeldetroApplication.inject(this);
    }

    /**
     * After receiving a response from the server, this method will add it to the head of the
     * contents tracked in this model. What we mean by "head" is determined by a feed's content
     * ordering. See {@link com.beldetro.android.caa.ui.feed.FeedContext.FeedOrder} for more details
     * on this.
     * @param response The latest response payload we want to add to our model.
     */
    public void addToHead(final FeedContentResponse response) {
        // For MOST_RECENT_CREATED_FIRST and BEST_OF_BEAMLY, known items are updated in place. For
        // other orders they are moved to the head. Example: stored [A,B,C] and response [D,B] give
        // [D,A,B,C] in place and [D,B,A,C] when moved.
        final FeedContext.FeedOrder order = getFeedOrder();

        List<FeedContent> newContent;
        // Local changes are applied to the response before add() compares it with the stored
        // items.
        mFeedContentStore.applyLocalChanges(response);
        mFeedContentStore.refreshLocalCopy(response.getContent());

        switch (order) {
            case MOST_RECENT_CREATED_FIRST:
            case BEST_OF_BEAMLY:
                newContent = add(response, false);
                break;
            default:
                newContent = add(response, true);
        }

        if (newContent != null && !newContent.isEmpty()) {
            // This builds a new list instead of inserting at index 0. The capacity is sized
            // exactly, and new items come ahead of the existing ones.
            final List<FeedListItem> combinedContents = new ArrayList<FeedListItem>(
                    mContents.size() + newContent.size());
            combinedContents.addAll(newContent);
            combinedContents.addAll(mContents);
            mContents = combinedContents;
        }
    }

    /**
     * A response counts as an update if it has any content, or if it is chronological and carries
     * featured content, even when its content list is empty.
     */
    protected boolean checkIfResponseContainsUpdates(final FeedContentResponse response) {
        return (response.getContent() != null && response.getContent().size() > 0) ||
                ((response instanceof FeedContentChronologicalResponse)
                        && ((FeedContentChronologicalResponse) response).getFeaturedContent() !=
                        null);
    }

    /**
     * Base models report no featured content.
     */
    public boolean hasFeaturedContent() {
        return false;
    }

    /**
     * After receiving a response from the server, this method will add it to the tail of the
     * contents tracked in this model. What we mean by "tail" is determined by a feed's content
     * ordering. See {@link com.beldetro.android.caa.ui.feed.FeedContext.FeedOrder} for more details
     * on this.
     * @param response The latest response payload we want to add to our model.
     */
    public void addToTail(final FeedContentResponse response) {
        // Always remove any matches from the batch when adding to the tail
        mFeedContentStore.applyLocalChanges(response);
        mFeedContentStore.refreshLocalCopy(response.getContent());
        add(response, false);
        mContents.addAll(response.getContent());
    }

    /**
     * Returns the model class that should be used when deserializing the contents of the response.
     * @return The class that represents the response contents.
     */
    public abstract Class<? extends FeedContentResponse> getModelClass();

    /**
     * Called when the feed is scrolled and we require older content than what we currently have.
     * @return true if a history request should be issued, in order to fetch the historical contents
     * of this feed.
     */
    public abstract boolean addHistory(FeedContentResponse response);

    /**
     * Called when the feed is scrolled and we require newer content than what we currently have.
     * @return true if a newest request should be issued, in order to fetch the most recent contents
     * of this feed.
     */
    public abstract boolean addLatest(FeedContentResponse response);

    /**
     * Returns the number of different types of list items this model defines.
     * @return The number of list item types (distinct item types as defined by each
     * implementing model)
     */
    public abstract int getModelTypeCount();

    /**
     * @return the Number of items contained within this model.
     */
    public abstract int getModelCount();

    /**
     * @return the type of list item at the given position. This should be a value that's within
     * the range defined by getModelTypeCount.
     */
    public abstract int getModelItemType(int position);

    /**
     * @return the object to populate the list item at the given position.
     */
    public abstract Object getModelItem(int position);

    /**
     * @return the id associated with the item at the given position.
     */
    public long getModelItemId(int position) {
        // Ids come from the String hashCode of each item's id, so two different ids can collide.
        // Any position at or past mContents.size() gets Long.MAX_VALUE, so all such rows share one
        // id.
        long itemId;
        if (position < mContents.size()) {
            final FeedListItem content = mContents.get(position);
            itemId = content.getId().hashCode();
        } else {
            itemId = Long.MAX_VALUE;
        }
        return itemId;
    }

    /**
     * @return a map of authors whose keys are author ids that's been found in the contents
     * of the feed.
     */
    public Map<String, FeedAuthor> getAuthors() {
        return mAuthors;
    }

    public int getTotalSize() {
        return mTotalSize;
    }

    /**
     * All feed models should have an internal list of items that represent the contents of the
     * feed. Iterating through this list should only be necessary for callers who need to
     * restructure the order of the items, or access feed item implementations directly rather than
     * via a position in the list. If all that's required is to get a particular item at a position,
     * please consider using {@link FeedContentModel#getModelItem} instead.
     * @return An iterator that allows the caller to traverse the caller's feed items.
     */
    public Iterator<FeedListItem> iterator() {
        return mContents.iterator();
    }

    /**
     * Adds an item at a particular position in the list. Use this method when you have some
     * known position in the list in mind, e.g: The head position in the list.
     * @param position The position in the list where to add the item to.
     * @param item The feed item as required by the feed's implementation.
     */
    public void addAtPosition(final int position, final FeedListItem item) {
        mContents.add(position, item);
    }

    /**
     * Adds an item to the end of list of items as specified in the model.
     * @param item The feed item as required by the feed's implementation.
     */
    public void addAtEnd(final FeedListItem item) {
        mContents.add(item);
    }

    /**
     * Removes a post from the model, so long as the postId of the post matches the given value.
     * @param contentId The value of the postID field of the post we're removing.
     */
    public void remove(final String contentId) {
        // Take a copy of contents before iterating through it, otherwise it's easy to get into
        // a state that we start iterating and then the contents are modified from another thread.
        final List<FeedListItem> contents = new ArrayList<FeedListItem>(mContents);
        // Only the first item whose content id matches is removed, and mTotalSize drops by one. An
        // unknown or null id changes nothing.
        for (final FeedListItem content : contents) {
            if (content != null &&
                    content.getContentId() != null &&
                    content.getContentId().equals(contentId)) {
                mContents.remove(content);
                mFeedContentStore.removeReply(content);
                mTotalSize --;
                break;
            }
        }
    }

    public void clear() {
        mContents.clear();
        mAuthors.clear();
        mTotalSize = 0;
        Log.w(LOG_TAG, "clear()");
    }

    /**
     * Removes a post from the model at a specific position in the model. Use this cautiously!
     * The method remove(String) is generally a better choice.
     * @param position The position where we want to remove a post from. This value must be between
     * 0 and the total item count - 1.
     */
    public void remove(final int position) {
        mContents.remove(position);
    }

    protected boolean isLastResponseEmpty(final FeedContentResponse lastResponse) {
        // A null response counts as empty.
        return lastResponse == null || lastResponse.getContent().size() == 0;
    }

    protected boolean isTotalSizeReached() {
        Log.i(LOG_TAG, "isTotalSizeReached(): "+ mContents.size() + " / " + mTotalSize);
        // For non-chronological responses mTotalSize is Integer.MAX_VALUE, so this stays false
        // once such a response has been added.
        return mContents.size() >= mTotalSize;
    }

    abstract FeedContext.FeedOrder getFeedOrder();
    abstract FeedUrlBuilder createFeedUrlBuilder(String url);
    public abstract void setHistoryRequestStatus(FeedHistoryRequestStatus status);

    /**
     * Matching uses indexOf, so it relies on FeedContent equality. With
     * removeMatchesFromStoredContent, matches are removed from mContents and kept in the returned
     * list, so the caller re-adds them. Without it, matches replace their stored entries and are
     * dropped from the returned list. The result is null when the response has no content.
     */
    private List<FeedContent> add(final FeedContentResponse response,
                                  final boolean removeMatchesFromStoredContent) {
        mAuthors.putAll(response.getAuthors()); // update the authors
        // The total is updated only by a non-empty response. The authors are merged from every
        // response.
        if (response.getContent() != null && !response.isEmpty()) {
            if (response instanceof FeedContentChronologicalResponse) {
                mTotalSize = ((FeedContentChronologicalResponse) response).getTotal();
            } else {
                mTotalSize = Integer.MAX_VALUE;
            }
        }

        List<FeedContent> newComments = response.getContent();
        final List<FeedContent> matchedComments = Lists.newArrayList();
        if (newComments != null && !newComments.isEmpty()) {
            if (mContents.size() > 0) {
                for (FeedContent newComment : newComments) {
                    int currentIndex = mContents.indexOf(newComment);
                    if (currentIndex > -1) {
                        if (removeMatchesFromStoredContent) {
                            // we're just going to add the newest content to the top so
                            // we are okay to just remove matches from our current list
                            mContents.remove(currentIndex);
                        } else {
                            // this is an update to an older bit of content so swap it in but hold
                            // off on removing as there will probably be more older bits to switch
                            // over...
                            mContents.set(currentIndex, newComment);
                            matchedComments.add(newComment);
                        }
                    }
                }
            }

            if (!removeMatchesFromStoredContent && ! matchedComments.isEmpty()) {
                // as we weren't just adding newer content, we can simply swap in these matches
                // with newer content. So we don't want to have them remaining in the list to be
                // added as newer content
                newComments.removeAll(matchedComments);
            }
        } else {
            newComments = null;
        }
        return newComments;
    }

    public boolean isEmpty() {
        return mContents.isEmpty();
    }
}
