/*
 * Dagger binding that builds TaskQueueManager: attach resolves the application-qualified Context
 * binding, getDependencies reports it to the graph, and get constructs a manager from it. attach
 * must run before get, or the context field is still null.
 */
package com.beldetro.android.caa.taskqueues;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link TaskQueueManager}.
 */
public final class TaskQueueManager$$InjectAdapter extends Binding<TaskQueueManager> implements Provider<TaskQueueManager> {
  private Binding<Context> context;

  public TaskQueueManager$$InjectAdapter() {
    // The third argument is true, marking this binding as a singleton.
    super("com.beldetro.android.caa.taskqueues.TaskQueueManager", "members/com.beldetro.android.caa.taskqueues.TaskQueueManager", true, TaskQueueManager.class);
  }

  @Override public void attach(Linker linker) {
    // The key carries the ForApplication qualifier, so only a Context bound under that qualifier
    // satisfies it.
    context = (Binding<Context>) linker.requestBinding("@com.beldetro.android.caa.AppModule$ForApplication()/android.content.Context", TaskQueueManager.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
  }

  @Override public TaskQueueManager get() {
    TaskQueueManager result = new TaskQueueManager(context.get());
    return result;
  }
}
