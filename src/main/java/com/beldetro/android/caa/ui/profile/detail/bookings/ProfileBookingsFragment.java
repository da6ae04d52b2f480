/*
 * Base fragment for a profile's bookings list. onCreateView inflates the layout, wires the list,
 * empty view and the adapter supplied by the subclass, then fetches bookings from the subclass URL
 * through BookingManager, showing loading or error overlays on the list. A row tap opens the
 * programme page when the row's tag yields a broadcast event id, otherwise the brand detail
 * screen. Subclasses provide the URL, adapter, empty-view text and programme origin through four
 * hooks.
 */
package com.beldetro.android.caa.ui.profile.detail.bookings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.bookings.Booking;
import com.beldetro.android.caa.bookings.BookingManager;
import com.beldetro.android.caa.entity.EntityType;
import com.beldetro.android.caa.entity.ui.EntityMasterDetailActivity;
import com.beldetro.android.caa.home.HomeListView;
import com.beldetro.android.caa.ui.bookings.BookingView;
import com.beldetro.android.caa.ui.bookings.BookingsAdapter;
import com.beldetro.android.caa.ui.profile.detail.ProfileDetailEmptyView;
import com.beldetro.android.caa.ui.programme.ProgrammeActivity;
import com.beldetro.android.caa.ui.shared.ZeeContractFragment;

import java.util.List;

import tracking.easytracker.beldetro.GaLocation;

/**
 * ProfileBookingsFragment controls the bookings tab of a users profile. It allows you to
 * see a list of all the booking programmes from yourself or your friends.
 */
public abstract class ProfileBookingsFragment extends ZeeContractFragment<ProfileBookingsFragment.Contract>
        implements AdapterView.OnItemClickListener {

    /**
     * Implemented by the host activity and returned by getContractClass; subclasses use it to
     * learn whose bookings to fetch.
     */
    public interface Contract {
        String getProfileUserId();
    }

    /**
     * These three fields are assigned in onCreateView and are null before it runs.
     */
    protected BookingManager mBookingManager;
    protected BookingsAdapter mAdapter;
    protected HomeListView mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.profile_bookings_fragment, container, false);

        // Fetched before getListAdapter runs, so subclass adapters receive a non-null manager.
        mBookingManager = BeldetroApplication.get(BookingManager.class);
        mListView = (HomeListView) view.findViewById(R.id.list);
        mListView.setOnItemClickListener(this);

        ProfileDetailEmptyView emptyView = (ProfileDetailEmptyView)view.findViewById(R.id.empty);
        emptyView.setText(getEmptyViewTitleResId());
        mListView.setEmptyView(emptyView);

        // Assigned before loadBookings so the load callback has an adapter to fill.
        mAdapter = getListAdapter();
        mListView.setAdapter(mAdapter);

        // Bookings are fetched again each time the view is created.
        loadBookings();

        return view;
    }

    protected void loadBookings() {
        final String url = getBookingsUrl();

        // The overlay stays until the callback either clears it or swaps it for an error message.
        mListView.setLoadingOverlay();
        mBookingManager.getBookings(url, new BookingManager.BookingsCallback() {

            @Override
            public void onBookingsLoaded(List<Booking> bookings) {
                // The callback can arrive after the fragment has detached; a null activity means
                // there is no UI to update.
                if (getActivity() != null) {
                    mListView.clearOverlay();
                    // The qualified this calls the fragment's method; an unqualified call would
                    // resolve to this callback method itself and recurse.
                    ProfileBookingsFragment.this.onBookingsLoaded(bookings);
                }
            }

            @Override
            public void onBookingsError() {
                if (getActivity() != null) {
                    mListView.setErrorOverlay(getString(R.string.bookings_profile_error));
                }
            }
        });
    }

    /**
     * Subclasses override this to add behaviour after the adapter is filled, calling super first.
     */
    protected void onBookingsLoaded(List<Booking> bookings) {
        mAdapter.setBookings(bookings);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The id comes from the row view's tag; a non-null id routes to the programme page with
        // the subclass's origin.
        String broadcastEventId = mBookingManager.getBroadcastEventIdFromTag(view.getTag());
        if (broadcastEventId != null) {
            ProgrammeActivity.startForProgramme(mActivity, broadcastEventId, getShowPageOrigin());
        }
        else {
            // Without a broadcast event id, the booking at the row id opens as a brand page, using
            // its title and image template.
            Booking booking = mAdapter.getItem((int)id);
            String url = BookingView.getBookingImageTemplate(booking);
            new EntityMasterDetailActivity.IntentBuilder(mActivity, EntityType.BRAND, booking.getBrandId(), GaLocation.SHOW).setName(booking.getTitle()).setImageUrl(url).startActivity();
        }
    }

    @Override
    protected Class<ProfileBookingsFragment.Contract> getContractClass() {
        return ProfileBookingsFragment.Contract.class;
    }

    abstract ProgrammeActivity.ShowPageOrigin getShowPageOrigin();

    abstract String getBookingsUrl();

    abstract BookingsAdapter getListAdapter();

    abstract int getEmptyViewTitleResId();
}
