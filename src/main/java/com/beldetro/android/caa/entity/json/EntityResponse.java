/*
 * Top-level Gson model of an entity page. Gson fills the raw fields from JSON, and the getters add
 * null-safe views over the nested blocks, returning null, 0 or a default colour when a block is
 * absent. The region id is chosen by the build's ZONE, and the feed-related answers (id, colour,
 * on-demand, game, brand ids) are delegated to the nested FeedDescriptor.
 */
package com.beldetro.android.caa.entity.json;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.beldetro.android.caa.BuildConfig;
import com.beldetro.android.caa.home.feed.json.FeedDescriptor;
import com.beldetro.android.caa.home.feed.json.node.BrandNode;
import com.beldetro.android.caa.showtime.model.SponsorshipConfig;
import com.beldetro.android.caa.stickers.json.StickerSet;
import com.beldetro.android.caa.utils.ColorUtils;
import com.beldetro.android.caa.utils.collections.Lists;

import epg.EpgCredit;

import java.util.ArrayList;
import java.util.List;

public class EntityResponse {

    @SerializedName("uuid")
    private String mUUID;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("summary")
    private String mSummary;

    /**
     * Template string, returned unchanged by getImageUrl.
     */
    @SerializedName("image_template")
    private String mImage;

    /**
     * Minutes; 0 when the JSON omits it.
     */
    @SerializedName("runtime_minutes")
    private int mRuntime;

    @SerializedName("genre_ids")
    private List<Integer> mGenreIds;

    @SerializedName("links")
    private List<BrandLink> mLinks;

    @SerializedName("ids")
    private BrandRegionIds mRegionIds;

    @SerializedName("ads")
    private BrandAds mAds;

    @SerializedName("feed")
    private FeedDescriptor mFeed;

    @SerializedName("tv_rooms")
    private BrandTvRooms mTvRooms;

    @SerializedName("play_url")
    private String mPlayUrl;

    @SerializedName("followers")
    private int mFollowers;

    @SerializedName("seasons")
    private List<BrandSeason> mSeasons;

    @SerializedName("reviews")
    private BrandReviews mReviews;

    @SerializedName("credits")
    private BrandCredits mCredits;

    @SerializedName("similar")
    private BrandSimilar mSimilarBrands;

    @SerializedName("stickersets")
    private List<StickerSet> mStickerSets;

    public String getUUID() {
        return mUUID;
    }

    /**
     * Picks the id matching BuildConfig.ZONE: "i" returns getUK, "w" returns getUSA and "a"
     * returns getAustralia. With no ids block, or with any other zone, the result is null, which
     * makes hasBrand false.
     */
    public String getBrandId(){
        if(mRegionIds == null){
            return null;
        }

        if(BuildConfig.ZONE.equals("i")){
            return mRegionIds.getUK();
        }
        else if(BuildConfig.ZONE.equals("w")){
            return mRegionIds.getUSA();
        }
        else if(BuildConfig.ZONE.equals("a")){
            return mRegionIds.getAustralia();
        }

        return null;
    }

    public String getTitle(){
        return mTitle;
    }

    public String getImageUrl(){
        return mImage;
    }

    public int getRuntime(){
        return mRuntime;
    }

    public List<Integer> getGenreIds(){
        return mGenreIds;
    }

    public String getSummary(){
        return mSummary;
    }

    /**
     * False for both a null and an empty links list.
     */
    public boolean hasLinks(){
        return mLinks != null && !mLinks.isEmpty();
    }


    public List<BrandLink> getLinks(){
        return mLinks;
    }

    /**
     * Null when the ads block is absent or carries no sponsorship.
     */
    public SponsorshipConfig getSponsorshipConfig(){
        return mAds == null ? null : mAds.getSponsorshipConfig();
    }

    public FeedDescriptor getFeed() {
        return mFeed;
    }

    public int getFollowerCount() {
        return mFollowers;
    }

    public BrandTvRooms getTvRooms() {
        return mTvRooms;
    }

    public List<BrandSeason> getSeasons(){
        return mSeasons;
    }

    public BrandReviews getReviews(){
        return mReviews;
    }

    /**
     * Same value as getSummary; both read the "summary" field.
     */
    public String getDescription(){
        return mSummary;
    }

    /**
     * Uses the count from the credits block, not the list size; 0 when that block is missing.
     */
    public int getCastAndCrewCount(){
        return mCredits == null ? 0 : mCredits.getCount();
    }

    public int getSimilarBrandsCount(){
        return mSimilarBrands == null ? 0 : mSimilarBrands.getCount();
    }


    /**
     * True only when a feed exists and its id is non-empty, so a feed with an empty id counts as
     * no feed.
     */
    public boolean hasFeed(){
        return mFeed != null && !TextUtils.isEmpty(mFeed.getId());
    }

    public boolean hasBrand(){
        return !TextUtils.isEmpty(getBrandId());
    }

    public String getFeedId(){
        return mFeed == null ?  null : mFeed.getId();
    }

    /**
     * Falls back to ColorUtils.getDefaultColor() when there is no feed; otherwise the feed's
     * accent colour is used as is.
     */
    public int getColor(){
        return mFeed == null ? ColorUtils.getDefaultColor() : mFeed.getAccentColor();
    }

    public ArrayList<EpgCredit> getCastAndCrew(){
        return mCredits == null ? null : mCredits.getCredits();
    }

    public ArrayList<EntitySummary> getSimilarBrands(){
        return mSimilarBrands == null ? null : mSimilarBrands.getBrands();
    }

    public boolean hasOnDemand(){
        return mFeed != null && mFeed.hasOnDemand();
    }

    public boolean isGame(){
        return mFeed != null && mFeed.isGame();
    }

    public boolean hasPlayUrl(){
        return !TextUtils.isEmpty(mPlayUrl);
    }

    public String getPlayUrl(){
        return mPlayUrl;
    }

    /**
     * Collects the brand of each BrandNode in the feed, in feed order; with no feed the list is
     * empty rather than null.
     */
    public ArrayList<String> getBrandIds() {
        ArrayList<String> brandIds = Lists.newArrayList();

        if(mFeed != null){
            for(com.beldetro.android.caa.home.feed.json.node.BrandNode brandNode : mFeed.getBrandNodes()){
                brandIds.add(brandNode.getBrand());
            }
        }

        return brandIds;
    }

    public List<StickerSet> getStickerSets() {
        return mStickerSets;
    }

    /**
     * True for a non-null list with at least one sticker set.
     */
    public boolean hasStickersSet(){
        return mStickerSets != null && mStickerSets.size() > 0;
    }

}
