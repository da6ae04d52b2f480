/*
 * Dagger binding that builds FlurryManager through its injected constructor. attach looks up the
 * AppGlobals and AppPreferences bindings by key, getDependencies reports both so the graph can
 * validate them, and get asks each for an instance and passes them to the constructor. attach must
 * run before get, since the binding fields stay null until then.
 */
package tracking;

import com.beldetro.android.caa.config.AppGlobals;
import com.beldetro.android.caa.config.AppPreferences;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that provides {@link FlurryManager} instances.
 */
public final class FlurryManager$$InjectAdapter extends Binding<FlurryManager> implements Provider<FlurryManager> {
  private Binding<AppGlobals> appGlobals;
  private Binding<AppPreferences> appPreferences;

  public FlurryManager$$InjectAdapter() {
    // The true flag marks the binding as a singleton, matching the @Singleton class.
    super("tracking.FlurryManager", "members/tracking.FlurryManager", true, FlurryManager.class);
  }

  @Override public void attach(Linker linker) {
    appGlobals = (Binding<AppGlobals>) linker.requestBinding("com.beldetro.android.caa.config.AppGlobals", FlurryManager.class, getClass().getClassLoader());
    appPreferences = (Binding<AppPreferences>) linker.requestBinding("com.beldetro.android.caa.config.AppPreferences", FlurryManager.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(appGlobals);
    getBindings.add(appPreferences);
  }

  @Override public FlurryManager get() {
    FlurryManager result = new FlurryManager(appGlobals.get(), appPreferences.get());
    return result;
  }
}
