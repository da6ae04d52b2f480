package tracking.easytracker.beldetro;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Members-injection binding for {@link SetupTracker}.
 */
public final class SetupTracker$$InjectAdapter extends Binding<SetupTracker> implements MembersInjector<SetupTracker> {
  /**
   * This stays null until attach runs.
   */
  private Binding<EasyTracker> mEasyTracker;

  public SetupTracker$$InjectAdapter() {
    // There is no provide key, only the members key, and the binding is not a singleton. It only
    // fills fields of existing SetupTracker instances.
    super(null, "members/tracking.easytracker.beldetro.SetupTracker", false, tracking.easytracker.beldetro.SetupTracker.class);
  }

  /**
   * Requests the binding for the injected {@code EasyTracker} field.
   */
  @Override
  public void attach(Linker linker) {
    mEasyTracker = (Binding<EasyTracker>) linker.requestBinding("tracking.easytracker.beldetro.EasyTracker", tracking.easytracker.beldetro.SetupTracker.class, getClass().getClassLoader());
  }

  /**
   * Adds the bindings needed for members injection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The binding is listed as a members dependency because it fills a field rather than a
    // constructor argument.
    injectMembersBindings.add(mEasyTracker);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * using the mappings.
   */
  @Override
  public void injectMembers(tracking.easytracker.beldetro.SetupTracker object) {
    // attach must have run first, or mEasyTracker is still null here.
    object.mEasyTracker = mEasyTracker.get();
  }
}
