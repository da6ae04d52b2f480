/*
 * Supplies the injection binding that fills ZeePollView's tracker field. attach runs first and
 * resolves the EasyTracker binding through the Linker. getDependencies then reports it as a
 * members dependency, and injectMembers copies its instance into the view.
 */
package com.beldetro.android.caa.polls.ui;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import tracking.easytracker.beldetro.EasyTracker;

public final class ZeePollView$$InjectAdapter extends Binding<ZeePollView>
		implements MembersInjector<ZeePollView> {
	private Binding<EasyTracker> mEasyTracker;

	public ZeePollView$$InjectAdapter() {
		super(null, "members/com.beldetro.android.caa.polls.ui.ZeePollView",
				false, ZeePollView.class);
	}

	@Override
	public void attach(Linker linker) {
		// The binding is requested by key, so mEasyTracker stays null until the linker calls
		// attach.
		mEasyTracker = (Binding<EasyTracker>) linker.requestBinding(
				"tracking.easytracker.beldetro.EasyTracker",
				ZeePollView.class, getClass().getClassLoader());
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings,
			Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(mEasyTracker);
	}

	@Override
	public void injectMembers(ZeePollView object) {
		object.mEasyTracker = mEasyTracker.get();
	}
}
