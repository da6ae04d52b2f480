/*
 * Dagger binding that builds FeedWidgetEventListener instances. attach asks the linker for the
 * application-qualified Context and the Otto Bus, getDependencies reports both as constructor
 * dependencies, and get constructs the listener from their current values. attach must run before
 * get, or the bindings are still null.
 */
package com.beldetro.android.caa.appwidget;

import android.content.Context;

import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A Dagger adapter for the {@link com.beldetro.android.caa.appwidget.FeedWidgetEventListener} class.
 */
public final class FeedWidgetEventListener$$InjectAdapter extends Binding<FeedWidgetEventListener> implements Provider<FeedWidgetEventListener> {
  private Binding<Context> context;
  private Binding<Bus> bus;

  public FeedWidgetEventListener$$InjectAdapter() {
    // true marks the binding as a singleton, matching the @Singleton annotation on
    // FeedWidgetEventListener; the second key is used for members injection.
    super("com.beldetro.android.caa.appwidget.FeedWidgetEventListener", "members/com.beldetro.android.caa.appwidget.FeedWidgetEventListener", true, FeedWidgetEventListener.class);
  }

  @Override public void attach(Linker linker) {
    // Only a Context bound with the AppModule.ForApplication qualifier satisfies this key.
    context = (Binding<Context>) linker.requestBinding("@com.beldetro.android.caa.AppModule$ForApplication()/android.content.Context", FeedWidgetEventListener.class, getClass().getClassLoader());
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", FeedWidgetEventListener.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
    getBindings.add(bus);
  }

  @Override public FeedWidgetEventListener get() {
    FeedWidgetEventListener result = new FeedWidgetEventListener(context.get(), bus.get());
    return result;
  }

}
