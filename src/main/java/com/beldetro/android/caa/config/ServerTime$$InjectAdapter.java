/*
 * Dagger members-injection binding for ServerTime. attach asks the linker for the AppPreferences
 * and ServiceUrls bindings. getDependencies reports both as members-injection dependencies.
 * injectMembers copies each binding's current value into the matching protected field. attach has
 * to run before injectMembers, because the two binding fields stay null until then.
 */
package com.beldetro.android.caa.config;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<ServerTime>} implementation which satisfies ServerTime's
 * members injection dependencies, allowing staged injection of the type's
 * {@code @Inject}-annotated fields and methods.
 */
public final class ServerTime$$InjectAdapter extends Binding<ServerTime>
        implements
            MembersInjector<ServerTime> {

    private Binding<AppPreferences> mAppPreferences;
    private Binding<ServiceUrls> mServiceUrls;

    public ServerTime$$InjectAdapter() {
        // Passing a null provide key registers this binding only under the "members/" key, so it
        // can inject fields of an existing ServerTime but never construct one.
        super(null, "members/com.beldetro.android.caa.config.ServerTime", false, ServerTime.class);
    }

    @Override
    public void attach(Linker linker) {
        mAppPreferences = (Binding<AppPreferences>) linker.requestBinding(
                "com.beldetro.android.caa.config.AppPreferences", ServerTime.class,
                getClass().getClassLoader());
        mServiceUrls = (Binding<ServiceUrls>) linker.requestBinding(
                "com.beldetro.android.caa.config.ServiceUrls", ServerTime.class,
                getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings,
            Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(mAppPreferences);
        injectMembersBindings.add(mServiceUrls);
    }

    @Override
    public void injectMembers(ServerTime object) {
        // Direct assignment works because the target fields are protected and this adapter sits in
        // the same package.
        object.mAppPreferences = mAppPreferences.get();
        object.mServiceUrls = mServiceUrls.get();
    }

}
