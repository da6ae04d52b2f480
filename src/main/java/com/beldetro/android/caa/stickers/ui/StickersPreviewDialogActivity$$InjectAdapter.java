/*
 * Dagger 1 binding for StickersPreviewDialogActivity. attach asks the linker for the EasyTracker
 * binding and for ZeeActivityBase's members binding, and getDependencies reports both as
 * member-injection needs. injectMembers sets mEasyTracker, then lets the superclass binding fill
 * its own fields. get builds a new activity with the no-argument constructor and injects it.
 * attach must run before get or injectMembers, since both binding fields start null.
 */
package com.beldetro.android.caa.stickers.ui;

import com.beldetro.android.caa.ui.shared.ZeeActivityBase;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import tracking.easytracker.beldetro.EasyTracker;

/**
 * A binding for {@link StickersPreviewDialogActivity}
 */
public final class StickersPreviewDialogActivity$$InjectAdapter extends Binding<StickersPreviewDialogActivity> implements Provider<StickersPreviewDialogActivity>, MembersInjector<StickersPreviewDialogActivity> {
    private Binding<EasyTracker> mEasyTracker;
    private Binding<ZeeActivityBase> supertype;

    public StickersPreviewDialogActivity$$InjectAdapter() {
        // Registers the provision key, the members key, a non-singleton flag and the class that
        // requires it.
        super("com.beldetro.android.caa.stickers.ui.StickersPreviewDialogActivity", "members/com.beldetro.android.caa.stickers.ui.StickersPreviewDialogActivity", false, StickersPreviewDialogActivity.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void attach(Linker linker) {
        mEasyTracker = (Binding<EasyTracker>) linker.requestBinding("tracking.easytracker.beldetro.EasyTracker", StickersPreviewDialogActivity.class, getClass().getClassLoader());
        supertype = (Binding<ZeeActivityBase>) linker.requestBinding("members/com.beldetro.android.caa.ui.shared.ZeeActivityBase", StickersPreviewDialogActivity.class, getClass().getClassLoader(), false, true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(mEasyTracker);
        injectMembersBindings.add(supertype);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public StickersPreviewDialogActivity get() {
        StickersPreviewDialogActivity result = new StickersPreviewDialogActivity();
        injectMembers(result);
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void injectMembers(StickersPreviewDialogActivity object) {
        object.mEasyTracker = mEasyTracker.get();
        supertype.injectMembers(object);
    }

}
