package search;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import epg.Epg;

import http.HttpRequestSingle;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding from the generated {@code InjectAdapter} class for a class that
 * declares injections or has an {@literal @Inject} annotation
 * on its constructor.
 * Any target instances will get all of their injections injected,
 * whether or not this binding is linked.
 */
public final class SearchHttpRequest$$InjectAdapter extends Binding<SearchHttpRequest>
    implements Provider<SearchHttpRequest>, MembersInjector<SearchHttpRequest> {
  private Binding<Epg> mEpg;
  private Binding<HttpRequestSingle> supertype;

  public SearchHttpRequest$$InjectAdapter() {
    // Not a singleton: every get builds a new request.
    super("search.SearchHttpRequest", "members/search.SearchHttpRequest", false, SearchHttpRequest.class);
  }

  @Override
  public void attach(Linker linker) {
    mEpg = (Binding<Epg>) linker.requestBinding("epg.Epg", SearchHttpRequest.class, getClass().getClassLoader());
    // Requests the superclass's members key with mustHaveInjections false and library true, so the
    // superclass's own field injections also run.
    supertype = (Binding<HttpRequestSingle>) linker.requestBinding("members/http.HttpRequestSingle", SearchHttpRequest.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only members-injection dependencies, because mEpg is a field rather than a constructor
    // argument.
    injectMembersBindings.add(mEpg);
    injectMembersBindings.add(supertype);
  }

  @Override
  public SearchHttpRequest get() {
    SearchHttpRequest result = new SearchHttpRequest();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SearchHttpRequest object) {
    object.mEpg = mEpg.get();
    // Sets this class's own field first, then whatever the superclass declares.
    supertype.injectMembers(object);
  }
}
