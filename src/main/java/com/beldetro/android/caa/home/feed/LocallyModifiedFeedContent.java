package com.beldetro.android.caa.home.feed;

import com.beldetro.android.caa.home.feed.json.FeedContent;
import com.beldetro.android.caa.home.feed.json.FeedContentResponse;
import com.beldetro.android.caa.like.json.FeedContentSentimentsSummary;
import com.beldetro.android.caa.utils.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Instances of this class keeps local, copies of Feed Content.
 * Some of the values which are being modified frequently are kept in this class.
 * This includes likes and comments of feeds.
 */
@Singleton
public class LocallyModifiedFeedContent {

    private static final String TAG = LocallyModifiedFeedContent.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Keyed by content id. A key here marks the item as locally tracked, and refreshLocalCopy only
     * updates keys that already exist. The stored value may be null.
     */
    private Map<String, FeedContentSentimentsSummary.FeedContentSentiment> mLikesCache = new HashMap<String, FeedContentSentimentsSummary.FeedContentSentiment>();
    /**
     * Same content-id keys as the likes cache, holding the reply list together with its total
     * count.
     */
    private HashMap<String, ReplyItem> mCommentsCache = new HashMap<String, ReplyItem>();

    /**
     * Ids of replies removed through removeReply. Entries are added there and never removed in
     * this class.
     */
    private Set<String> mDeletedReplies = new HashSet<String>();


    @Inject
    public LocallyModifiedFeedContent() {

    }

    /**
     * Refresh local copies of feed content that is already cached, using the values obtained from server.
     *
     * @param content
     *         list of {@link FeedContent} obtained from server.
     */
    public void refreshLocalCopy(Collection<FeedContent> content) {
        // A null collection is ignored and the caches stay unchanged.
        if (content == null) {
            // check for null value.
            return;
        }

        for (FeedContent feedContent : content) {
            final String contentId = feedContent.getId();

            // update the likes.
            if (mLikesCache.containsKey(contentId)) {
                mLikesCache.put(contentId, feedContent.getLikeSentiment());
            }

            // update the comments.
            if (mCommentsCache.containsKey(contentId)) {
                mCommentsCache.put(contentId, new ReplyItem(feedContent.getReplies(), feedContent.getReplyCount()));
            }
        }
    }

    /**
     * Update the Feeds from cache, using local modifications. Only do it the response is obtained from cache.
     *
     * @param feedContentResponse
     *         {@link FeedContentResponse} obtained from server or cache.
     */
    public void applyLocalChanges(final FeedContentResponse feedContentResponse) {
        // Fresh server responses are left as they are. Only Volley-cached responses, which may
        // predate local edits, are overridden.
        if (feedContentResponse.isFromVolleyCache()) {
            // Must not be null, because the for-each below would throw a NullPointerException.
            final Collection<FeedContent> content = feedContentResponse.getContent();

            // iterate through the content.
            for (FeedContent feedContent : content) {
                final String contentId = feedContent.getId();

                // update the likes.
                FeedContentSentimentsSummary.FeedContentSentiment likes = mLikesCache.get(contentId);
                if (likes != null) {
                    feedContent.setLikeSentiment(likes);
                }

                // update the comments.
                ReplyItem replies = mCommentsCache.get(contentId);
                if (replies != null) {
                    feedContent.setReplies(replies.getReplies(), replies.getReplyCount());
                }

                List<FeedContent> feedContentReplies = feedContent.getReplies();
                if (feedContentReplies != null) {
                    // iterating through feed content.
                    for (FeedContent reply : feedContentReplies) {
                        String replyContent = reply.getContent();
                        if (mDeletedReplies.contains(reply.getId())) {
                            Logger.d(TAG, "reply in response <<" + replyContent + ">> was locally deleted");
                        }
                    }
                }
            }
            for (FeedContent feedContent : content) {
            }
        }
    }


    /**
     * @param id
     *         Id of {@link FeedContent}
     *
     * @return sentiment value if it was found in likes cache, null if it was not found.
     */
    public FeedContentSentimentsSummary.FeedContentSentiment getLocalSentimentForId(String id) {
        // Returns null both when the id is absent and when a null sentiment was stored.
        return mLikesCache.get(id);
    }


    /**
     * @param id
     *         Id of {@link FeedContent}
     *
     * @return {@link LocallyModifiedFeedContent.ReplyItem} if it was found in comments cache, null if it was not found.
     */
    public ReplyItem getLocalRepliesForId(String id) {
        return mCommentsCache.get(id);
    }


