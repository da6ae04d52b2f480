/*
 * Dagger binding that performs field injection for TvRoomsInviteFriendsManager by filling its two
 * @Inject fields. The linker calls attach first to look up a binding for each dependency by its
 * type key. getDependencies then reports both as members-injection dependencies. injectMembers
 * reads each binding's get() and writes the result straight into the target's fields, so it works
 * only after attach has run.
 */
package com.beldetro.android.caa.tvrooms.controllers;

import com.beldetro.android.caa.externalnetworks.facebook.FacebookAccountController;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<TvRoomsInviteFriendsManager>} to inject adapter
 *
 */
public final class TvRoomsInviteFriendsManager$$InjectAdapter extends Binding<TvRoomsInviteFriendsManager>
		implements
			MembersInjector<TvRoomsInviteFriendsManager> {
	private Binding<VolleyRequestQueue> mVolleyRequestQueue;
    private Binding<FacebookAccountController> mFacebookAccountController;

	public TvRoomsInviteFriendsManager$$InjectAdapter() {
		// The null provide key and the "members/" key mean this binding only injects fields into
		// an existing object and never constructs one; the false argument marks it as not a
		// singleton.
		super(null, "members/com.beldetro.android.caa.tvrooms.controllers.TvRoomsInviteFriendsManager",
				false, TvRoomsInviteFriendsManager.class);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void attach(final Linker linker) {
		mVolleyRequestQueue = (Binding<VolleyRequestQueue>) linker.requestBinding("com.beldetro.android.caa.utils.comms.VolleyRequestQueue",
                TvRoomsInviteFriendsManager.class, getClass().getClassLoader());
        mFacebookAccountController = (Binding<FacebookAccountController>) linker.requestBinding("com.beldetro.android.caa.externalnetworks.facebook.FacebookAccountController",
                TvRoomsInviteFriendsManager.class, getClass().getClassLoader());
	}

	@Override
	public void getDependencies(final Set<Binding<?>> getBindings, final Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(mVolleyRequestQueue);
        injectMembersBindings.add(mFacebookAccountController);
	}

	@Override
	public void injectMembers(final TvRoomsInviteFriendsManager object) {
		// The fields are assigned directly, so in TvRoomsInviteFriendsManager they must stay
		// non-private, keep these names and stay in this package.
		object.mVolleyRequestQueue = mVolleyRequestQueue.get();
        object.mFacebookAccountController =  mFacebookAccountController.get();
	}
}
