/*
 * Dagger 1 provider that builds LikeUrls through its injected constructor from ServiceUrls and the
 * string qualified with Build_TVC. attach looks up both bindings, getDependencies lists them as
 * construction dependencies, and get creates a new instance on every call.
 */
package com.beldetro.android.caa.like;

import com.beldetro.android.caa.config.ServiceUrls;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Injection adapter for {@link LikeUrls}
 */
public final class LikeUrls$$InjectAdapter extends Binding<LikeUrls> implements Provider<LikeUrls> {
    private Binding<ServiceUrls> serviceUrls;
    private Binding<String> tvc;

    public LikeUrls$$InjectAdapter() {
        super("com.beldetro.android.caa.like.LikeUrls", "members/com.beldetro.android.caa.like.LikeUrls", false, LikeUrls.class);
    }

    @Override
    public void attach(Linker linker) {
        serviceUrls = (Binding<ServiceUrls>) linker.requestBinding("com.beldetro.android.caa.config.ServiceUrls", LikeUrls.class, getClass().getClassLoader());
        // The key includes the qualifier annotation, so an unqualified String binding would not
        // satisfy it.
        tvc = (Binding<String>) linker.requestBinding("@com.beldetro.android.caa.AppModule$Build_TVC()/java.lang.String", LikeUrls.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        getBindings.add(serviceUrls);
        getBindings.add(tvc);
    }

    @Override
    public LikeUrls get() {
        LikeUrls result = new LikeUrls(serviceUrls.get(), tvc.get());
        return result;
    }
}
