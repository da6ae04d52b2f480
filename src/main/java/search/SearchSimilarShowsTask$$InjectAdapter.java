package search;

import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.config.ServiceUrls;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import epg.CurrentProviderManager;

import java.util.Set;

/**
 * A binding from the generated {@code InjectAdapter} class for a class that
 * declares injections or has an {@literal @Inject} annotation
 * on its constructor.
 * Any target instances will get all of their injections injected,
 * whether or not this binding is linked.
 */
public final class SearchSimilarShowsTask$$InjectAdapter extends Binding<SearchSimilarShowsTask>
    implements MembersInjector<SearchSimilarShowsTask> {
  private Binding<AppPreferences> mAppPreferences;
  private Binding<ServiceUrls> mServiceUrls;
  private Binding<CurrentProviderManager> mCurrentProviderManager;

  public SearchSimilarShowsTask$$InjectAdapter() {
    // A null provide key means the graph never constructs the task. It only injects fields into
    // instances built elsewhere.
    super(null, "members/search.SearchSimilarShowsTask", false, SearchSimilarShowsTask.class);
  }

  @Override
  public void attach(Linker linker) {
    mAppPreferences = (Binding<AppPreferences>) linker.requestBinding("com.beldetro.android.caa.config.AppPreferences", SearchSimilarShowsTask.class, getClass().getClassLoader());
    mServiceUrls = (Binding<ServiceUrls>) linker.requestBinding("com.beldetro.android.caa.config.ServiceUrls", SearchSimilarShowsTask.class, getClass().getClassLoader());
    mCurrentProviderManager = (Binding<CurrentProviderManager>) linker.requestBinding("epg.CurrentProviderManager", SearchSimilarShowsTask.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three are field dependencies. No superclass binding is requested, so only these fields
    // are set.
    injectMembersBindings.add(mAppPreferences);
    injectMembersBindings.add(mServiceUrls);
    injectMembersBindings.add(mCurrentProviderManager);
  }

  @Override
  public void injectMembers(SearchSimilarShowsTask object) {
    // Writes the package-private fields directly, so they must stay visible within this package.
    object.mAppPreferences = mAppPreferences.get();
    object.mServiceUrls = mServiceUrls.get();
    object.mCurrentProviderManager = mCurrentProviderManager.get();
  }

}
