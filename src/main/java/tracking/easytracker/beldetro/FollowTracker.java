/*
 * Builds follow and unfollow analytics events from a reusable template and passes them to an
 * EasyTracker. A caller gets a template from one of the static factories, then passes it to
 * trackFollow or trackUnFollow along with the followed item and a brand id. These methods pick a
 * user or feature event from the item's type. createFollowEvent works out the id fields, and
 * createFeedGaData applies them to the object returned by GaFollowEvent.createFromTemplate.
 */
package tracking.easytracker.beldetro;

import android.text.TextUtils;

import com.beldetro.android.caa.follow.Followable;
import com.beldetro.android.caa.follow.FollowableType;

import tracking.easytracker.beldetro.event.GaFollowEvent;

public class FollowTracker {

    EasyTracker mEasyTracker;

    public FollowTracker(EasyTracker easyTracker) {
        mEasyTracker = easyTracker;
    }

    public static GaFollowEvent createFollowTemplate(GaLocation location) {
        final GaFollowEvent result = new GaFollowEvent(location);
        // FEED can later be replaced by FOLLOW_USER when the followed item is a user.
        result.setType(GaType.FEED);
        return result;
    }

    public static GaFollowEvent createCastAndCrewTemplate(GaLocation location) {
        final GaFollowEvent result = new GaFollowEvent(location);
        // FOLLOW_CAST_AND_CREW is the one type createFeedGaData keeps, so events built from this
        // template stay cast-and-crew even when a user is followed.
        result.setType(GaType.FOLLOW_CAST_AND_CREW).setFeatureType(GaFeatureType.CAST_AND_CREW);
        return result;
    }

    public static GaFollowEvent createPostTemplate(GaLocation location) {
        final GaFollowEvent result = new GaFollowEvent(location);
        // No type is set here; createFeedGaData supplies FEED or FOLLOW_USER later.
        result.setSubLocation(GaSubLocation.POST);
        return result;
    }

    public void trackFollow(GaFollowEvent template, Followable followable, String brandId) {
        // A null followable tracks nothing; a non-null one is still passed on even when
        // createFollowEvent returns null because the template is null.
        if (followable != null) {
            EasyTracker.GaEvent event = (followable.getFollowableType() == FollowableType.USER) ? EasyTracker.GaEvent.USER_FOLLOW : EasyTracker.GaEvent.FEATURE_FOLLOW;
            mEasyTracker.trackEvent(createFollowEvent(event, template, followable, brandId));
        }
    }

    public void trackUnFollow(GaFollowEvent template, Followable followable, String brandId) {
        if (followable != null) {
            EasyTracker.GaEvent event = (followable.getFollowableType() == FollowableType.USER) ? EasyTracker.GaEvent.USER_UNFOLLOW : EasyTracker.GaEvent.FEATURE_UNFOLLOW;
            mEasyTracker.trackEvent(createFollowEvent(event, template, followable, brandId));
        }
    }

    private GaFollowEvent createFollowEvent(EasyTracker.GaEvent event, GaFollowEvent template, Followable followable, String brandId) {
        GaFollowEvent result = null;

        if (template != null && followable != null) {
            String feedId  = null;
            String userId = null;
            GaToken token = null;
            GaType gaType = null;

            // Users are recorded by user id with no token; every other followable type is recorded
            // as a feed id together with its GaToken.
            switch (followable.getFollowableType()) {
                case USER:
                    userId = followable.getId();
                    gaType  = GaType.FOLLOW_USER;
                    break;
                default:
                    feedId = followable.getId();
                    gaType = GaType.FEED;
                    token = followable.getGaToken();
                    break;
            }

            result = createFeedGaData(event, template, feedId, userId, brandId, gaType, token);
        }

        return result;
    }

    private GaFollowEvent createFeedGaData( EasyTracker.GaEvent event, GaFollowEvent template, String feedId, String userId,
                                            String brandId,GaType type, GaToken token) {
        GaFollowEvent result;
        if (template == null) {
            result = null;
        } else {
            result = GaFollowEvent.createFromTemplate(template);

            if (result == null) {
                result = null;
            } else {
                // An event already on the template wins over the one chosen from the followable
                // type.
                if (result.getEvent() == null) {
                    result.setEvent(event);
                }
                // An empty or null brand id is sent as "-1"; for example "" becomes "-1", while
                // "42" is kept.
                String newBrandId = "-1";
                if (!TextUtils.isEmpty(brandId)) {
                    newBrandId = brandId;
                }

                // createFollowEvent fills only one of userId and feedId, so the copy's other id
                // field is overwritten with null.
                result.setToken(token);
                result.setBrandId(newBrandId);
                result.setUserId(userId);
                result.setId(feedId);
                // Overwrites the template's type with FEED or FOLLOW_USER, unless it is a cast-and-crew type.
                if (result.getType() != GaType.FOLLOW_CAST_AND_CREW) {
                    result.setType(type);
                }
            }
        }
        return result;
    }
}
