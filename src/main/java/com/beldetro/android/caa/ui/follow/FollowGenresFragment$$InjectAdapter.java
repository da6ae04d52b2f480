package com.beldetro.android.caa.ui.follow;

import com.beldetro.android.caa.home.feed.GenresController;
import com.beldetro.android.caa.ui.shared.ZeeFragmentBase;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A per-subclass reflection utilities for bringing in it's own {@link #injectMembers}
 * call on injectable fields on subclasses of master class.
 */
public final class FollowGenresFragment$$InjectAdapter extends Binding<FollowGenresFragment> implements Provider<FollowGenresFragment>, MembersInjector<FollowGenresFragment> {
  private Binding<GenresController> mGenresController;
  private Binding<ZeeFragmentBase> supertype;

  public FollowGenresFragment$$InjectAdapter() {
    // The arguments are the provider key, the members-injection key, false for "not a singleton"
    // so get() builds a new fragment each time, and the class requiring the binding.
    super("com.beldetro.android.caa.ui.follow.FollowGenresFragment", "members/com.beldetro.android.caa.ui.follow.FollowGenresFragment", false, FollowGenresFragment.class);
  }

  /**
   * {@inheritDoc}
   *
   * <p>This method collects {@link Binding}s for each injectable field, and hands them to linker
   * for connecting to actual instances provided by the graph. This also collects dependency for
   * the super type.
   */
  @Override public void attach(Linker linker) {
    mGenresController = (Binding<GenresController>)linker.requestBinding("com.beldetro.android.caa.home.feed.GenresController", FollowGenresFragment.class, getClass().getClassLoader());
    // The "members/" key asks for the base class's field injector, not for a provider of
    // ZeeFragmentBase instances.
    supertype = (Binding<ZeeFragmentBase>)linker.requestBinding("members/com.beldetro.android.caa.ui.shared.ZeeFragmentBase", FollowGenresFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * {@inheritDoc}
   *
   * <p>Returns set of total dependencies for this {@link Binding}.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All dependencies are field injections, since the fragment is built with its no-arg
    // constructor, so getBindings is left untouched.
    injectMembersBindings.add(mGenresController);
    injectMembersBindings.add(supertype);
  }

  /**
   * {@inheritDoc}
   *
   * <p>This method obtains instance for this {@link Binding}, also injects dependencies and
   * members belonging to the type.
   */
  @Override public FollowGenresFragment get() {
    FollowGenresFragment result = new FollowGenresFragment();
    // attach() must have run first, or the bindings used by injectMembers are still null.
    injectMembers(result);
    return result;
  }

  /**
   * {@inheritDoc}
   *
   * <p>Injects dependencies in the members fields.  Notice that injection of members is done in the
   * sub type.
   */
  @Override public void injectMembers(FollowGenresFragment object) {
    // This class's own field is set first, then the base class's fields are filled by its own
    // injector.
    object.mGenresController = mGenresController.get();
    supertype.injectMembers(object);
  }

}
