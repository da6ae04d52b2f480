/*
 * Dagger 1 binding that builds WhatsNewChecker through its four-argument constructor. The linker
 * first calls attach, which looks up a binding for each constructor dependency by its fully
 * qualified type key. getDependencies reports those four as get-bindings, not members bindings,
 * because they feed the constructor and no fields are injected. get asks each dependency binding
 * for an instance and passes them in, so it only works after attach has filled the fields.
 */
package misc;

import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.config.configservice.ConfigServiceManager;
import com.beldetro.android.caa.utils.SharedPreferencesWrapper;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding from the generated {@code InjectAdapter} class for a class that declares injections or
 * has an {@literal @Inject} annotation on its constructor. Any target instances will get all of
 * their injections injected, whether or not this binding is linked.
 */
public final class WhatsNewChecker$$InjectAdapter extends Binding<WhatsNewChecker>
    implements Provider<WhatsNewChecker> {
  private Binding<ConfigServiceManager> configServiceManager;
  private Binding<SharedPreferencesWrapper> sharedPreferencesWrapper;
  private Binding<AppPreferences> appPreferences;
  private Binding<ServiceUrls> serviceUrls;

  public WhatsNewChecker$$InjectAdapter() {
    // The true flag marks the binding as a singleton, matching the @Singleton annotation on
    // WhatsNewChecker.
    super("misc.WhatsNewChecker", "members/misc.WhatsNewChecker", true, WhatsNewChecker.class);
  }

  @Override
  public void attach(Linker linker) {
    configServiceManager = (Binding<ConfigServiceManager>) linker.requestBinding("com.beldetro.android.caa.config.configservice.ConfigServiceManager", WhatsNewChecker.class, getClass().getClassLoader());
    sharedPreferencesWrapper = (Binding<SharedPreferencesWrapper>) linker.requestBinding("com.beldetro.android.caa.utils.SharedPreferencesWrapper", WhatsNewChecker.class, getClass().getClassLoader());
    appPreferences = (Binding<AppPreferences>) linker.requestBinding("com.beldetro.android.caa.config.AppPreferences", WhatsNewChecker.class, getClass().getClassLoader());
    serviceUrls = (Binding<ServiceUrls>) linker.requestBinding("com.beldetro.android.caa.config.ServiceUrls", WhatsNewChecker.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(configServiceManager);
    getBindings.add(sharedPreferencesWrapper);
    getBindings.add(appPreferences);
    getBindings.add(serviceUrls);
  }

  @Override
  public WhatsNewChecker get() {
    // The argument order must match the constructor: config service manager, preferences wrapper,
    // app preferences, then service URLs.
    WhatsNewChecker result = new WhatsNewChecker(configServiceManager.get(), sharedPreferencesWrapper.get(), appPreferences.get(), serviceUrls.get());
    return result;
  }

}
