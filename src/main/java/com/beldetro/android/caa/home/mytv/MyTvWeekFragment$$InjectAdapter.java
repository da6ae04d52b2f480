/*
 * Builds MyTvWeekFragment instances for the dependency graph and fills in their injected fields.
 * attach looks up the bindings for MyTvManager and for the members of GuideFragment. attach must
 * run before get or injectMembers, because those methods read the bindings it stores.
 * getDependencies reports both bindings as members dependencies. injectMembers sets the
 * MyTvManager field and then lets the GuideFragment binding fill the inherited fields.
 */
package com.beldetro.android.caa.home.mytv;

import com.beldetro.android.caa.home.guide.GuideFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class MyTvWeekFragment$$InjectAdapter extends Binding<MyTvWeekFragment> implements Provider<MyTvWeekFragment>, MembersInjector<MyTvWeekFragment> {
  /**
   * Set by attach; stays null until attach runs.
   */
  private Binding<MyTvManager> mMyTvManager;
  /**
   * Injects the fields that MyTvWeekFragment inherits from GuideFragment.
   */
  private Binding<GuideFragment> guideFragmentBinding;

  public MyTvWeekFragment$$InjectAdapter() {
    super("com.beldetro.android.caa.home.mytv.MyTvWeekFragment", "members/com.beldetro.android.caa.home.mytv.MyTvWeekFragment", false, MyTvWeekFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at runtime.
   */
  @Override
  public void attach(Linker linker) {
    mMyTvManager = (Binding<MyTvManager>) linker.requestBinding("com.beldetro.android.caa.home.mytv.MyTvManager", MyTvWeekFragment.class, getClass().getClassLoader());
    guideFragmentBinding = (Binding<GuideFragment>) linker.requestBinding("members/com.beldetro.android.caa.home.guide.GuideFragment", MyTvWeekFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally to get dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mMyTvManager);
    injectMembersBindings.add(guideFragmentBinding);
  }

  @Override
  public MyTvWeekFragment get() {
    // Created with the no-argument constructor, so all fields come from injectMembers.
    MyTvWeekFragment result = new MyTvWeekFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(MyTvWeekFragment object) {
    object.mMyTvManager = mMyTvManager.get();
    // Runs after this class's own field is set, which fills the superclass fields on the same
    // object.
    guideFragmentBinding.injectMembers(object);
  }

}
