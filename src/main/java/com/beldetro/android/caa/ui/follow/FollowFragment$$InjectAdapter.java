/*
 * Dagger binding that builds FollowFragment instances and fills their injected fields. The object
 * graph calls attach first to look up bindings for FeedApi, GenresController, FollowManager and
 * the members of ZeeContractFragment, then getDependencies to learn that all four are needed for
 * member injection. get creates a fragment with the no-argument constructor and hands it to
 * injectMembers, which assigns the three fields from their bindings and then lets the supertype
 * binding inject the inherited members.
 */
package com.beldetro.android.caa.ui.follow;

import com.beldetro.android.caa.follow.FollowManager;
import com.beldetro.android.caa.home.feed.FeedApi;
import com.beldetro.android.caa.home.feed.GenresController;
import com.beldetro.android.caa.ui.shared.ZeeContractFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link FollowFragment}.
 * <pre>
 * public class com.beldetro.android.caa.ui.follow.FollowFragment extends ZeeContractFragment<FollowFragment.Contract> {
 * </pre>
 * 
 */
public final class FollowFragment$$InjectAdapter extends Binding<FollowFragment> implements Provider<FollowFragment>, MembersInjector<FollowFragment> {

    private Binding<FeedApi> mFeedApi;
    private Binding<GenresController> mGenresController;
    private Binding<FollowManager> mFollowManager;
    /**
     * Members-only binding for the superclass, keyed with the "members/" prefix, so injectMembers
     * can fill fields declared in ZeeContractFragment without constructing one.
     */
    private Binding<ZeeContractFragment> supertype;

    public FollowFragment$$InjectAdapter() {
        super("com.beldetro.android.caa.ui.follow.FollowFragment", "members/com.beldetro.android.caa.ui.follow.FollowFragment", false, com.beldetro.android.caa.ui.follow.FollowFragment.class);
    }

    /**
     * Used internally by ObjectGraphs to bind dependencies.
     */
    @Override
    public void attach(Linker linker) {
        mFeedApi = (Binding<FeedApi>) linker.requestBinding("com.beldetro.android.caa.home.feed.FeedApi", com.beldetro.android.caa.ui.follow.FollowFragment.class, getClass().getClassLoader());
        mGenresController = (Binding<GenresController>) linker.requestBinding("com.beldetro.android.caa.home.feed.GenresController", com.beldetro.android.caa.ui.follow.FollowFragment.class, getClass().getClassLoader());
        mFollowManager = (Binding<FollowManager>) linker.requestBinding("com.beldetro.android.caa.follow.FollowManager", com.beldetro.android.caa.ui.follow.FollowFragment.class, getClass().getClassLoader());
          supertype = (Binding<ZeeContractFragment>) linker.requestBinding("members/com.beldetro.android.caa.ui.shared.ZeeContractFragment", com.beldetro.android.caa.ui.follow.FollowFragment.class, getClass().getClassLoader(), false, true);
    }

    /**
     * Used internally by ObjectGraphs.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All four go into the member-injection set and none into getBindings, because the
        // fragment is built with a no-argument constructor and needs nothing at construction time.
        injectMembersBindings.add(mFeedApi);
        injectMembersBindings.add(mGenresController);
        injectMembersBindings.add(mFollowManager);
        injectMembersBindings.add(supertype);
    }

    @Override
    public FollowFragment get() {
        FollowFragment result = new FollowFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(FollowFragment object) {
        // Depends on attach having set the bindings; the fragment's own fields are filled first,
        // then the superclass members.
        object.mFeedApi = mFeedApi.get();
        object.mGenresController = mGenresController.get();
        object.mFollowManager = mFollowManager.get();
        supertype.injectMembers(object);
    }

}
