/*
 * Dagger binding that supplies ProfileManager through constructor injection. attach resolves one
 * binding for each of the six constructor arguments by class-name key, and getDependencies reports
 * them to the graph. get builds a ProfileManager from the values those bindings currently provide.
 * The graph has to call attach before get, because the fields are null until then.
 */
package com.beldetro.android.caa.ui.profile;

import com.beldetro.android.caa.bookings.BookingManager;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.follow.FollowManager;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.user.connector.user.UserManager;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ProfileManager$$InjectAdapter extends Binding<ProfileManager>
        implements Provider<ProfileManager> {
    private Binding<ServiceUrls> serviceUrls;
    private Binding<CurrentUserManager> currentUserManager;
    private Binding<BookingManager> bookingManager;
    private Binding<UserManager> userManager;
    private Binding<VolleyRequestQueue> volleyRequestQueue;
    private Binding<FollowManager> followManager;

    public ProfileManager$$InjectAdapter() {
        // The true flag marks the binding as a singleton, matching @Singleton on ProfileManager.
        super("com.beldetro.android.caa.ui.profile.ProfileManager", "members/com.beldetro.android.caa.ui.profile.ProfileManager", true, ProfileManager.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // Each key is the dependency's fully qualified class name, with ProfileManager named as
        // the class that needs it.
        serviceUrls = (Binding<ServiceUrls>) linker.requestBinding("com.beldetro.android.caa.config.ServiceUrls", ProfileManager.class, getClass().getClassLoader());
        currentUserManager = (Binding<CurrentUserManager>) linker.requestBinding("com.beldetro.android.caa.user.CurrentUserManager", ProfileManager.class, getClass().getClassLoader());
        bookingManager = (Binding<BookingManager>) linker.requestBinding("com.beldetro.android.caa.bookings.BookingManager", ProfileManager.class, getClass().getClassLoader());
        userManager = (Binding<UserManager>) linker.requestBinding("com.beldetro.android.caa.user.connector.user.UserManager", ProfileManager.class, getClass().getClassLoader());
        volleyRequestQueue = (Binding<VolleyRequestQueue>) linker.requestBinding("com.beldetro.android.caa.utils.comms.VolleyRequestQueue", ProfileManager.class, getClass().getClassLoader());
        followManager = (Binding<FollowManager>) linker.requestBinding("com.beldetro.android.caa.follow.FollowManager", ProfileManager.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All six go into getBindings because they are constructor arguments;
        // injectMembersBindings stays empty since no fields are injected.
        getBindings.add(serviceUrls);
        getBindings.add(currentUserManager);
        getBindings.add(bookingManager);
        getBindings.add(userManager);
        getBindings.add(volleyRequestQueue);
        getBindings.add(followManager);
    }

    @Override
    public ProfileManager get() {
        // The argument order must match ProfileManager's constructor parameters exactly, since
        // several differ only by type.
        ProfileManager result = new ProfileManager(serviceUrls.get(), currentUserManager.get(), bookingManager.get(), userManager.get(), volleyRequestQueue.get(), followManager.get());
        return result;
    }

}
