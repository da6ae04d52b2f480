/*
 * Dagger binding for WelcomeFragment. attach asks the linker for the GenresController binding and
 * for the members binding of BaseSetupFragment, and getDependencies reports both as
 * member-injection dependencies. get builds a new fragment and fills it through injectMembers.
 * attach must have run before get or injectMembers, because until then both binding fields are
 * null.
 */
package com.beldetro.android.caa.setup.screen;

import com.beldetro.android.caa.home.feed.GenresController;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding to {@link WelcomeFragment}, to inject dependencies.
 */
public final class WelcomeFragment$$InjectAdapter extends Binding<WelcomeFragment> implements Provider<WelcomeFragment>, MembersInjector<WelcomeFragment> {
	private Binding<com.beldetro.android.caa.home.feed.GenresController> mGenresController;
	private Binding<com.beldetro.android.caa.setup.screen.BaseSetupFragment> supertype;

	public WelcomeFragment$$InjectAdapter() {
		// NOT_SINGLETON makes every get call build a new fragment. The second key, with the
		// members/ prefix, identifies member-only injection of the class.
		super("com.beldetro.android.caa.setup.screen.WelcomeFragment", "members/com.beldetro.android.caa.setup.screen.WelcomeFragment", NOT_SINGLETON, WelcomeFragment.class);
	}

	/**
	 * Used internally to link bindings/providers together at run time
	 * according to their dependency graph.
	 */
	@Override
	public void attach(Linker linker) {
		mGenresController = (Binding<GenresController>)linker.requestBinding("com.beldetro.android.caa.home.feed.GenresController", WelcomeFragment.class, getClass().getClassLoader());

		supertype = (Binding<com.beldetro.android.caa.setup.screen.BaseSetupFragment>)linker.requestBinding("members/com.beldetro.android.caa.setup.screen.BaseSetupFragment", WelcomeFragment.class, getClass().getClassLoader(), false, true);
	}

	/**
	 * Used internally obtain dependencies.
	 */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(mGenresController);
		injectMembersBindings.add(supertype);
	}

	@Override
	public WelcomeFragment get() {
		WelcomeFragment result = new WelcomeFragment();
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(WelcomeFragment object) {
		// Sets this class's own field first, then hands the same object to the supertype binding
		// so fields declared in BaseSetupFragment are injected as well.
		object.mGenresController = mGenresController.get();
		supertype.injectMembers(object);
	}
}
