/*
 * Models one zeetag: its display content, an optional synchronised ad, tracker URLs and analytics
 * state. Callers update the analytics count, duration, last-shown time and sent flags through the
 * setters, and getGaMap reads them back into an event payload. Unfurling is a two-step flag:
 * setUnfurlCompleted marks the preview as shown, after which setUnfurled can still close it but
 * not reopen it. When the item is an accepted ad, SpotSynchManager sets itself on it, and the item
 * forwards startAdTimer and cancelAd to that manager.
 */
package com.beldetro.android.caa.zeetags;

import android.text.TextUtils;
import android.util.Log;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.config.ServerTime;
import com.beldetro.android.caa.ui.programme.show.ZeetagsTracker;
import com.beldetro.android.caa.utils.collections.Maps;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import misc.DateUtilsISO8601;
import misc.Utils;

public class ZeetagItem {

    private static final String TAG = ZeetagsTracker.class.getSimpleName();

    /**
     * Icon types, each tied to a drawable; the constant name in lower case is also the "typ" value
     * in getGaMap.
     */
    public enum ZeetagIcon {
        ADVERT(R.drawable.zeetag_ad),
        DOWNLOADS(R.drawable.zeetag_download),
        INFO(R.drawable.zeetag_info),
        MUSIC(R.drawable.zeetag_music),
        PERSON(R.drawable.zeetag_person),
        POLL(R.drawable.zeetag_poll),
        PLACE(R.drawable.zeetag_location),
        SHOPPING(R.drawable.zeetag_shopping),
        VIDEO(R.drawable.zeetag_video);

        public final int resId;

        ZeetagIcon(int resId) {
            this.resId = resId;
        }

        /**
         * Upper-cases with Locale.ROOT so matching does not depend on the device locale, e.g.
         * "music" and "Music" both give MUSIC; an unknown name gives null and a null argument
         * throws NullPointerException.
         */
        public static ZeetagIcon parse(String iconValue) {
            final String adjusted = iconValue.toUpperCase(Locale.ROOT);
            for (ZeetagIcon ico : values()) {
                if (ico.name().equals(adjusted)) {
                    return ico;
                }
            }
            return null;
        }

    }

    private String id;
    private String title;
    private String subtitle;
    private ZeetagIcon icon;
    private ZeetagTopic topic;
    private ZeetagLink link;
    private ZeetagPreview preview;
    /**
     * Whether the preview is open now; changed only through setUnfurled.
     */
    private boolean mUnfurled;
    /**
     * Set by setUnfurlCompleted and never cleared here; once true it blocks reopening in
     * setUnfurled and changes the "preview" value in getGaMap.
     */
    private boolean mUnfurledContentShown;
    private ZeetagDownload download;
    /**
     * Compared in equals but not mixed into hashCode.
     */
    private int offset;
    private ZeetagLightbox lightbox;
    private float relevance;

    private String source;
    private SyncAdItem ad;
    private List<String> impression_trackers;
    private List<String> click_thru_trackers;
    private String broadcastEventId;
    /**
     * Analytics counters kept by callers; resetGaStats zeroes this one, gaDuration and
     * gaLastTimeShown.
     */
    private int gaCount;
    private long gaDuration;
    private long gaLastTimeShown;
    private boolean isGaCountIncremented;
    private boolean isGaOffScreenDurationTracked;
    private boolean isThirdPartyTrackingEventSent;
    private String campaign_id;
    /**
     * Transient, so Java and Gson serialization skip it; set by SpotSynchManager when it accepts
     * this item as a valid ad.
     */
    private transient SpotSynchManager mSpotSynchManager;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public ZeetagIcon getIcon() {
        return icon;
    }

    public ZeetagTopic getTopic() {
        return topic;
    }

    public ZeetagLink getLink() {
        return link;
    }

    public ZeetagLightbox getLightBox() {
        return lightbox;
    }

    public void setLightbox(ZeetagLightbox lb) {
        lightbox = lb;
    }

    public ZeetagDownload getDownload() {
        return download;
    }

    public ZeetagPreview getPreview() {
        return preview;
    }

    public float getRelevance() {
        return relevance;
    }

    public String getSource() {
        return source;
    }

    /**
     * Returns true if the zeetag's source is editorial ("ed").
     *
     * @return true if it is editorial, otherwise false
     */
    public boolean isEditorialTag() {
        // Throws NullPointerException when source is null.
        return source.equals("ed");
    }

    public int getOffsetSeconds() {
        return offset;
    }

    public SyncAdItem getAd() {
        return ad;
    }

    public void setAd(SyncAdItem ad) {
        this.ad = ad;
    }

    public List<String> getImpressionTrackers() {
        return impression_trackers;
    }

    public List<String> getClickThruTrackers() {
        return click_thru_trackers;
    }

    public String getBroadcastEventId() {
        return broadcastEventId;
    }

    public void setBroadcastEventId(String broadcastEventId) {
        this.broadcastEventId = broadcastEventId;
    }

    public int getGaCount() {
        return gaCount;
    }

    public void incrementGaCount() {
        gaCount++;
    }

    public long getGaDuration() {
        return gaDuration;
    }

