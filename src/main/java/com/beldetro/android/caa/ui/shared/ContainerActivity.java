/*
 * Hosts a single fragment, whose class each subclass supplies, inside the container layout.
 * onCreate copies the launching intent's extras into the fragment's arguments and obtains the
 * fragment through FragmentUtils using the class name. It then places that fragment in
 * R.id.container, again tagged with the class name. onStart calls trackPageView, which does
 * nothing unless a subclass overrides it.
 */
package com.beldetro.android.caa.ui.shared;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.beldetro.android.caa.R;

import misc.FragmentUtils;

public abstract class ContainerActivity<T extends Fragment> extends ZeeActivityBase {
    protected Fragment mFragment;

    protected boolean propagateActivityBundleToFragment() {
        return false;
    }

    protected abstract Class<T> getFragmentClass();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_activity);

        Class<T> clz = getFragmentClass();
        String fragmentClass = clz.getName();

        Bundle args = null;
        Bundle myArgs = getIntent().getExtras();
        if (myArgs != null) {
            // A fresh Bundle gives the fragment its own arguments object, separate from the
            // intent's extras; args stays null when the intent carries no extras.
            args = new Bundle(myArgs);
        }

        FragmentManager fm = getSupportFragmentManager();

        mFragment = FragmentUtils.maybeInstantiateFragment(this, fm, fragmentClass, args);

        FragmentUtils.replaceFragment(fm, R.id.container, mFragment, fragmentClass);
    }

    @Override
    protected void onStart() {
        super.onStart();
        trackPageView();
    }

    /**
     * The cast is unchecked because of erasure, so a mismatched mFragment fails with a
     * ClassCastException where the caller uses the result.
     */
    @SuppressWarnings("unchecked")
    protected T getFragment() {
        return (T) mFragment;
    }

    protected void trackPageView() {

    }
}
