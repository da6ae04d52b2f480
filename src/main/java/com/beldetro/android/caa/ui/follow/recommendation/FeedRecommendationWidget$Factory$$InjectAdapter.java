/*
 * Dagger binding that fills the four @Inject fields of FeedRecommendationWidget.Factory. attach
 * runs first and resolves one binding per field by its fully qualified type key. getDependencies
 * then reports those bindings as members-injection dependencies. injectMembers copies each
 * binding's value into the matching field, which it can do because those fields are
 * package-private in the same package.
 */
package com.beldetro.android.caa.ui.follow.recommendation;

import com.squareup.otto.Bus;
import com.beldetro.android.caa.follow.FollowManager;
import com.beldetro.android.caa.home.feed.FeedApi;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import tracking.easytracker.beldetro.EasyTracker;

/**
 * A {@code dagger.internal.Binding} that injects the {@code @Inject} annotated fields of
 * {@link FeedRecommendationWidget.Factory}.
 */
public final class FeedRecommendationWidget$Factory$$InjectAdapter extends Binding<FeedRecommendationWidget.Factory>
        implements MembersInjector<FeedRecommendationWidget.Factory> {

	/**
	 * Each of these fields stays null until attach has run.
	 */
	private Binding<FeedApi> mFeedApi;
	private Binding<FollowManager> mFollowManager;
	private Binding<Bus> mBus;
	private Binding<EasyTracker> mEasyTracker;

	/** Creates a new instance of this injection adapter. */
	public FeedRecommendationWidget$Factory$$InjectAdapter() {
		// The key starts with "members/", so this binding is found by members injection only. The
		// provide key is null because the Factory is built by its own constructor, not by Dagger.
		super(null, "members/com.beldetro.android.caa.ui.follow.recommendation.FeedRecommendationWidget$Factory", false, FeedRecommendationWidget.Factory.class);
	}

	/** Runs before any calls to {@link #get()} or {@link #getDependencies(Set, Set)}. */
	@Override
	public void attach(Linker linker) {
		// The Factory class is passed as the requester of each binding, so resolution problems are
		// reported against it.
		mFeedApi = (Binding<FeedApi>) linker.requestBinding("com.beldetro.android.caa.home.feed.FeedApi", FeedRecommendationWidget.Factory.class, getClass().getClassLoader());
		mFollowManager = (Binding<FollowManager>) linker.requestBinding("com.beldetro.android.caa.follow.FollowManager", FeedRecommendationWidget.Factory.class, getClass().getClassLoader());
		mBus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", FeedRecommendationWidget.Factory.class, getClass().getClassLoader());
		mEasyTracker = (Binding<EasyTracker>) linker.requestBinding("tracking.easytracker.beldetro.EasyTracker", FeedRecommendationWidget.Factory.class, getClass().getClassLoader());
	}

	/** Adds the bindings of the injected fields to the members-injection dependencies. */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// Only the members-injection set is filled, because this adapter supplies no instances
		// through get bindings.
		injectMembersBindings.add(mFeedApi);
		injectMembersBindings.add(mFollowManager);
		injectMembersBindings.add(mBus);
		injectMembersBindings.add(mEasyTracker);
	}

	@Override
	public void injectMembers(FeedRecommendationWidget.Factory object) {
		// Each field gets whatever its binding's get() returns at injection time. Factory's
		// constructor triggers this call through BeldetroApplication.inject(this).
		object.mFeedApi = mFeedApi.get();
		object.mFollowManager = mFollowManager.get();
		object.mBus = mBus.get();
		object.mEasyTracker = mEasyTracker.get();
	}

}
