/*
 * Provides FeedApi instances to a Dagger 1 object graph. attach asks the linker for a binding for
 * each of FeedApi's five constructor dependencies. getDependencies reports those bindings so the
 * graph can link and check them. get builds a new FeedApi from the bindings' current values.
 * attach must run before getDependencies or get, because until then every binding field is null.
 */
package com.beldetro.android.caa.home.feed;

import com.beldetro.android.caa.notifications.ToastManager;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.utils.LoginChecker;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * The class is both a Binding and a Provider, so the graph can link it and also hand it out
 * wherever a FeedApi provider is needed.
 */
public final class FeedApi$$InjectAdapter extends Binding<FeedApi> implements Provider<FeedApi> {
    private Binding<CurrentUserManager> currentUserManager;
    private Binding<VolleyRequestQueue> volleyRequestQueue;
    private Binding<FeedUrls> feedUrls;
    private Binding<ToastManager> toastManager;
    private Binding<LoginChecker> loginChecker;

    public FeedApi$$InjectAdapter() {
        // The arguments are the provide key, the members-injection key, true for the singleton
        // flag (matching @Singleton on FeedApi), and FeedApi.class as the requiring type.
        super("com.beldetro.android.caa.home.feed.FeedApi", "members/com.beldetro.android.caa.home.feed.FeedApi", true, FeedApi.class);
    }

    @Override
    public void attach(Linker linker) {
        // Each lookup names FeedApi as the requiring class, so a missing binding is reported
        // against FeedApi; all of them use this adapter's class loader.
        currentUserManager = (Binding<CurrentUserManager>) linker.requestBinding("com.beldetro.android.caa.user.CurrentUserManager", FeedApi.class, getClass().getClassLoader());
        volleyRequestQueue = (Binding<VolleyRequestQueue>) linker.requestBinding("com.beldetro.android.caa.utils.comms.VolleyRequestQueue", FeedApi.class, getClass().getClassLoader());
        feedUrls = (Binding<FeedUrls>) linker.requestBinding("com.beldetro.android.caa.home.feed.FeedUrls", FeedApi.class, getClass().getClassLoader());
        toastManager = (Binding<ToastManager>) linker.requestBinding("com.beldetro.android.caa.notifications.ToastManager", FeedApi.class, getClass().getClassLoader());
        loginChecker = (Binding<LoginChecker>) linker.requestBinding("com.beldetro.android.caa.utils.LoginChecker", FeedApi.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All five bindings go into getBindings and none into injectMembersBindings, because
        // FeedApi receives its dependencies only through its constructor.
        getBindings.add(currentUserManager);
        getBindings.add(volleyRequestQueue);
        getBindings.add(feedUrls);
        getBindings.add(toastManager);
        getBindings.add(loginChecker);
    }

    @Override
    public FeedApi get() {
        // The argument order must match FeedApi's constructor parameters exactly.
        FeedApi result = new FeedApi(currentUserManager.get(), volleyRequestQueue.get(), feedUrls.get(), toastManager.get(), loginChecker.get());
        return result;
    }
}
