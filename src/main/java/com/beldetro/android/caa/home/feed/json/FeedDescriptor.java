/*
 * Describes a followable feed read by Gson: id, name, images, colour, description, stats, admin
 * ids and a list of typed nodes. Most queries scan mNodes and select nodes by runtime subclass:
 * brand nodes supply the brand id, on-demand nodes are listed and counted, the first game node
 * gives the game URL, and tag nodes decide the followable type and the analytics token. Equality
 * and hashing use only the id. The following flag carries no serialized name and is set through
 * setIsFollowing.
 */
package com.beldetro.android.caa.home.feed.json;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.beldetro.android.caa.entity.ui.Entity;
import com.beldetro.android.caa.follow.Followable;
import com.beldetro.android.caa.follow.FollowableType;
import com.beldetro.android.caa.home.feed.json.node.BrandNode;
import com.beldetro.android.caa.home.feed.json.node.FeedNode;
import com.beldetro.android.caa.home.feed.json.node.GameNode;
import com.beldetro.android.caa.home.feed.json.node.OnDemandFeedNode;
import com.beldetro.android.caa.home.feed.json.node.TagNode;
import com.beldetro.android.caa.utils.ColorUtils;
import com.beldetro.android.caa.utils.collections.Lists;

import java.util.ArrayList;
import java.util.List;

import tracking.easytracker.beldetro.GaToken;

public class FeedDescriptor implements Followable, Entity {

    @SerializedName("id")
    private String mId;
    
    @SerializedName("name")
    private String mName;
    
    @SerializedName("images")
    private FeedImages mImages;
    
    @SerializedName("nodes")
    private List<FeedNode> mNodes;
    
    @SerializedName("color")
    private String mColor;
    
    @SerializedName("description")
    private String mDescription;
    
    @SerializedName("stats")
    private FeedStats mStats;
    
    private boolean mIsFollowing;

    @SerializedName("admins")
    private List<String> mAdmins;
    
    @Override
    public String getId() {
        return mId;
    }
    
    public void setId(String id) {
        mId = id;
    }

    @Override
    public String getImageUrl() {
        // Null when the feed has no images object.
        return mImages != null ? mImages.getDefault() : null;
    }

    @Override
    public boolean hasAccentColor() {
        // Only checks that a colour string is present; whether it parses is left to
        // getAccentColor.
        return !TextUtils.isEmpty(mColor);
    }
    
    @Override
    public int getAccentColor() {
        return ColorUtils.safelyParseColor(mColor);
    }

    @Override
    public FollowableType getFollowableType() {
        // Tags are checked in priority order celebrity, genre, game, then show by default; for
        // example a feed tagged both celeb and genre is a celebrity.
        return hasTag(TagNode.Tag.CELEB) ? FollowableType.CELEBRITY : hasTag(TagNode.Tag.GENRE) ? FollowableType.GENRE : hasTag(TagNode.Tag.GAME) ? FollowableType.GAME: FollowableType.SHOW;
    }

    @Override
    public String getName() {
        return mName;
    }
    
    public String getDescription() {
        return mDescription;
    }
    
    public FeedStats getStats() {
        // Creates an empty stats object on first access, so this never returns null.
        if (mStats == null) {
            mStats = new FeedStats();
        }
        return mStats;
    }

    @Override
    public boolean isFollowing() {
        return mIsFollowing;
    }

    @Override
    public void setIsFollowing(boolean isFollowing) {
        mIsFollowing = isFollowing;
    }
    
    public boolean isAdmin(String userId) {
    	boolean isAdmin = false;
    	// False for a null user id or a missing admin list; otherwise an exact string match
    	// against each admin id, stopping at the first hit.
    	if (mAdmins != null && userId != null) {
    		for (String adminId : mAdmins) {
    			if (userId.equals(adminId)) {
    				isAdmin = true;
    				break;
    			}
    		}
    	}
    	return isAdmin;
    }
    
    @Override
    public String getBrandId() {
        // The brand id is the brand of the first brand node, or null when there is none.
        return getFirstBrandId();
    }
    
    @Override
    public String getFeedId() {
        return mId;
    }

