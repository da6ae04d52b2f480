/*
 * Hosts the profile bookings screen and picks its fragment from the user id in the launching
 * intent: the editable list for the current user, the read-only list for anyone else. It also acts
 * as the fragments' Contract, supplying that same user id.
 */
package com.beldetro.android.caa.ui.profile.detail.bookings;

import android.content.Intent;
import android.os.Bundle;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.ui.profile.ProfileFragment;
import com.beldetro.android.caa.ui.profile.ProfileSection;
import com.beldetro.android.caa.ui.shared.ContainerActivity;

/**
 * This activity is shown when you click the bookings from profile. It allows
 * you to view a list of a user's booked programmes.
 */
public class ProfileBookingsActivity extends ContainerActivity implements ProfileBookingsFragment.Contract {

    /**
     * Callers must put the profile user's id under this key; getProfileUserId reads it back.
     */
    public static final String INTENT_EXTRA_USER_ID = "userId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.profile_bookings);
    }

    @Override
    protected Class getFragmentClass() {
        // Chooses between the editable own-bookings list and the read-only list.
        boolean isMe = currentUserManager.isMe(getProfileUserId());
        return isMe ? MyProfileBookingsFragment.class : UserProfileBookingsFragment.class;
    }

    @Override
    public String getProfileUserId() {
        Intent intent = getIntent();
        // Returns null when the extra is absent.
        return intent.getStringExtra(INTENT_EXTRA_USER_ID);
    }

    @Override
    protected void trackPageView() {
        ProfileFragment.trackPageViewForSection(mEasyTracker, currentUserManager, getProfileUserId(), ProfileSection.BOOKINGS);
    }
}