    public void incrementGaDuration(long millis) {
        // The log shows whole seconds through integer division, e.g. 1500 ms plus 700 ms logs "1s
        // to 2s".
        Log.v(TAG, this.title + " gaDuration from " + gaDuration / 1000 + "s to " + (gaDuration + millis) / 1000 + "s");
        gaDuration += millis;
    }

    public void setGaLastTimeShown(long time) {
        gaLastTimeShown = time;
    }

    public long getGaLastTimeShown() {
        return gaLastTimeShown;
    }

    public void setIsGaIncremented(boolean incremented) {
        isGaCountIncremented = incremented;
    }

    public boolean isGaCountIncremented() {
        return isGaCountIncremented;
    }

    public void setIsGaOffScreenDurationTracked(boolean tracked) {
        isGaOffScreenDurationTracked = tracked;
    }

    public boolean isGaOffScreenDurationTracked() {
        return isGaOffScreenDurationTracked;
    }

    public void setIsThirdPartyTrackingEventSent(boolean isSent) {
        isThirdPartyTrackingEventSent = isSent;
    }

    public boolean isThirdPartyTrackingEventSent() {
        return isThirdPartyTrackingEventSent;
    }

    /**
     * Leaves the off-screen and third-party flags untouched; isGaCountIncremented is cleared only
     * when asked.
     */
    public void resetGaStats(boolean resetIsGaCountIncremented) {
        gaCount = 0;
        gaDuration = 0;
        gaLastTimeShown = 0;
        if (resetIsGaCountIncremented) {
            isGaCountIncremented = false;
        }
    }

    public boolean isUnfurled() {
        return mUnfurled;
    }

    /**
     * Only a change is applied: with mUnfurledContentShown true, setUnfurled(true) is ignored
     * while setUnfurled(false) still closes the preview.
     */
    public void setUnfurled(boolean isUnfurled) {
        if (isUnfurled != mUnfurled) {
            //Once the unfurled content has been shown, don't unfurl it again
            boolean showing = mUnfurledContentShown && isUnfurled;
            if (!showing) {
                mUnfurled = isUnfurled;
            }
        }
    }

    @Override
    public String toString() {
        // The ad's text is appended with no separator.
        String description = String.format(Locale.getDefault(), "Zeetag type: %s, offset: %d", source, offset);
        if (ad != null) {
            description += ad.toString();
        }
        return description;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((subtitle == null) ? 0 : subtitle.hashCode());
        result = prime * result + ((title == null) ? 0 : title.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ZeetagItem other = (ZeetagItem) obj;
        if (subtitle == null) {
            if (other.subtitle != null)
                return false;
        } else if (!subtitle.equals(other.subtitle))
            return false;
        if (title == null) {
            if (other.title != null)
                return false;
        } else if (!title.equals(other.title))
            return false;
        if (offset != other.offset)
            return false;
        return true;
    }

    /**
     * Builds the analytics payload: a click adds token "launch" and leaves out count and duration,
     * a view includes them. "zt" is the current server time, "adinfo" is added only for ADVERT
     * icons that carry an ad, and "preview" is "not-shown" until unfurling completes, then
     * "showing" while unfurled or "shown" once closed. beid and src are put even when null.
     */
    public Map<String, Object> getGaMap(boolean isClick) {
        final Map<String, Object> gaMap = Maps.newHashMap();

        if (id != null) {
            gaMap.put("tag_id", id);
        }

        gaMap.put("beid", broadcastEventId);
        gaMap.put("src", source);
        gaMap.put("zt", DateUtilsISO8601.formatTime(ServerTime.getInstance().getNow()));
        // Falls back to "unknown" when the icon was absent or unrecognised by parse.
        String dispIcon = "unknown";
        if (icon != null) {
            dispIcon = icon.name().toLowerCase(Locale.ROOT);
        }

        gaMap.put("typ", dispIcon);
        gaMap.put("ttl", Utils.slugifyText(title));
        if (!TextUtils.isEmpty(subtitle)) {
            gaMap.put("sub", Utils.slugifyText(subtitle));
        }
        if (dispIcon.equals("advert")) {
            if (ad != null) {
                gaMap.put("adinfo", Integer.toString(ad.getId()));
            }
        }

        if (!isClick) {
            gaMap.put("count", gaCount);
            gaMap.put("duration", gaDuration);
        }

        String previewShown = "not-shown";
        if (mUnfurledContentShown) {
            previewShown = mUnfurled ? "showing" : "shown";
        }
        gaMap.put("preview", previewShown);

        if (campaign_id != null) {
            gaMap.put("cid", campaign_id);
        }

        if (isClick) {
            gaMap.put("token", "launch");
        }

        return gaMap;
    }

    public void setUnfurlCompleted() {
        mUnfurledContentShown = true;
    }

    public SpotSynchManager getSpotSynchManager() {
        return mSpotSynchManager;
    }

    public void setSpotSynchManager(SpotSynchManager manager) {
        mSpotSynchManager = manager;
    }

    /**
     * Does nothing until a SpotSynchManager has accepted this item.
     */
    public void startAdTimer() {
        if (mSpotSynchManager != null) {
            mSpotSynchManager.startAdTimer(this);
        }
    }

    public void cancelAd() {
        if (mSpotSynchManager != null) {
            mSpotSynchManager.cancelAd(this);
        }
    }

}
