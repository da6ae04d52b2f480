package com.beldetro.android.caa.setup.screen;

import com.beldetro.android.caa.follow.FollowManager;
import com.beldetro.android.caa.home.feed.GenresController;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing an object's fields for injection purposes.
 * This class is instantiated by Dagger, not used directly.
 */
public final class FollowGenresSetupFragment$$InjectAdapter extends Binding<FollowGenresSetupFragment> implements Provider<FollowGenresSetupFragment>, MembersInjector<FollowGenresSetupFragment> {
  private Binding<GenresController> mGenresController;
  private Binding<FollowManager> mFollowManager;
  private Binding<BaseSetupFragment> supertype;

  public FollowGenresSetupFragment$$InjectAdapter() {
    // The false marks this binding as not a singleton, so every get() builds a new fragment.
    super("com.beldetro.android.caa.setup.screen.FollowGenresSetupFragment", "members/com.beldetro.android.caa.setup.screen.FollowGenresSetupFragment", false, FollowGenresSetupFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mGenresController = (Binding<GenresController>) linker.requestBinding("com.beldetro.android.caa.home.feed.GenresController", FollowGenresSetupFragment.class, getClass().getClassLoader());
    mFollowManager = (Binding<FollowManager>) linker.requestBinding("com.beldetro.android.caa.follow.FollowManager", FollowGenresSetupFragment.class, getClass().getClassLoader());
    // The trailing flags let the superclass binding link even when BaseSetupFragment declares no
    // injected members of its own.
    supertype = (Binding<BaseSetupFragment>) linker.requestBinding("members/com.beldetro.android.caa.setup.screen.BaseSetupFragment", FollowGenresSetupFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally to collect the bindings used by this adapter.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every dependency is a members dependency. getBindings stays empty because the fragment is
    // built with its no-argument constructor.
    injectMembersBindings.add(mGenresController);
    injectMembersBindings.add(mFollowManager);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns a fully-injected instance of this binding.
   */
  @Override
  public FollowGenresSetupFragment get() {
    FollowGenresSetupFragment result = new FollowGenresSetupFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any members of {@code object} that this adapter is responsible for.
   */
  @Override
  public void injectMembers(FollowGenresSetupFragment object) {
    // Fills both of this class's fields first, then passes the same object to the superclass
    // binding for the fields BaseSetupFragment declares.
    object.mGenresController = mGenresController.get();
    object.mFollowManager = mFollowManager.get();
    supertype.injectMembers(object);
  }
}
