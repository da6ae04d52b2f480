/*
 * Lists the profile's sections. Each one pairs a view id in the profile layout, a separator view
 * id, an optional detail activity class, a detail fragment class for the viewer's own profile and
 * one for another user's, and a label used in page-view tracking paths. Three chained constructors
 * fill in defaults, so every constant ends with all six fields set. The four-argument form
 * supplies a null activity. The five-argument form uses one fragment class for both kinds of
 * profile. getDetailFragmentClass then picks the fragment class by whether the profile belongs to
 * the viewer.
 */
package com.beldetro.android.caa.ui.profile;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.ui.follow.FollowFragment;
import com.beldetro.android.caa.ui.profile.detail.activity.ProfileActivityFragment;
import com.beldetro.android.caa.ui.profile.detail.bookings.MyProfileBookingsFragment;
import com.beldetro.android.caa.ui.profile.detail.bookings.ProfileBookingsActivity;
import com.beldetro.android.caa.ui.profile.detail.bookings.UserProfileBookingsFragment;
import com.beldetro.android.caa.ui.profile.detail.following.MyProfileFollowingFragment;
import com.beldetro.android.caa.ui.profile.detail.following.ProfileFollowersActivity;
import com.beldetro.android.caa.ui.profile.detail.following.ProfileFollowingActivity;
import com.beldetro.android.caa.ui.profile.detail.following.UserProfileFollowingFragment;
import com.beldetro.android.caa.ui.profile.detail.rooms.MyProfileRoomsFragment;
import com.beldetro.android.caa.ui.profile.detail.rooms.ProfileRoomsActivity;
import com.beldetro.android.caa.ui.profile.detail.rooms.UserProfileRoomsFragment;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;
import com.beldetro.android.caa.ui.shared.ZeeFragmentBase;

public enum ProfileSection {

    /**
     * Built with the four-argument constructor, so getDetailActivityClass returns null here and
     * ProfileActivityFragment serves both own and other profiles.
     */
    ACTIVITY
            (R.id.activity, R.id.separator_activity, ProfileActivityFragment.class, "activity"),

    BOOKINGS
            (R.id.bookings, R.id.separator_bookings, ProfileBookingsActivity.class,
                    MyProfileBookingsFragment.class, UserProfileBookingsFragment.class, "bookings"),

    /**
     * The tracking label "tvrooms" differs from the constant name, so tracking paths for this
     * section end in "tvrooms", not "rooms".
     */
    ROOMS
            (R.id.rooms, R.id.separator_rooms, ProfileRoomsActivity.class,
                    MyProfileRoomsFragment.class, UserProfileRoomsFragment.class, "tvrooms"),

    FOLLOWING
            (R.id.following, R.id.separator_following, ProfileFollowingActivity.class,
                    MyProfileFollowingFragment.class, UserProfileFollowingFragment.class, "following"),

    /**
     * The separator id is 0 here, and the five-argument constructor makes FollowFragment the
     * detail for both own and other profiles.
     */
    FOLLOWERS
            (R.id.followers, 0, ProfileFollowersActivity.class,
                    FollowFragment.class, "followers");

    private int mLayoutResId;
    private int mSeparatorResId;
    private Class<? extends ZeeActivityBase> mDetailActivityClass;
    private Class<? extends ZeeFragmentBase> mMyDetailFragmentClass;
    private Class<? extends ZeeFragmentBase> mUserDetailFragmentClass;
    private String mTrackingLabel;

    /**
     * Delegates with a null detail activity, for sections whose detail exists only as a fragment.
     */
    private ProfileSection(int layoutResId, int separatorResId,
            Class<? extends ZeeFragmentBase> detailFragmentClass, String trackingLabel) {
        this(layoutResId, separatorResId, null, detailFragmentClass, trackingLabel);
    }

    /**
     * Delegates with the same fragment class in both the own-profile and other-user slots.
     */
    private ProfileSection(int layoutResId, int separatorResId,
            Class<? extends ZeeActivityBase> detailActivityClass,
            Class<? extends ZeeFragmentBase> detailFragmentClass,
            String trackingLabel) {
        this(layoutResId,
                separatorResId,
                detailActivityClass,
                detailFragmentClass,
                detailFragmentClass,
                trackingLabel);
    }

    private ProfileSection(int layoutResId, int separatorResId,
            Class<? extends ZeeActivityBase> detailActivityClass,
            Class<? extends ZeeFragmentBase> myDetailFragmentClass,
            Class<? extends ZeeFragmentBase> userDetailFragmentClass, String trackingLabel) {
        mLayoutResId = layoutResId;
        mSeparatorResId = separatorResId;
        mDetailActivityClass = detailActivityClass;
        mMyDetailFragmentClass = myDetailFragmentClass;
        mUserDetailFragmentClass = userDetailFragmentClass;
        mTrackingLabel = trackingLabel;
    }

    public int getLayoutResId() {
        return mLayoutResId;
    }

    public int getSeparatorResId() {
        return mSeparatorResId;
    }

    public Class<? extends ZeeActivityBase> getDetailActivityClass() {
        return mDetailActivityClass;
    }

    /**
     * True returns the own-profile fragment and false the other-user one; for ACTIVITY and
     * FOLLOWERS both are the same class.
     */
    public Class<? extends ZeeFragmentBase> getDetailFragmentClass(boolean isMe) {
        return isMe ? mMyDetailFragmentClass : mUserDetailFragmentClass;
    }

    public String getTrackingLabel() {
        return mTrackingLabel;
    }
}
