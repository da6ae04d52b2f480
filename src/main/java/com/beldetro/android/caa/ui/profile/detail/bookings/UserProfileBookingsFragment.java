package com.beldetro.android.caa.ui.profile.detail.bookings;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.bookings.BookingUrls;
import com.beldetro.android.caa.ui.bookings.BookingsAdapter;
import com.beldetro.android.caa.ui.bookings.UserBookingsAdapter;
import com.beldetro.android.caa.ui.programme.ProgrammeActivity;

/**
 * UserProfileBookingsFragment is just like a normal ProfileBookingsFragment except that
 * it only shows the bookings from specific users. If it is for your own user account, you should
 * use MyProfileBookingsFragment
 */
public class UserProfileBookingsFragment extends ProfileBookingsFragment {

    @Override
    BookingsAdapter getListAdapter() {
        // A new adapter is made on each call; the base calls this once per view creation.
        return new UserBookingsAdapter(mActivity, mBookingManager);
    }

    @Override
    int getEmptyViewTitleResId() {
        return R.string.profile_empty_bookings_user;
    }

    @Override
    ProgrammeActivity.ShowPageOrigin getShowPageOrigin() {
        return ProgrammeActivity.ShowPageOrigin.FRIENDS_BOOKINGS;
    }

    @Override
    String getBookingsUrl() {
        // The URL uses the host's user id, so the host activity must implement Contract.
        return BookingUrls.getUserUrl(getContract().getProfileUserId());
    }
}
