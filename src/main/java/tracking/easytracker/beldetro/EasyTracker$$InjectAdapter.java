/*
 * Builds and injects the tracker for the dependency-injection graph. attach asks the linker for
 * one binding per constructor argument, plus a members binding for the parent tracker class.
 * getDependencies reports those bindings so the graph can check and link them. get then builds the
 * tracker from them and runs members injection, so attach must run before get or injectMembers,
 * since until then every binding field is null.
 */
package tracking.easytracker.beldetro;

import android.content.Context;

import com.squareup.otto.Bus;
import com.beldetro.android.caa.config.AppGlobals;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.config.configservice.ConfigServiceManager;
import com.beldetro.android.caa.user.CurrentProgrammeManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import epg.CurrentProviderManager;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<EasyTracker>} implementation which satisfies dependencies
 * of its {@link Provider} and {@link MembersInjector} base bindings.
 */
public final class EasyTracker$$InjectAdapter extends Binding<EasyTracker>
      implements Provider<EasyTracker>, MembersInjector<EasyTracker> {
    /**
     * One binding per constructor parameter of the tracker, set by attach and read by get; each
     * key requested for them must match how the graph provides that type.
     */
    private Binding<Context> context;
    private Binding<CurrentProgrammeManager> currentProgrammeManager;
    private Binding<ConfigServiceManager> configServiceManager;
    private Binding<AppGlobals> appGlobals;
    private Binding<AppPreferences> appPreferences;
    private Binding<Bus> bus;
    private Binding<CurrentProviderManager> currentProviderManager;
    /**
     * Members binding for the parent tracker class, so that fields the parent declares for
     * injection are set on each new instance; it is reported as an inject-members dependency, not
     * a get dependency.
     */
    private Binding<tracking.easytracker.google.EasyTracker> supertype;

    /** Creates a new binding to {@code tracking.easytracker.beldetro.EasyTracker} */
    public EasyTracker$$InjectAdapter() {
      // Registers both the provide key and the members key; the third argument marks the binding
      // as a singleton, which matches the class's singleton annotation, so the graph keeps one
      // instance.
      super("tracking.easytracker.beldetro.EasyTracker", "members/tracking.easytracker.beldetro.EasyTracker", true, EasyTracker.class);
    }

    /** {@inheritDoc} */
    @Override
    public void attach(Linker linker) {
      // The context is requested under a qualified key, so only a context bound with the
      // application qualifier satisfies it.
      context = (Binding<Context>) linker.requestBinding("@com.beldetro.android.caa.AppModule$ForApplication()/android.content.Context", EasyTracker.class, getClass().getClassLoader());
      currentProgrammeManager = (Binding<CurrentProgrammeManager>) linker.requestBinding("com.beldetro.android.caa.user.CurrentProgrammeManager", EasyTracker.class, getClass().getClassLoader());
      configServiceManager = (Binding<ConfigServiceManager>) linker.requestBinding("com.beldetro.android.caa.config.configservice.ConfigServiceManager", EasyTracker.class, getClass().getClassLoader());
      appGlobals = (Binding<AppGlobals>) linker.requestBinding("com.beldetro.android.caa.config.AppGlobals", EasyTracker.class, getClass().getClassLoader());
      appPreferences = (Binding<AppPreferences>) linker.requestBinding("com.beldetro.android.caa.config.AppPreferences", EasyTracker.class, getClass().getClassLoader());
      bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", EasyTracker.class, getClass().getClassLoader());
      currentProviderManager = (Binding<CurrentProviderManager>) linker.requestBinding("epg.CurrentProviderManager", EasyTracker.class, getClass().getClassLoader());
      // The trailing false lets the parent class have no injectable members without a linking
      // error.
      supertype = (Binding<tracking.easytracker.google.EasyTracker>) linker.requestBinding("members/tracking.easytracker.google.EasyTracker", EasyTracker.class, getClass().getClassLoader(), false, true);
    }

    /** {@inheritDoc} */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(context);
      getBindings.add(currentProgrammeManager);
      getBindings.add(configServiceManager);
      getBindings.add(appGlobals);
      getBindings.add(appPreferences);
      getBindings.add(bus);
      getBindings.add(currentProviderManager);
      injectMembersBindings.add(supertype);
    }

    /** {@inheritDoc} */
    @Override
    public EasyTracker get() {
      // Arguments follow the constructor's declared order; reordering the constructor parameters
      // needs the same change here and in attach.
      EasyTracker result = new EasyTracker(context.get(), currentProgrammeManager.get(), configServiceManager.get(), appGlobals.get(), appPreferences.get(), bus.get(), currentProviderManager.get());
      injectMembers(result);
      return result;
    }

    /** {@inheritDoc} */
    @Override
    public void injectMembers(EasyTracker object) {
      // Only the parent class's members are injected here; the tracker itself gets everything else
      // through its constructor.
      supertype.injectMembers(object);
    }
  }
