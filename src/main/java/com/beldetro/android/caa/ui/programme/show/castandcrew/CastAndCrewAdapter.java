/*
 * Binds EpgCredit items to person-styled list rows, building a CastAndCrewItemViewHolder for each
 * row with the shared FollowManager and the follow tracking location. A row is clickable only when
 * its credit has a feed id or a topic URL, which are the two targets the fragment's click handler
 * can open.
 */
package com.beldetro.android.caa.ui.programme.show.castandcrew;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.follow.FollowManager;
import com.beldetro.android.caa.ui.shared.lists.BmyListAdapter;
import com.beldetro.android.caa.ui.shared.lists.BmyListItemViewHolder;
import com.beldetro.android.caa.ui.shared.lists.BmyListStylePerson;

import epg.EpgCredit;

import tracking.easytracker.beldetro.GaLocation;

/**
 * A BMY list adapter for displaying items of type {@link epg.EpgCredit}
 */
public class CastAndCrewAdapter extends BmyListAdapter<EpgCredit> {

    private final FollowManager mFollowManager;
    /**
     * Read only when a view holder is created, so a later change affects only holders built after
     * it.
     */
    private GaLocation mGaLocation;

    public CastAndCrewAdapter(Context context, FollowManager followManager) {
        super(context, new BmyListStylePerson());
        mFollowManager = followManager;
    }

    public void setFeedFollowLocation(GaLocation location) {
        mGaLocation = location;
    }

    @Override
    protected int getButtonImageResId() {
        return R.drawable.ic_user_follow_normal;
    }

    @Override
    public boolean isEnabled(int position) {
        // A row is disabled only when both values are null or empty. For example, a credit with a
        // topic URL but no id stays clickable.
        if(TextUtils.isEmpty(getItem(position).getId()) && TextUtils.isEmpty(getItem(position).getTopicUrl())) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected BmyListItemViewHolder<EpgCredit> getViewHolder(View convertView, int defaultDrawableResId, int defaultButtonDrawableResId) {
        // The location is captured per holder at creation time rather than read on each bind.
        return new CastAndCrewItemViewHolder(convertView, defaultDrawableResId, defaultButtonDrawableResId, mFollowManager, mGaLocation);
    }
}
