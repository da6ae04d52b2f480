package com.beldetro.android.caa.tvrooms.controllers;

import com.beldetro.android.caa.config.ServiceUrls;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing a factory for {@link com.beldetro.android.caa.tvrooms.controllers.TvRoomsUrls}.
 * Injects instances of {@link com.beldetro.android.caa.tvrooms.controllers.TvRoomsUrls}.  Prefer to inject
 * the constructed value directly:
 * <pre><code>
 * &#64;Inject TvRoomsUrls you;
 * </code></pre>
 * or, in the case of circular dependencies, injecting a {@link Provider} may be necessary. Only instances 
 * that are managed by a Scope are shared when you use {@link Provider}.
 * <pre><code>
 * &#64;Inject Provider&lt;TvRoomsUrls&gt; yours;
 * void inject() {
 *   TvRoomsUrls you = yours.get();
 * }
 * </code></pre>
 */
public final class TvRoomsUrls$$InjectAdapter extends Binding<TvRoomsUrls> implements Provider<TvRoomsUrls> {
  private Binding<ServiceUrls> serviceUrls;
  private Binding<String> tvc;

  public TvRoomsUrls$$InjectAdapter() {
    super("com.beldetro.android.caa.tvrooms.controllers.TvRoomsUrls", "members/com.beldetro.android.caa.tvrooms.controllers.TvRoomsUrls", true, TvRoomsUrls.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    serviceUrls = (Binding<ServiceUrls>) linker.requestBinding("com.beldetro.android.caa.config.ServiceUrls", TvRoomsUrls.class, getClass().getClassLoader());
    // The key has to carry the Build_TVC qualifier, or a plain String binding would be looked up
    // instead.
    tvc = (Binding<String>) linker.requestBinding("@com.beldetro.android.caa.AppModule$Build_TVC()/java.lang.String", TvRoomsUrls.class, getClass().getClassLoader());
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings feed the constructor, so both are get-dependencies; no members are injected.
    getBindings.add(serviceUrls);
    getBindings.add(tvc);
  }

  /**
   * Returns the fully-injected instance.
   */
  @Override
  public TvRoomsUrls get() {
    // Each call builds a new instance. Sharing comes from the singleton flag given to the super
    // constructor.
    TvRoomsUrls result = new TvRoomsUrls(serviceUrls.get(), tvc.get());
    return result;
  }

}
