/*
 * Dagger binding that fills the @Inject BookingManager field of ScheduleItemViewHolder. attach
 * asks the linker for the BookingManager binding, getDependencies reports it as a member-injection
 * dependency, and injectMembers assigns the instance it supplies. attach must run before
 * injectMembers, because the field binding is null until then.
 */
package epg;

import com.beldetro.android.caa.bookings.BookingManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ScheduleItemViewHolder$$InjectAdapter extends Binding<ScheduleItemViewHolder> implements MembersInjector<ScheduleItemViewHolder> {
  private Binding<BookingManager> mBookingManager;

  public ScheduleItemViewHolder$$InjectAdapter() {
    super(null, "members/epg.ScheduleItemViewHolder", false, ScheduleItemViewHolder.class);
  }

  @Override
  public void attach(Linker linker) {
    mBookingManager = (Binding<BookingManager>) linker.requestBinding("com.beldetro.android.caa.bookings.BookingManager", ScheduleItemViewHolder.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mBookingManager);
  }

  @Override
  public void injectMembers(ScheduleItemViewHolder object) {
    object.mBookingManager = mBookingManager.get();
  }
}
