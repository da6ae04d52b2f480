/*
 * Supplies DownloadsManager to the Dagger 1 graph through field injection. attach requests the
 * ServiceUrls and VolleyRequestQueue bindings, and getDependencies lists them as members
 * dependencies. get creates the manager with its no-argument constructor and then sets both
 * annotated fields through injectMembers.
 */
package com.beldetro.android.caa.downloads;

import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Binding helper class for obtaining DownloadsManager from Dagger object graph
 */
public final class DownloadsManager$$InjectAdapter extends Binding<DownloadsManager> implements Provider<DownloadsManager>, MembersInjector<DownloadsManager> {
    private Binding<VolleyRequestQueue> mVolleyRequestQueue;
    private Binding<ServiceUrls> mServiceUrls;

    public DownloadsManager$$InjectAdapter() {
        // The false flag makes this binding unscoped, so each get call builds a new manager.
        super("com.beldetro.android.caa.downloads.DownloadsManager", "members/com.beldetro.android.caa.downloads.DownloadsManager", false, DownloadsManager.class);
    }

    @Override
    public void attach(Linker linker) {
        mServiceUrls = (Binding<ServiceUrls>) linker.requestBinding("com.beldetro.android.caa.config.ServiceUrls", DownloadsManager.class, getClass().getClassLoader());
        mVolleyRequestQueue = (Binding<VolleyRequestQueue>) linker.requestBinding("com.beldetro.android.caa.utils.comms.VolleyRequestQueue", DownloadsManager.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Added to the members set rather than getBindings because the values go into fields, not
        // constructor arguments.
        injectMembersBindings.add(mServiceUrls);
        injectMembersBindings.add(mVolleyRequestQueue);
    }

    @Override
    public DownloadsManager get() {
        DownloadsManager result = new DownloadsManager();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(DownloadsManager object) {
        // Writes package-visible fields directly, so those fields must stay non-private and this
        // class must stay in the same package.
        object.mServiceUrls = mServiceUrls.get();
        object.mVolleyRequestQueue = mVolleyRequestQueue.get();
    }
}
