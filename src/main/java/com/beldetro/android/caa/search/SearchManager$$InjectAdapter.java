package com.beldetro.android.caa.search;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A per-class Binding implementation.
 */
public final class SearchManager$$InjectAdapter extends Binding<SearchManager> implements Provider<SearchManager> {
  private Binding<SearchApi> searchApi;

  public SearchManager$$InjectAdapter() {
    // The true flag marks a singleton binding, as SearchManager is @Singleton.
    super("com.beldetro.android.caa.search.SearchManager", "members/com.beldetro.android.caa.search.SearchManager", true, SearchManager.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    // The key string must match SearchApi's fully qualified name, or linking finds no binding.
    searchApi = (Binding<SearchApi>) linker.requestBinding("com.beldetro.android.caa.search.SearchApi", SearchManager.class, getClass().getClassLoader());
  }

  /**
   * Used internally gather a complete list of the
   * {@code Binding}'s required dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(searchApi);
  }

  @Override
  public SearchManager get() {
    // attach must have run before this, otherwise searchApi is still null.
    SearchManager result = new SearchManager(searchApi.get());
    return result;
  }

}
