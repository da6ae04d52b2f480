/*
 * Shows another user's TV rooms in a list. It inflates the shared profile rooms layout, attaches a
 * UserTvRoomsHomeListAdapter for the user id given by the host's Contract, and sets an empty view
 * with the user-rooms text and icon. The host activity must implement Contract, as
 * ProfileRoomsActivity does.
 */
package com.beldetro.android.caa.ui.profile.detail.rooms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.home.HomeListView;
import com.beldetro.android.caa.ui.profile.detail.ProfileDetailEmptyView;
import com.beldetro.android.caa.ui.shared.ZeeContractFragment;

public class UserProfileRoomsFragment extends ZeeContractFragment<UserProfileRoomsFragment.Contract> {

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final View view = inflater.inflate(R.layout.profile_rooms_fragment, container, false);

        final HomeListView listView = (HomeListView) view.findViewById(R.id.list);
        // The user id is read from the host once, when the view is created. A new id needs a new
        // view.
        final UserTvRoomsHomeListAdapter adapter = new UserTvRoomsHomeListAdapter(mActivity, getContract().getProfileUserId());

        listView.setAdapter(adapter);

        final ProfileDetailEmptyView emptyView = (ProfileDetailEmptyView) view.findViewById(R.id.empty);
        emptyView.setText(R.string.profile_empty_rooms_user);
        // Unlike the invites page, this empty view also shows a rooms icon.
        emptyView.setDrawable(R.drawable.ic_profile_empty_rooms);

        listView.setEmptyView(emptyView);

        return view;
    }

    @Override
    protected Class<Contract> getContractClass() {
        return Contract.class;
    }

    /**
     * What the host provides: the id of the profile whose rooms are listed.
     */
    public interface Contract {
        public String getProfileUserId();
    }
}
