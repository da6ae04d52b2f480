/*
 * Supplies SwrveManager instances to Dagger's object graph by constructor injection. The linker
 * first calls attach to resolve bindings for the five constructor dependencies. getDependencies
 * then reports those bindings so the graph can link and validate them. get builds a new
 * SwrveManager from their current values, so attach must have run before get is called.
 */
package tracking.swrve;

import android.content.Context;

import com.squareup.otto.Bus;
import com.beldetro.android.caa.config.AppGlobals;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.utils.SharedPreferencesWrapper;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SwrveManager$$InjectAdapter extends Binding<SwrveManager> implements Provider<SwrveManager> {
  private Binding<Context> context;
  private Binding<SharedPreferencesWrapper> sharedPreferencesWrapper;
  private Binding<AppPreferences> appPreferences;
  private Binding<AppGlobals> appGlobals;
  private Binding<Bus> bus;

  public SwrveManager$$InjectAdapter() {
    // The arguments are the provide key, the members-injection key, the singleton flag set to
    // true, and SwrveManager.class as the requiring type.
    super("tracking.swrve.SwrveManager", "members/tracking.swrve.SwrveManager", true, SwrveManager.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    // The Context key carries the ForApplication qualifier, so the application-wide context is
    // requested rather than any unqualified Context binding.
    context = (Binding<Context>) linker.requestBinding("@com.beldetro.android.caa.AppModule$ForApplication()/android.content.Context", SwrveManager.class, getClass().getClassLoader());
    sharedPreferencesWrapper = (Binding<SharedPreferencesWrapper>) linker.requestBinding("com.beldetro.android.caa.utils.SharedPreferencesWrapper", SwrveManager.class, getClass().getClassLoader());
    appPreferences = (Binding<AppPreferences>) linker.requestBinding("com.beldetro.android.caa.config.AppPreferences", SwrveManager.class, getClass().getClassLoader());
    appGlobals = (Binding<AppGlobals>) linker.requestBinding("com.beldetro.android.caa.config.AppGlobals", SwrveManager.class, getClass().getClassLoader());
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", SwrveManager.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every dependency goes into getBindings and none into injectMembersBindings, because all of
    // them arrive through the constructor and no fields are injected.
    getBindings.add(context);
    getBindings.add(sharedPreferencesWrapper);
    getBindings.add(appPreferences);
    getBindings.add(appGlobals);
    getBindings.add(bus);
  }

  @Override public SwrveManager get() {
    SwrveManager result = new SwrveManager(context.get(), sharedPreferencesWrapper.get(), appPreferences.get(), appGlobals.get(), bus.get());
    return result;
  }
}
