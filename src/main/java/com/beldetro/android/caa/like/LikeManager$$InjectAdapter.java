/*
 * Dagger 1 adapter that fills the six injected fields of an existing LikeManager. The linker first
 * calls attach, which looks up one binding per field by its key string. getDependencies then
 * reports those bindings for graph validation, and injectMembers copies each binding's current
 * value into the object's package-visible fields.
 */
package com.beldetro.android.caa.like;

import com.squareup.otto.Bus;
import com.beldetro.android.caa.home.feed.LocallyModifiedFeedContent;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import tracking.easytracker.beldetro.EasyTracker;
import tracking.swrve.SwrveManager;

/**
 * Injection adapter for {@link LikeManager}
 */
public final class LikeManager$$InjectAdapter extends Binding<LikeManager> implements MembersInjector<LikeManager> {
    private Binding<Bus> mBus;
    private Binding<SwrveManager> mSwrveManager;
    private Binding<VolleyRequestQueue> mVolleyRequestQueue;
    private Binding<LocallyModifiedFeedContent> mFeedContentCache;
    private Binding<EasyTracker> mEasyTracker;
    private Binding<LikeUrls> mLikeUrls;

    public LikeManager$$InjectAdapter() {
        // There is no provide key, because LikeManager is never built by the graph. Its
        // constructors call BeldetroApplication.inject to fill the fields of an instance created
        // with new.
        super(null, "members/com.beldetro.android.caa.like.LikeManager", false, LikeManager.class);
    }

    @Override
    public void attach(Linker linker) {
        // attach must run before injectMembers; until it does, every binding field is null and
        // injectMembers would throw.
        mBus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", LikeManager.class, getClass().getClassLoader());
        mSwrveManager = (Binding<SwrveManager>) linker.requestBinding("tracking.swrve.SwrveManager", LikeManager.class, getClass().getClassLoader());
        mVolleyRequestQueue = (Binding<VolleyRequestQueue>) linker.requestBinding("com.beldetro.android.caa.utils.comms.VolleyRequestQueue", LikeManager.class, getClass().getClassLoader());
        mFeedContentCache = (Binding<LocallyModifiedFeedContent>) linker.requestBinding("com.beldetro.android.caa.home.feed.LocallyModifiedFeedContent", LikeManager.class, getClass().getClassLoader());
        mEasyTracker = (Binding<EasyTracker>) linker.requestBinding("tracking.easytracker.beldetro.EasyTracker", LikeManager.class, getClass().getClassLoader());
        mLikeUrls = (Binding<LikeUrls>) linker.requestBinding("com.beldetro.android.caa.like.LikeUrls", LikeManager.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All six go into injectMembersBindings rather than getBindings because they feed field
        // injection, not construction.
        injectMembersBindings.add(mBus);
        injectMembersBindings.add(mSwrveManager);
        injectMembersBindings.add(mVolleyRequestQueue);
        injectMembersBindings.add(mFeedContentCache);
        injectMembersBindings.add(mEasyTracker);
        injectMembersBindings.add(mLikeUrls);
    }

    @Override
    public void injectMembers(LikeManager object) {
        // Fields are assigned directly, which works only because LikeManager's fields are
        // package-private in this same package; a private field would not compile here.
        object.mBus = mBus.get();
        object.mSwrveManager = mSwrveManager.get();
        object.mVolleyRequestQueue = mVolleyRequestQueue.get();
        object.mFeedContentCache = mFeedContentCache.get();
        object.mEasyTracker = mEasyTracker.get();
        object.mLikeUrls = mLikeUrls.get();
    }
}
