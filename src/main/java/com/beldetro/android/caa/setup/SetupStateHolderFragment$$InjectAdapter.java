/*
 * Gives Dagger the binding for SetupStateHolderFragment. attach looks up the GenresController
 * binding through the Linker, getDependencies reports it as a members-injection dependency, and
 * injectMembers copies its value into the fragment's field. get builds a new fragment and injects
 * it the same way. attach has to run before get or injectMembers, because until then
 * mGenresController is null.
 */
package com.beldetro.android.caa.setup;

import com.beldetro.android.caa.home.feed.GenresController;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Factory class used by Dagger to inject all needed Objects in current class
 * 
 */
public final class SetupStateHolderFragment$$InjectAdapter extends Binding<SetupStateHolderFragment> implements Provider<SetupStateHolderFragment>,
        MembersInjector<SetupStateHolderFragment> {
    private Binding<GenresController> mGenresController;

    public SetupStateHolderFragment$$InjectAdapter() {
        // The third argument, false, marks the binding as not singleton, so every get call returns
        // a different fragment.
        super("com.beldetro.android.caa.setup.SetupStateHolderFragment", "members/com.beldetro.android.caa.setup.SetupStateHolderFragment", false,
                SetupStateHolderFragment.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        mGenresController = (Binding<GenresController>) linker.requestBinding("com.beldetro.android.caa.home.feed.GenresController",
                SetupStateHolderFragment.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(mGenresController);
    }

    @Override
    public SetupStateHolderFragment get() {
        SetupStateHolderFragment result = new SetupStateHolderFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(SetupStateHolderFragment object) {
        // mGenresController is protected rather than private so this class in the same package can
        // assign it directly.
        object.mGenresController = mGenresController.get();
    }

}
