/*
 * Dagger binding for FloatingFeedButtonsViewHandler that looks up the Otto Bus binding while
 * linking and assigns the resolved Bus into the handler. attach must run before injectMembers,
 * because injectMembers reads the binding that attach stores.
 */
package com.beldetro.android.caa.ui.posts;

import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger binding that fills mBus when BeldetroApplication.inject runs. The field must stay
 * non-private for injectMembers to assign it.
 */
public final class FloatingFeedButtonsViewHandler$$InjectAdapter extends Binding<FloatingFeedButtonsViewHandler> implements MembersInjector<FloatingFeedButtonsViewHandler> {
  private Binding<Bus> mBus;

  public FloatingFeedButtonsViewHandler$$InjectAdapter() {
    super(null, "members/com.beldetro.android.caa.ui.posts.FloatingFeedButtonsViewHandler", false, com.beldetro.android.caa.ui.posts.FloatingFeedButtonsViewHandler.class);
  }

  @Override
  public void attach(Linker linker) {
    // Requests the Bus binding by its class-name key, naming the handler class as the requester
    // and using this adapter's class loader.
    mBus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", com.beldetro.android.caa.ui.posts.FloatingFeedButtonsViewHandler.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Reports the Bus as a members-injection dependency, so the linker resolves it before this
    // binding is used.
    injectMembersBindings.add(mBus);
  }

  @Override
  public void injectMembers(FloatingFeedButtonsViewHandler object) {
    object.mBus = mBus.get();
  }

}
