/*
 * Fills the two injected fields of TvRoomsEditorImageManager. attach resolves a binding for each
 * field type by key through the Linker, getDependencies reports both as members-injection
 * dependencies, and injectMembers copies the current instances into the target object, so attach
 * must run before injectMembers.
 */
package com.beldetro.android.caa.tvrooms.controllers;

import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class TvRoomsEditorImageManager$$InjectAdapter
  extends Binding<TvRoomsEditorImageManager>
  implements MembersInjector<TvRoomsEditorImageManager>
{
  private Binding<VolleyRequestQueue> mVolleyRequestQueue;
  private Binding<ServiceUrls> mServiceUrls;

  public TvRoomsEditorImageManager$$InjectAdapter()
  {
    // Null provide key with a members key: this binding only injects fields into an existing
    // instance and never constructs one; false marks it as not a singleton.
    super(null, "members/com.beldetro.android.caa.tvrooms.controllers.TvRoomsEditorImageManager", false, TvRoomsEditorImageManager.class);
  }

  @Override
  public void attach(Linker linker)
  {
    this.mVolleyRequestQueue = ((Binding<VolleyRequestQueue>)linker.requestBinding("com.beldetro.android.caa.utils.comms.VolleyRequestQueue", TvRoomsEditorImageManager.class, getClass().getClassLoader()));
    this.mServiceUrls = ((Binding<ServiceUrls>)linker.requestBinding("com.beldetro.android.caa.config.ServiceUrls", TvRoomsEditorImageManager.class, getClass().getClassLoader()));
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
  {
    injectMembersBindings.add(this.mVolleyRequestQueue);
    injectMembersBindings.add(this.mServiceUrls);
  }

  @Override
  public void injectMembers(TvRoomsEditorImageManager object)
  {
    // Writes package-private fields directly, which is why they are not private in the target
    // class.
    object.mVolleyRequestQueue = this.mVolleyRequestQueue.get();
    object.mServiceUrls = this.mServiceUrls.get();
  }
}
