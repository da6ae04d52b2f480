/*
 * Supplies Dagger with a binding that creates EntityMasterFragmentWithFeed objects and fills their
 * injected fields. The linker calls attach first to resolve the EasyTracker binding and the parent
 * fragment's members binding. get and injectMembers read both of these, so they work only after
 * attach. get builds the fragment through its no-argument constructor and passes it to
 * injectMembers, which sets mEasyTracker and then lets the EntityMasterFragment binding fill the
 * inherited fields.
 */
package com.beldetro.android.caa.entity.ui;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import tracking.easytracker.beldetro.EasyTracker;

public final class EntityMasterFragmentWithFeed$$InjectAdapter extends Binding<EntityMasterFragmentWithFeed> implements Provider<EntityMasterFragmentWithFeed>, MembersInjector<EntityMasterFragmentWithFeed> {
    private Binding<EasyTracker> mEasyTracker;
    private Binding<EntityMasterFragment> supertype;

    public EntityMasterFragmentWithFeed$$InjectAdapter() {
        // The first key is used when the type itself is provided, the members/ key when only its
        // fields are injected; false means instances are not shared as a singleton.
        super("com.beldetro.android.caa.entity.ui.EntityMasterFragmentWithFeed", "members/com.beldetro.android.caa.entity.ui.EntityMasterFragmentWithFeed", false, EntityMasterFragmentWithFeed.class);
    }

    @Override
    public void attach(Linker linker) {
        mEasyTracker = (Binding<EasyTracker>) linker.requestBinding("tracking.easytracker.beldetro.EasyTracker", EntityMasterFragmentWithFeed.class, getClass().getClassLoader());
        supertype = (Binding<EntityMasterFragment>) linker.requestBinding("members/com.beldetro.android.caa.entity.ui.EntityMasterFragment", EntityMasterFragmentWithFeed.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(mEasyTracker);
        injectMembersBindings.add(supertype);
    }

    @Override
    public EntityMasterFragmentWithFeed get() {
        EntityMasterFragmentWithFeed result = new EntityMasterFragmentWithFeed();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(EntityMasterFragmentWithFeed object) {
        object.mEasyTracker = mEasyTracker.get();
        supertype.injectMembers(object);
    }

}
