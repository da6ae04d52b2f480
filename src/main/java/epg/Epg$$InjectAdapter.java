/*
 * Supplies Dagger with the single Epg instance: attach asks the linker for the four bindings Epg's
 * constructor needs, getDependencies reports them so the graph can link them, and get builds an
 * Epg from their current values.
 */
package epg;

import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class Epg$$InjectAdapter extends Binding<Epg> implements Provider<Epg> {
  private Binding<AppPreferences> appPreferences;
  private Binding<ServiceUrls> serviceUrls;
  private Binding<CurrentProviderManager> currentProviderManager;
  private Binding<VolleyRequestQueue> volleyRequestQueue;

  public Epg$$InjectAdapter() {
    // Registers under the provide key and the members key for epg.Epg; the true flag marks the
    // binding as a singleton, so the graph keeps one Epg.
    super("epg.Epg", "members/epg.Epg", /* singleton = */ true, Epg.class);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Each dependency is requested by its fully qualified class name, with Epg.class given as the
    // requiring class.
    appPreferences = (Binding<AppPreferences>) linker.requestBinding("com.beldetro.android.caa.config.AppPreferences", Epg.class,
        getClass().getClassLoader());
    serviceUrls = (Binding<ServiceUrls>) linker.requestBinding("com.beldetro.android.caa.config.ServiceUrls", Epg.class,
        getClass().getClassLoader());
    currentProviderManager = (Binding<CurrentProviderManager>) linker.requestBinding("epg.CurrentProviderManager",
        Epg.class, getClass().getClassLoader());
    volleyRequestQueue = (Binding<VolleyRequestQueue>) linker.requestBinding("com.beldetro.android.caa.utils.comms.VolleyRequestQueue",
        Epg.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // All four are constructor dependencies, so they go into getBindings and none go into
      // injectMembersBindings.
      getBindings.add(appPreferences);
      getBindings.add(serviceUrls);
      getBindings.add(currentProviderManager);
      getBindings.add(volleyRequestQueue);
  }

  @Override
  public Epg get() {
    // The argument order must match Epg's @Inject constructor, and attach must already have run so
    // that these fields are set.
    Epg result = new Epg(appPreferences.get(), serviceUrls.get(), currentProviderManager.get(), volleyRequestQueue.get());
    return result;
  }

}
