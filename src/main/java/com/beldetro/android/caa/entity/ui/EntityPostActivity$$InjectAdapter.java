/*
 * Supplies Dagger with a binding that creates EntityPostActivity objects and injects their fields.
 * attach must run first, because it resolves the FeedUrls binding and the PostActivity members
 * binding that get and injectMembers read. get builds the activity through its no-argument
 * constructor and calls injectMembers. injectMembers sets mFeedUrls and then hands the object to
 * the parent binding for the inherited fields.
 */
package com.beldetro.android.caa.entity.ui;

import com.beldetro.android.caa.home.feed.FeedUrls;
import com.beldetro.android.caa.ui.posts.PostActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class EntityPostActivity$$InjectAdapter extends Binding<EntityPostActivity> implements Provider<EntityPostActivity>, MembersInjector<EntityPostActivity> {
    private Binding<FeedUrls> mFeedUrls;
    private Binding<PostActivity> supertype;

    public EntityPostActivity$$InjectAdapter() {
        super("com.beldetro.android.caa.entity.ui.EntityPostActivity", "members/com.beldetro.android.caa.entity.ui.EntityPostActivity", false, EntityPostActivity.class);
    }

    @Override
    public void attach(Linker linker) {
        mFeedUrls = (Binding<FeedUrls>) linker.requestBinding("com.beldetro.android.caa.home.feed.FeedUrls", EntityPostActivity.class, getClass().getClassLoader());
        // The parent's key uses the members/ prefix because only PostActivity's fields are
        // injected here; no PostActivity is built.
        supertype = (Binding<PostActivity>) linker.requestBinding("members/com.beldetro.android.caa.ui.posts.PostActivity", EntityPostActivity.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(mFeedUrls);
        injectMembersBindings.add(supertype);
    }

    @Override
    public EntityPostActivity get() {
        EntityPostActivity result = new EntityPostActivity();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(EntityPostActivity object) {
        object.mFeedUrls = mFeedUrls.get();
        supertype.injectMembers(object);
    }

}
