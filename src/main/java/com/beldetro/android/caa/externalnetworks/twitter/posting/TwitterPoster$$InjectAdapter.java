package com.beldetro.android.caa.externalnetworks.twitter.posting;

import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import tracking.easytracker.beldetro.EasyTracker;

/**
 * A {@code Binding<TwitterPoster>} implementation, created by Dagger, which
 * handles the injection of constructors (with {@link javax.inject.Inject @Inject}), into
 * fully initialised instances of {@code TwitterPoster}.
 */
public final class TwitterPoster$$InjectAdapter extends Binding<TwitterPoster> implements Provider<TwitterPoster> {
  private Binding<VolleyRequestQueue> volleyRequestQueue;
  private Binding<CurrentUserManager> currentUserManager;
  private Binding<EasyTracker> easyTracker;
  private Binding<AppPreferences> appPreferences;

  public TwitterPoster$$InjectAdapter() {
    // The keys are the class's fully qualified name. true marks the binding as a singleton,
    // matching @Singleton on TwitterPoster.
    super("com.beldetro.android.caa.externalnetworks.twitter.posting.TwitterPoster", "members/com.beldetro.android.caa.externalnetworks.twitter.posting.TwitterPoster", true, TwitterPoster.class);
  }

  /**
   * Used internally to link bindings/provider together so that dagger can resolve
   * the dependencies of different objects in the application.
   *
   * @param linker The linker that real linking should be requested from
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Keys are fully qualified type names. If a dependency type is renamed or moved without
    // regenerating this adapter, linking fails.
    volleyRequestQueue = (Binding<VolleyRequestQueue>)linker.requestBinding("com.beldetro.android.caa.utils.comms.VolleyRequestQueue", TwitterPoster.class, getClass().getClassLoader());
    currentUserManager = (Binding<CurrentUserManager>)linker.requestBinding("com.beldetro.android.caa.user.CurrentUserManager", TwitterPoster.class, getClass().getClassLoader());
    easyTracker = (Binding<EasyTracker>)linker.requestBinding("tracking.easytracker.beldetro.EasyTracker", TwitterPoster.class, getClass().getClassLoader());
    appPreferences = (Binding<AppPreferences>)linker.requestBinding("com.beldetro.android.caa.config.AppPreferences", TwitterPoster.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four are get-bindings because they are constructor arguments. None is added for member
    // injection, since TwitterPoster has no injected fields.
    getBindings.add(volleyRequestQueue);
    getBindings.add(currentUserManager);
    getBindings.add(easyTracker);
    getBindings.add(appPreferences);
  }

  @Override
  public TwitterPoster get() {
    // Argument order must match the TwitterPoster constructor's parameter order.
    TwitterPoster result = new TwitterPoster(volleyRequestQueue.get(), currentUserManager.get(), easyTracker.get(), appPreferences.get());
    return result;
  }
}
