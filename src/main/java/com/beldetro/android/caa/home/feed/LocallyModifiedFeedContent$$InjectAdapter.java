/*
 * Binds LocallyModifiedFeedContent for injection; get creates instances through its no-argument
 * constructor, with no members injected.
 */
package com.beldetro.android.caa.home.feed;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class LocallyModifiedFeedContent$$InjectAdapter extends Binding<LocallyModifiedFeedContent> implements Provider<LocallyModifiedFeedContent> {

    public LocallyModifiedFeedContent$$InjectAdapter() {
        // Passes the provider key, members key, singleton flag (true), and the class the binding
        // belongs to.
        super("com.beldetro.android.caa.home.feed.LocallyModifiedFeedContent", "members/com.beldetro.android.caa.home.feed.LocallyModifiedFeedContent", true, LocallyModifiedFeedContent.class);
    }

    @Override
    public LocallyModifiedFeedContent get() {
        LocallyModifiedFeedContent result = new LocallyModifiedFeedContent();
        return result;
    }
}
