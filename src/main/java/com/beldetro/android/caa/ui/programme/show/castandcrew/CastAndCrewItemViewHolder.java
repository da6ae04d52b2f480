/*
 * Binds one credit to a list row and lazily starts up to two background lookups for it. Topic
 * enrichment runs via CastAndCrewEnricher when the credit has a topic URL, and a follow-status
 * request runs via FollowManager when it has a feed id. Results are written onto the EpgCredit
 * itself, and retrieved flags stop repeat requests when the row is bound again. The follow button
 * stays hidden until the status is known. A tap animates the button and calls follow or unfollow,
 * and mFollowCallback then re-enables the button and stores the outcome on the credit and in
 * FollowManager.
 */
package com.beldetro.android.caa.ui.programme.show.castandcrew;

import android.animation.Animator;
import android.text.TextUtils;
import android.view.View;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.follow.FollowManager;
import com.beldetro.android.caa.home.feed.json.FeedStatusExtended;
import com.beldetro.android.caa.ui.shared.AnimationUtils;
import com.beldetro.android.caa.ui.shared.lists.BmyListItemViewHolder;
import com.beldetro.android.caa.utils.collections.Lists;

import epg.EpgCredit;

import java.util.Map;

import com.android.volley.VolleyError;

import tracking.easytracker.beldetro.FollowTracker;
import tracking.easytracker.beldetro.GaLocation;
import tracking.easytracker.beldetro.event.GaFollowEvent;

public class CastAndCrewItemViewHolder extends BmyListItemViewHolder<EpgCredit> {

    /**
     * Used for follow, unfollow and status updates. Status lookups in setItem use the
     * application-wide instance instead.
     */
    private final FollowManager mFollowManager;

    private final GaLocation mGaLocation;

    public CastAndCrewItemViewHolder(View parentView,
                                     int defaultDrawableResId,
                                     int defaultButtonDrawableResId,
                                     FollowManager followManager,
                                     GaLocation gaLocation) {
        super(parentView, defaultDrawableResId, defaultButtonDrawableResId);
        BeldetroApplication.inject(this);
        mFollowManager = followManager;
        mGaLocation = gaLocation;
    }

    @Override
    public void setItem(final EpgCredit item) {
        super.setItem(item);

        // A fresh topic is built on every bind, and only this instance is filled by the enricher.
        final CastAndCrewTopic topic = CastAndCrewTopic.makeTopic(item);
        String url = item.getTopicUrl();
        // The retrieved flag is set only in the listener, so a rebind before the enricher finishes
        // starts another one.
        if (!TextUtils.isEmpty(url) && !item.isTopicInfoRetrieved()) {
            // the enricher queues itself on construction
            new CastAndCrewEnricher(topic, new CastAndCrewEnricher.EnrichedListener() {
                @Override
                public void enrichedSuccessfully(boolean enriched) {
                    // The flag is set even on failure, so a failed topic is not fetched again on
                    // later binds.
                    item.setIsTopicInfoRetrieved(true);
                    if (enriched)
                        item.setTopic(topic);
                }
            });
        }
        mImage.setBorder(R.drawable.imageborder_yellow_thick);

        // Called before the status request is sent, so an unknown status leaves the button hidden.
        setupFollowButton(item);

        //get the status from server
        String feedId = item.getId();
        if (!TextUtils.isEmpty(feedId) && !item.isFollowInfoRetrieved()) {
            // The current time varies the tag per request; two binds in the same millisecond get
            // the same tag.
            String tag = "CastAndCrewTAG" + System.currentTimeMillis();

            // Errors are ignored: the flag stays false, the button stays hidden, and the next bind
            // asks again.
            BeldetroApplication.get(FollowManager.class).getStatuses(tag, Lists.newArrayList(feedId), new FollowManager.FollowStatusesCallback() {
                @Override
                public void onFollowStatusesResponse(Map<String, FeedStatusExtended> feedStatuses) {
                    applyFollowStatuses(item, feedStatuses);
                }

                @Override
                public void onResponseError(VolleyError error) {
                }
            });
        }
    }

    private void setupFollowButton(final EpgCredit feed) {
        // The status is still unknown, so the button is hidden and no click handler is set.
        if (!feed.isFollowInfoRetrieved()) {
            mButton.setVisibility(View.GONE);
        } else {
            mButton.setVisibility(View.VISIBLE);
            mButton.setImageResource(feed.isFollowing() ? R.drawable.ic_user_follow_active : R.drawable.ic_user_follow_normal);

            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final GaFollowEvent gaFollowTemplate = FollowTracker.createCastAndCrewTemplate(mGaLocation);
                    // The button stays disabled until mFollowCallback re-enables it, so a second
                    // tap cannot start another request meanwhile.
                    mButton.setEnabled(false);
                    // The stored state picks the action. A credit being followed is unfollowed and
                    // its icon turns normal after the bounce-out; otherwise it is followed and its
                    // icon turns active.
                    if (feed.isFollowing()) {
                        AnimationUtils.runAnimatorWithEndCallback(
                                AnimationUtils.createBounceOutAnim(mButton),
                                new AnimationUtils.AnimatorEndCallback() {
                                    @Override
                                    public void onAnimationEnd(Animator anim) {
                                        mButton.setImageResource(R.drawable.ic_user_follow_normal);
                                        AnimationUtils.createBounceInAnim(mButton).start();
                                    }
                                });

                        mFollowManager.unfollow(feed, gaFollowTemplate, null, mFollowCallback);
                    } else {
                        AnimationUtils.runAnimatorWithEndCallback(
                                AnimationUtils.createBounceOutAnim(mButton),
                                new AnimationUtils.AnimatorEndCallback() {
                                    @Override
                                    public void onAnimationEnd(Animator anim) {
                                        mButton.setImageResource(R.drawable.ic_user_follow_active);
                                        AnimationUtils.createBounceInAnim(mButton).start();
                                    }
                                });

                        mFollowManager.follow(feed, gaFollowTemplate, null, mFollowCallback);
                    }
                }
            });
        }
    }

    private void applyFollowStatuses(EpgCredit credit, Map<String, FeedStatusExtended> feedStatuses) {
        // This updates the credit the request was made for; the button is refreshed only if that
        // credit is still bound. A feed missing from the response is marked retrieved but keeps
        // its previous following value.
        credit.setIsFollowInfoRetrieved(true);
        FeedStatusExtended feedStatus = feedStatuses.get(credit.getId());
        if (feedStatus != null) {
            credit.setIsFollowing(feedStatus.isSubscribed());
        }

        if (credit == mItem) {
            setupFollowButton(credit);
        }
    }

    private final FollowManager.FollowCallback mFollowCallback = new FollowManager.FollowCallback() {
        @Override
        public void onFollowComplete(boolean followed) {
            mButton.setEnabled(true);

            // The comparison uses the state from before the result is stored below. For example,
            // if a followed credit is tapped and the callback reports false, the states differ and
            // the animated icon stays. If the callback reports true, the icon is reset to active.
            if (mItem.isFollowing() == followed) {
                mButton.clearAnimation();
                mButton.setVisibility(View.VISIBLE);
                mButton.setImageResource(followed ? R.drawable.ic_user_follow_active : R.drawable.ic_user_follow_normal);
            }

            // The result is stored only after the comparison above, then passed to FollowManager
            // under the credit's feed id.
            mItem.setIsFollowing(followed);
            mFollowManager.updateFollowingStatus(mItem.getId(), followed);
        }
    };
}
