/*
 * Dagger binding that constructs DcsManager from five dependencies: the application-qualified
 * Context, AppPreferences, ServiceUrls, VolleyRequestQueue and the Otto Bus. attach resolves each
 * one by key through the Linker, getDependencies lists all five so the graph can check them, and
 * get pulls one instance of each and calls the constructor in the same argument order. The fields
 * are null until attach has run.
 */
package tracking.dcs;

import android.content.Context;

import com.squareup.otto.Bus;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that provides {@link DcsManager} instances.
 */
public final class DcsManager$$InjectAdapter extends Binding<DcsManager> implements Provider<DcsManager> {
  private Binding<Context> context;
  private Binding<AppPreferences> appPreferences;
  private Binding<ServiceUrls> serviceUrls;
  private Binding<VolleyRequestQueue> volleyRequestQueue;
  private Binding<Bus> bus;

  public DcsManager$$InjectAdapter() {
    // The final true marks the binding as a singleton, in line with @Singleton on DcsManager.
    super("tracking.dcs.DcsManager", "members/tracking.dcs.DcsManager", true, DcsManager.class);
  }

  @Override public void attach(Linker linker) {
    // The key carries the ForApplication qualifier, so only a Context bound with that qualifier
    // satisfies it, not a plain Context binding.
    context = (Binding<Context>) linker.requestBinding("@com.beldetro.android.caa.AppModule$ForApplication()/android.content.Context", DcsManager.class, getClass().getClassLoader());
    appPreferences = (Binding<AppPreferences>) linker.requestBinding("com.beldetro.android.caa.config.AppPreferences", DcsManager.class, getClass().getClassLoader());
    serviceUrls = (Binding<ServiceUrls>) linker.requestBinding("com.beldetro.android.caa.config.ServiceUrls", DcsManager.class, getClass().getClassLoader());
    volleyRequestQueue = (Binding<VolleyRequestQueue>) linker.requestBinding("com.beldetro.android.caa.utils.comms.VolleyRequestQueue", DcsManager.class, getClass().getClassLoader());
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", DcsManager.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
    getBindings.add(appPreferences);
    getBindings.add(serviceUrls);
    getBindings.add(volleyRequestQueue);
    getBindings.add(bus);
  }

  @Override public DcsManager get() {
    DcsManager result = new DcsManager(context.get(), appPreferences.get(), serviceUrls.get(), volleyRequestQueue.get(), bus.get());
    return result;
  }
}
