/*
 * Dagger 1 field-injection binding for PostActivity. attach asks the Linker for the AppPreferences
 * and BlabberApi bindings and for the members binding of ComposeActivity. getDependencies reports
 * all three as members-injection dependencies. injectMembers fills the two fields and then hands
 * the same object to the ComposeActivity injector. attach must run before injectMembers, because
 * the three binding fields stay null until then.
 */
package com.beldetro.android.caa.ui.posts;

import com.beldetro.android.caa.config.AppPreferences;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for members of PostActivity.  Note that this
 * implementation does not support injection of constructors or
 * methods, only injection of fields.
 */
public final class PostActivity$$InjectAdapter extends Binding<PostActivity> implements MembersInjector<PostActivity> {
  private Binding<AppPreferences> mAppPreferences;
  private Binding<BlabberApi> mBlabberApi;
  private Binding<ComposeActivity> supertype;

  public PostActivity$$InjectAdapter() {
    // With a null provide key and a members/ key, this binding only fills fields of an existing
    // instance, and false marks it as not a singleton.
    super(null, "members/com.beldetro.android.caa.ui.posts.PostActivity", false, PostActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    mAppPreferences = (Binding<AppPreferences>) linker.requestBinding("com.beldetro.android.caa.config.AppPreferences", PostActivity.class, getClass().getClassLoader());
    mBlabberApi = (Binding<BlabberApi>) linker.requestBinding("com.beldetro.android.caa.ui.posts.BlabberApi", PostActivity.class, getClass().getClassLoader());
    supertype = (Binding<ComposeActivity>) linker.requestBinding("members/com.beldetro.android.caa.ui.posts.ComposeActivity", PostActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mAppPreferences);
    injectMembersBindings.add(mBlabberApi);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(PostActivity object) {
    object.mAppPreferences = mAppPreferences.get();
    object.mBlabberApi = mBlabberApi.get();
    // The superclass injector runs last, so ComposeActivity's own injected fields are filled for
    // the same instance.
    supertype.injectMembers(object);
  }

}
