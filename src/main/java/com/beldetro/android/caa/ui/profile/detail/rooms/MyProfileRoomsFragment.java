/*
 * Builds the two tab pages of the current user's rooms section. Tab 0 is a RoomsListFragment
 * started with the PROFILE launch type, and tab 1 is the nested InvitesFragment, which lists room
 * invites. Titles, fragments and tracking labels are all chosen by the same 0/1 position, so their
 * order must agree.
 */
package com.beldetro.android.caa.ui.profile.detail.rooms;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.home.HomeListView;
import com.beldetro.android.caa.ui.profile.ProfileSection;
import com.beldetro.android.caa.ui.profile.detail.ProfileDetailEmptyView;
import com.beldetro.android.caa.ui.profile.detail.ProfileTabPageFragment;
import com.beldetro.android.caa.ui.shared.ZeeFragmentBase;
import com.beldetro.android.caa.ui.tvrooms.RoomsListActivity;
import com.beldetro.android.caa.ui.tvrooms.RoomsListFragment;

import java.util.Arrays;
import java.util.List;

public class MyProfileRoomsFragment extends ProfileTabPageFragment {

    @Override
    protected List<String> getPageTitles() {
        // Index 0 is the user's rooms and index 1 is invites, matching getFragment and
        // getTrackingLabel.
        return Arrays.asList(
                getString(R.string.profile_my_rooms),
                getString(R.string.profile_rooms_invites)
                );
    }

    @Override
    protected Fragment getFragment(final int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                // pass the launch type to the fragment
                final Bundle args = new Bundle();
                // RoomsListFragment reads the "launch_type" argument, which tells it it is shown
                // inside the profile.
                args.putSerializable("launch_type", RoomsListActivity.IntentBuilder.LaunchType.PROFILE);

                fragment = Fragment.instantiate(mActivity, RoomsListFragment.class.getName(), args);

                break;

            case 1:
                fragment = Fragment.instantiate(mActivity, InvitesFragment.class.getName());
                break;
        }

        // Null for any position other than 0 or 1.
        return fragment;
    }

    @Override
    protected String getTrackingLabel(final int position) {
        // Every position other than 0 is labelled "invites", for example the ROOMS label followed
        // by "/invites" for position 1.
        return ProfileSection.ROOMS.getTrackingLabel() + "/" + (position == 0 ? "myrooms" : "invites");
    }

    /**
     * A page that lists the current user's room invites, using TvRoomsInvitesHomeListAdapter, with
     * a profile empty view shown when there are none.
     */
    public static class InvitesFragment extends ZeeFragmentBase {

        @Override
        public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);

            final View view = inflater.inflate(R.layout.profile_rooms_fragment, container, false);

            final HomeListView listView = (HomeListView) view.findViewById(R.id.list);
            // The fragment's request queue and bus are handed to the adapter, which passes them to
            // each invite row's view holder.
            final TvRoomsInvitesHomeListAdapter adapter = new TvRoomsInvitesHomeListAdapter(mActivity, mVolleyRequestQueue, mBus);

            listView.setAdapter(adapter);

            final ProfileDetailEmptyView emptyView = (ProfileDetailEmptyView) view.findViewById(R.id.empty);
            emptyView.setText(R.string.profile_empty_invites_me);

            // The empty view, set to the "no invites" text above, is linked to the list here.
            listView.setEmptyView(emptyView);

            return view;
        }
    }
}