    /**
     * Update a given {@link FeedContent} with local modifications.
     * Cache changes will be put into this item. Still this method will not return anything as it will be modified inside this.
     *
     * @param feedContent
     *         {@link FeedContent} to update
     */
    public void updatFeedContentFromCache(FeedContent feedContent) {
        // A null item is ignored.
        if (feedContent == null) {
            return;
        }

        // update its likes.
        final FeedContentSentimentsSummary.FeedContentSentiment likesSummary = getLocalSentimentForId(feedContent.getId());
        if (likesSummary != null) {
            feedContent.setLikeSentiment(likesSummary);
        }

        // update its replies.
        final ReplyItem replies = getLocalRepliesForId(feedContent.getId());
        // A local reply item replaces the server list and count entirely. Deleted-reply filtering
        // applies only when no local item exists, since removeReply already trimmed the cached
        // lists.
        if (replies != null) {
            feedContent.setReplies(replies.getReplies(), replies.getReplyCount());
        } else if (feedContent.getReplies() != null) {
            List<FeedContent> trimmedReplies = new ArrayList<FeedContent>();
            // The count can exceed the list size, so it drops only for deleted replies actually
            // present. For example, a count of 5 with 2 deleted replies in the list gives 3 and a
            // list without them.
            int replyCount = feedContent.getReplyCount(); // new reply count to be used.

            // iterate through original replies.
            for (FeedContent reply : feedContent.getReplies()) {
                String replyInfo = "reply id " + reply.getId() + ": " + reply.getContent();
                if (mDeletedReplies.contains(reply.getId())) {
                    replyCount--;
                } else {
                    trimmedReplies.add(reply);
                }
            }
            feedContent.setReplies(trimmedReplies, replyCount);
        }
    }


    /**
     * Put this {@link FeedContent} in local cache.
     *
     * @param originalPost
     *         Original {@link FeedContent} post to add to cache.
     */
    public void addLocalCopy(FeedContent originalPost) {
        // A null post is ignored.
        if (originalPost == null) {
            return;
        }

        // keep the original post.
        setLikeSentiment(originalPost.getId(), originalPost.getLikeSentiment());
        setReplies(originalPost.getId(), originalPost.getReplies(), originalPost.getReplyCount());
    }


    /**
     * Add given comments to the cache. Comment will be added to the top.
     *
     * @param parentId
     *         parent ID, the reply will be added into the comments of this particular content ID.
     * @param comments
     *         list of comments to add.
     */
    public void addComments(String parentId, List<FeedContent> comments) {
        // Only parents already in the comments cache accept comments. Others are silently dropped.
        ReplyItem parentReply = getLocalRepliesForId(parentId); // parent post.
        if (parentReply == null) {
            // check for null.
            return;
        }

        // adding new reply.
        final int replyCount = parentReply.getReplyCount() + comments.size();
        List<FeedContent> replies = parentReply.getReplies();
        if (replies == null) {
            replies = new ArrayList<FeedContent>();
        }
        // New comments go first and keep their given order: existing [a, b] plus [c, d] gives [c,
        // d, a, b]. The comments list must not be null.
        replies.addAll(0, comments);
        // Stores a fresh ReplyItem, which is needed when a new list was created above.
        setReplies(parentId, replies, replyCount);
    }

    /**
     * Add a like sentiment value to this content ID.
     *
     * @param feedContentId
     *         short feed content ID.
     * @param sentiment
     *         to be set.
     */
    public void setLikeSentiment(String feedContentId, FeedContentSentimentsSummary.FeedContentSentiment sentiment) {
        // Overwrites any earlier value for this id.
        mLikesCache.put(feedContentId, sentiment);
    }

    /**
     * Add a replies value for this content ID.
     *
     * @param feedContentId
     *         short feed content ID.
     * @param replies
     *         to be set.
     * @param count
     *         replies count.
     */
    public void setReplies(String feedContentId, List<FeedContent> replies, int count) {
        // Overwrites any earlier replies for this id.
        mCommentsCache.put(feedContentId, new ReplyItem(replies, count));
    }


    /**
     * Removes given reply from local cache. If it was not found, nothing will happen.
     *
     * @param toRemove
     *         replay to be removed.
     */
    public void removeReply(FeedListItem toRemove) {
        // A null reply is ignored.
        if (toRemove == null) {
            return;
        }

        // Must not be null, because equals is called on it below.
        final String replyId = toRemove.getId();
        // iterate through the items,
        for (ReplyItem item : mCommentsCache.values()) {
            List<FeedContent> replies = item.mReplies;
            if (replies != null) {
                final Iterator<FeedContent> iter = replies.iterator();
                while (iter.hasNext()) {
                    final FeedContent reply = iter.next();
                    if (replyId.equals(reply.getId())) {
                        // found. remove it.
                        mDeletedReplies.add(replyId);
                        // Removing through the iterator avoids a ConcurrentModificationException
                        // during the loop.
                        iter.remove();

                        item.mReplyCount --;
                    }
                }
            }
        }
    }


    /**
     * Pairs a reply list with a total count that is kept separately from the list size.
     */
    public static class ReplyItem {
        private List<FeedContent> mReplies;
        private int mReplyCount;

        public ReplyItem(List<FeedContent> replies, int replyCount) {
            mReplies = replies;
            mReplyCount = replyCount;
        }

        public List<FeedContent> getReplies() {
            return mReplies;
        }

        public int getReplyCount() {
            return mReplyCount;
        }
    }
}
