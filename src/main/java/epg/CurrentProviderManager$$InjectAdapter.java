/*
 * Builds CurrentProviderManager instances for the Dagger object graph. attach resolves bindings
 * for the application-qualified Context and for AppPreferences. getDependencies reports both
 * bindings so the graph can link them. get then constructs the manager from their current values.
 */
package epg;

import android.content.Context;

import com.beldetro.android.caa.config.AppPreferences;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class CurrentProviderManager$$InjectAdapter extends Binding<CurrentProviderManager> implements Provider<CurrentProviderManager> {
  private Binding<Context> context;
  private Binding<AppPreferences> appPreferences;

  public CurrentProviderManager$$InjectAdapter() {
    // The trailing true marks the binding as singleton-scoped, which matches the @Singleton
    // annotation on the managed class.
    super("epg.CurrentProviderManager", "members/epg.CurrentProviderManager", true, CurrentProviderManager.class);
  }

  @Override public void attach(Linker linker) {
    context = (Binding<Context>) linker.requestBinding("@com.beldetro.android.caa.AppModule$ForApplication()/android.content.Context", CurrentProviderManager.class, getClass().getClassLoader());
    appPreferences = (Binding<AppPreferences>) linker.requestBinding("com.beldetro.android.caa.config.AppPreferences", CurrentProviderManager.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
    getBindings.add(appPreferences);
  }

  @Override public CurrentProviderManager get() {
    // attach must have run before this, or both binding fields are still null.
    CurrentProviderManager result = new CurrentProviderManager(context.get(), appPreferences.get());
    return result;
  }
}
