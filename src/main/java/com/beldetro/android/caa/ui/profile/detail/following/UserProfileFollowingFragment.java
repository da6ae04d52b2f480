/*
 * Gives ProfileTabPageFragment its page titles, page fragments and tracking labels, all driven by
 * the sFollowTypes array. Each entry yields one title in getPageTitles, and the entry at a
 * position picks the FollowFragment type for that page. Each page fragment gets a copy of this
 * fragment's own arguments plus that follow type.
 */
package com.beldetro.android.caa.ui.profile.detail.following;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.beldetro.android.caa.ui.follow.FollowFragment;
import com.beldetro.android.caa.ui.profile.ProfileSection;
import com.beldetro.android.caa.ui.profile.detail.ProfileTabPageFragment;
import com.beldetro.android.caa.utils.collections.Lists;

import java.util.List;

/**
 * Follow tab pager for another user's profile: one tab, the people that user follows, hosted in a
 * FollowFragment of type USER_FOLLOWING. The user id reaches it through FollowFragment's contract.
 */
public class UserProfileFollowingFragment extends ProfileTabPageFragment {

    private static final FollowFragment.FollowType[] sFollowTypes = new FollowFragment.FollowType[] {FollowFragment.FollowType.USER_FOLLOWING};

    @Override
    protected List<String> getPageTitles() {
        final List<String> sectionTitles = Lists.newArrayList();
        for (final FollowFragment.FollowType followType : sFollowTypes) {
            sectionTitles.add(getString(followType.getTitleResId()));
        }
        return sectionTitles;
    }

    @Override
    protected Fragment getFragment(final int position) {
        final Bundle args = new Bundle();

        final Bundle currentArgs = getArguments();
        if (currentArgs != null) {
            // Copying the arguments first passes on whatever this fragment was given. The follow
            // type is put in afterwards, so it replaces any value already under the same key.
            args.putAll(currentArgs);
        }

        args.putSerializable(FollowFragment.EXTRAS_FOLLOW_TYPE, sFollowTypes[position]);
        // The position indexes sFollowTypes directly, so it must stay below the number of titles
        // returned above.
        return Fragment.instantiate(mActivity, FollowFragment.class.getName(), args);
    }

    @Override
    protected String getTrackingLabel(final int position) {
        // The position is not read, so every page reports the same label.
        return ProfileSection.FOLLOWING.getTrackingLabel() + "/people";
    }
}
