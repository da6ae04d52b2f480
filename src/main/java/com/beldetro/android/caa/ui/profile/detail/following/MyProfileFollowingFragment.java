/*
 * Builds the four tab pages of the current user's own following section, where each page is a
 * FollowFragment set up by one FollowType from a fixed array. Page titles, page fragments and
 * tracking labels are all looked up by tab position. Because of that, the array order and the
 * switch in getTrackingLabel must stay in step when a type is added or moved.
 */
package com.beldetro.android.caa.ui.profile.detail.following;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.beldetro.android.caa.ui.follow.FollowFragment;
import com.beldetro.android.caa.ui.profile.ProfileSection;
import com.beldetro.android.caa.ui.profile.detail.ProfileTabPageFragment;
import com.beldetro.android.caa.utils.collections.Lists;

import java.util.List;

public class MyProfileFollowingFragment extends ProfileTabPageFragment {

    /**
     * Tab order: positions 0 to 3 index this array in getPageTitles and getFragment, and match the
     * hard-coded cases in getTrackingLabel.
     */
    private static final FollowFragment.FollowType[] sFollowTypes = new FollowFragment.FollowType[] {FollowFragment.FollowType.ME_FOLLOWING,
            FollowFragment.FollowType.FOLLOWED_SHOWS, FollowFragment.FollowType.FOLLOWED_GENRES, FollowFragment.FollowType.FOLLOWED_GAMES};

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Without this flag Android does not call this fragment's options-menu callbacks.
        setHasOptionsMenu(true);
    }

    @Override
    protected List<String> getPageTitles() {
        final List<String> sectionTitles = Lists.newArrayList();
        for (final FollowFragment.FollowType followType : sFollowTypes) {
            // One title per type, taken from the type's string resource, so the titles follow the
            // array order.
            sectionTitles.add(getString(followType.getTitleResId()));
        }
        return sectionTitles;
    }

    @Override
    protected Fragment getFragment(final int position) {
        final Bundle args = new Bundle();

        // The host's own arguments are copied first so every child page gets them too; the
        // followType put afterwards replaces any key of the same name.
        final Bundle currentArgs = getArguments();
        if (currentArgs != null) {
            args.putAll(currentArgs);
        }

        // We pass the type of the follow fragment through the args
        args.putSerializable("followType", sFollowTypes[position]);
        return Fragment.instantiate(mActivity, FollowFragment.class.getName(), args);
    }

    @Override
    protected String getTrackingLabel(final int position) {
        // "people" is also the result for any position outside 0 to 3. For example, position 2
        // yields the FOLLOWING label followed by "/genres".
        String section = "people";
        switch (position) {
            case 0:
                section = "people";
                break;
            case 1:
                section = "shows";
                break;
            case 2:
                section = "genres";
                break;
            case 3:
                section = "games";
                break;
            default:
                break;
        }
        return ProfileSection.FOLLOWING.getTrackingLabel() + "/" + section;
    }
}
