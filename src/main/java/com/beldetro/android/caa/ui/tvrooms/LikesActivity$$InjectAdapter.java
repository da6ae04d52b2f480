/*
 * Supplies LikesActivity objects to the Dagger object graph and fills their injected fields.
 * attach asks the Linker for the FeedApi binding and for the members binding of ZeeActivityBase,
 * and getDependencies reports both as members-injection dependencies. get and injectMembers then
 * set mFeedApi and pass the object to the supertype binding so the inherited fields are filled as
 * well. attach must run before get or injectMembers, because both binding fields stay null until
 * then.
 */
package com.beldetro.android.caa.ui.tvrooms;

import com.beldetro.android.caa.home.feed.FeedApi;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class LikesActivity$$InjectAdapter extends Binding<LikesActivity> implements Provider<LikesActivity>, MembersInjector<LikesActivity> {
    private Binding<FeedApi> mFeedApi;
    private Binding<ZeeActivityBase> supertype;

    public LikesActivity$$InjectAdapter() {
      // The false flag marks the binding as not a singleton, so each get() builds a fresh
      // LikesActivity.
      super("com.beldetro.android.caa.ui.tvrooms.LikesActivity", "members/com.beldetro.android.caa.ui.tvrooms.LikesActivity", false, LikesActivity.class);
    }

    @Override
    public void attach(Linker linker) {
      mFeedApi = (Binding<FeedApi>) linker.requestBinding("com.beldetro.android.caa.home.feed.FeedApi", LikesActivity.class, getClass().getClassLoader());
      supertype = (Binding<ZeeActivityBase>) linker.requestBinding("members/com.beldetro.android.caa.ui.shared.ZeeActivityBase", LikesActivity.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      injectMembersBindings.add(mFeedApi);
      injectMembersBindings.add(supertype);
    }

    @Override
    public LikesActivity get() {
      LikesActivity result = new LikesActivity();
      injectMembers(result);
      return result;
    }

    @Override
    public void injectMembers(LikesActivity object) {
      object.mFeedApi = mFeedApi.get();
      supertype.injectMembers(object);
    }
  }
