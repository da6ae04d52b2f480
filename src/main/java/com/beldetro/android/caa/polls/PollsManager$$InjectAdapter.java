/*
 * Lets the dependency graph build PollsManager. attach resolves the PollsAPI binding into the
 * stickersApi field, getDependencies reports it, and get passes the resolved API into a new
 * PollsManager.
 */
package com.beldetro.android.caa.polls;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class PollsManager$$InjectAdapter extends Binding<PollsManager> implements Provider<PollsManager> {
  private Binding<PollsAPI> stickersApi;

  public PollsManager$$InjectAdapter() {
    // The false flag means no caching: each get call creates a fresh PollsManager, though all of
    // them share the singleton PollsAPI.
    super("com.beldetro.android.caa.polls.PollsManager", "members/com.beldetro.android.caa.polls.PollsManager", false, PollsManager.class);
  }

  @Override
  public void attach(Linker linker) {
      stickersApi = (Binding<PollsAPI>) linker.requestBinding("com.beldetro.android.caa.polls.PollsAPI", PollsManager.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(stickersApi);
  }

  @Override
  public PollsManager get() {
    PollsManager result = new PollsManager(stickersApi.get());
    return result;
  }
}
