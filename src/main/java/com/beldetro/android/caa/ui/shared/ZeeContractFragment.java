package com.beldetro.android.caa.ui.shared;

import android.app.Activity;

import misc.FragmentUtils;

/**
 * A tiny helper class to ensure that the parent Activity or Fragment implements a particular contract.
 * Just add an interface with the contract you want to enforce, add the interface to the generics of this
 * class, and implement the interface in the parent Activity or Fragment.
 */
public abstract class ZeeContractFragment<T> extends ZeeFragmentBase {

    private T mContract;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Resolved on every attach. The throw makes a parent that lacks the contract fail here
        // instead of at first use.
        mContract = FragmentUtils.getParent(this, getContractClass());
        if (mContract == null) {
            throw new IllegalStateException("Parent Activity or Fragment does not implement " + getClass().getSimpleName() + "'s contract interface.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared so getContract() returns null outside the attached period.
        mContract = null;
    }

    protected abstract Class<T> getContractClass();

    public final T getContract() {
        return mContract;
    }
}