    @Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Compares exact runtime classes, so an instance of a subclass never equals a plain
		// descriptor.
		if (getClass() != obj.getClass())
			return false;
		FeedDescriptor other = (FeedDescriptor) obj;
		// Two descriptors with null ids are equal.
		if (mId == null) {
			if (other.mId != null)
				return false;
		} else if (!mId.equals(other.mId))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		// Hash is 31 * 1 plus the id's hash, so a null id gives 31.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((mId == null) ? 0 : mId.hashCode());
		return result;
	}

	public List<BrandNode> getBrandNodes() {
        // Builds a new list on every call, in node order, and returns an empty list when there are
        // no nodes.
        List<BrandNode> brands = Lists.newArrayList();
        if (mNodes != null) {
            for (FeedNode node : mNodes) {
                if (node instanceof BrandNode) {
                    brands.add((BrandNode) node);
                }
            }
        }
        return brands;
    }

    public BrandNode getFirstBrandNode() {
        List<BrandNode> brands = getBrandNodes();
        return !brands.isEmpty() ? brands.get(0) : null;
    }
    
    public String getFirstBrandId() {
        BrandNode brandNode = getFirstBrandNode();
        return brandNode != null ? brandNode.getBrand() : null;
    }

    public boolean hasOnDemand() {
        // Stops at the first on-demand node found.
        if (mNodes != null) {
            for (FeedNode node : mNodes) {
                if (node instanceof OnDemandFeedNode) {
                    return true;
                }
            }
        }
        return false;
    }
    
    public ArrayList<OnDemandFeedNode> getOnDemandNodes() {
        ArrayList<OnDemandFeedNode> onDemandNodes = new ArrayList<OnDemandFeedNode>();
        if (mNodes != null) {
            for (FeedNode node : mNodes) {
                if (node instanceof OnDemandFeedNode) {
                    onDemandNodes.add((OnDemandFeedNode) node);
                }
            }
        }
        return onDemandNodes;
    }
    
    public int getOnDemandCount() {
        // Gives the same number as getOnDemandNodes().size() without building the list.
        int count = 0;
        if (mNodes != null) {
            for (FeedNode node : mNodes) {
                if (node instanceof OnDemandFeedNode) {
                    count = count + 1;
                }
            }
        }
        return count;
    }

    public boolean isGame() {
        return getGameNode() != null;
    }
    
    public String getGameUrl() {
        GameNode gameNode = getGameNode();
        return gameNode != null ? gameNode.getUrl() : null;
    }
    
    private GameNode getGameNode() {
        // Only the first game node is used when several are present.
        if (mNodes != null) {
            for (FeedNode node : mNodes) {
                if (node instanceof GameNode) {
                    return (GameNode) node;
                }
            }
        }
        return null;
    }

    public boolean hasTag(TagNode.Tag tag) {
        boolean hasCelebTag = false;
        // A null tag or a missing node list gives false; matching is delegated to TagNode.matchTag
        // and works for any tag.
        if (mNodes != null && tag != null) {
            for (FeedNode node : mNodes) {
                if (node instanceof TagNode && ((TagNode) node).matchTag(tag)) {
                    hasCelebTag = true;
                    break;
                }
            }
        }
        return hasCelebTag;
    }
    
    public void addCelebTag() {
        if (mNodes == null) {
            mNodes = Lists.newArrayList();
        }
        // Appends without checking, so calling this twice adds two celeb tags.
        mNodes.add(TagNode.createCelebTag());
    }

    @Override
    public GaToken getGaToken() {
        // Celebrity is checked before genre and everything else maps to the feed token; unlike
        // getFollowableType there is no game case.
        return hasTag(TagNode.Tag.CELEB) ? GaToken.CELEB : hasTag(TagNode.Tag.GENRE) ? GaToken.GENRE : GaToken.FEED;
    }

    public TagNode getFirstTag() {
        // Returns the first tag node of any tag value, or null.
        if (mNodes != null) {
            for (FeedNode node : mNodes) {
                if (node instanceof TagNode) {
                    return (TagNode) node;
                }
            }
        }
        return null;
    }
}
