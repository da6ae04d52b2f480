/*
 * Dagger binding that creates SearchUrls. attach asks the linker for the ServiceUrls binding.
 * getDependencies reports that binding so it gets linked. get then builds a new SearchUrls from
 * the resolved ServiceUrls on every call.
 */
package com.beldetro.android.caa.search;

import com.beldetro.android.caa.config.ServiceUrls;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {com.beldetro.android.caa.search.SearchUrls}
 */
public final class SearchUrls$$InjectAdapter extends Binding<SearchUrls> implements Provider<SearchUrls> {
	/**
	 * Stays null until attach has run, so get must not be called before linking.
	 */
	private Binding<ServiceUrls> serviceUrls;

	public  SearchUrls$$InjectAdapter() {
		super("com.beldetro.android.caa.search.SearchUrls", "members/com.beldetro.android.caa.search.SearchUrls", false, SearchUrls.class);
	}

	@Override
	public void attach(Linker linker) {
		// The class loader of this adapter is used to find the ServiceUrls binding, and SearchUrls
		// is named as the class that requires it.
		serviceUrls =
				(Binding<ServiceUrls>) linker.requestBinding("com.beldetro.android.caa.config.ServiceUrls",
				SearchUrls.class, getClass().getClassLoader());
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		getBindings.add(serviceUrls);
	}

	@Override
	public SearchUrls get() {
		// There is no caching, so each call returns a separate SearchUrls instance.
		SearchUrls result = new SearchUrls(serviceUrls.get());
		return result;
	}
}
