/*
 * Dagger members binding for WallPostActivity. It fills the class's own mWallUrls field and then
 * passes the same object to the PostActivity members binding, which fills the inherited fields.
 * attach must resolve both bindings before injectMembers runs.
 */
package com.beldetro.android.caa.ui.profile.wall;

import com.beldetro.android.caa.profile.WallUrls;
import com.beldetro.android.caa.ui.posts.PostActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for members of class WallPostActivity.
 */
public final class WallPostActivity$$InjectAdapter extends Binding<WallPostActivity> implements MembersInjector<WallPostActivity> {
  private Binding<WallUrls> mWallUrls;
  private Binding<PostActivity> supertype;

  public WallPostActivity$$InjectAdapter() {
    super(null, "members/com.beldetro.android.caa.ui.profile.wall.WallPostActivity", false, WallPostActivity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mWallUrls = (Binding<WallUrls>) linker.requestBinding("com.beldetro.android.caa.profile.WallUrls", WallPostActivity.class, getClass().getClassLoader());
    // The superclass is requested by its "members/" key, so its own adapter handles the fields
    // that WallPostActivity inherits.
    supertype = (Binding<PostActivity>) linker.requestBinding("members/com.beldetro.android.caa.ui.posts.PostActivity", WallPostActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mWallUrls);
    // The supertype is listed as a members dependency, so it is linked together with this binding.
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(WallPostActivity object) {
    object.mWallUrls = mWallUrls.get();
    // The subclass field is set first and the superclass fields after it.
    supertype.injectMembers(object);
  }
}
