/*
 * Holds a list of feed items and a map from author id to author as Gson reads them. Reading the
 * content runs ensureAuthorsStoredInContent, which walks each item, its replies and its crosspost
 * recursively and sets any missing author by looking up its author id in the map. The list and the
 * map are created on demand, so getContent and getAuthors never return null.
 */
package com.beldetro.android.caa.home.feed.json;

import com.google.gson.annotations.SerializedName;
import com.beldetro.android.caa.utils.collections.Lists;
import com.beldetro.android.caa.utils.collections.Maps;

import java.util.List;
import java.util.Map;

public abstract class FeedContentResponse {

    @SerializedName("authors")
    protected Map<String, FeedAuthor> mAuthors;
    
    @SerializedName("content")
    private List<FeedContent> mContent;
    
    /**
     * Has no serialized name; callers set it to mark a response served from the Volley cache.
     */
    private boolean mFromVolleyCache;
    
    public FeedContentResponse() {
    }

    public boolean isEmpty() {
        // Cannot fail on a missing list, because getContent creates one, and it also triggers
        // author filling.
        return getContent().isEmpty();
    }
    
    public void setFromVolleyCache(boolean fromCache) {
        mFromVolleyCache = fromCache;
    }
    
    public boolean isFromVolleyCache() {
        return mFromVolleyCache;
    }
    
    public void addAuthor(FeedAuthor author) {
        if (author != null) {
            if (mAuthors == null) {
                mAuthors = Maps.newHashMap();
            }
            // A later author with the same id replaces the earlier one.
            mAuthors.put(author.getAuthorId(), author);
        }
    }
    
    public Map<String, FeedAuthor> getAuthors() {
        if (mAuthors == null) {
            mAuthors = Maps.newHashMap();
        }
        return mAuthors;
    }
    
    public void addContent(FeedContent content) {
        if (content != null) {
            if (mContent == null) {
                mContent = Lists.newArrayList();
            }
            mContent.add(content);
        }
    }
    
    public List<FeedContent> getContent() {
        ensureAuthorsStoredInContent();
        return mContent;
    }

    protected void ensureAuthorsStoredInContent() {
        if (mContent == null) {
            mContent = Lists.newArrayList();
        }

        // With no author map there is nothing to fill, so the walk is skipped.
        if (mAuthors != null) {
            for (FeedContent contentItem : mContent) {
                ensureAuthorsStoredInSpecificContent(contentItem);
            }
        }
    }

    protected void ensureAuthorsStoredInSpecificContent(FeedContent contentItem) {
        if (contentItem != null) {
            // An author already present is kept; an id missing from the map leaves the author
            // null.
            if (contentItem.getAuthor() == null && mAuthors != null) {
                contentItem.setAuthor(mAuthors.get(contentItem.getAuthorId()));
            }
            
            if (contentItem.getReplies() != null) {
                for (FeedContent reply : contentItem.getReplies()) {
                    ensureAuthorsStoredInSpecificContent(reply);
                }
            }
            
            if (contentItem.hasCrosspostContent()) {
                ensureAuthorsStoredInSpecificContent(contentItem.getCrosspostContent());
            }
        }
    }
}
