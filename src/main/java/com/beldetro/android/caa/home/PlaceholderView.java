/*
 * A flipper over a bordered white background that shows one of the placeholder children inflated
 * from listitem_placeholder, picked by State; it starts in LOADING unless a state is given.
 */
package com.beldetro.android.caa.home;

import android.content.Context;
import android.view.View;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.ui.shared.CustomViewFlipper;

public class PlaceholderView extends CustomViewFlipper {

    public PlaceholderView(final Context context) {
        this(context, State.LOADING);
    }

    public PlaceholderView(final Context context, final State state) {
        super(context);

        View.inflate(context, R.layout.listitem_placeholder, this);
        setBackgroundResource(R.drawable.bg_white_full_border);
        setState(state);
    }

    public PlaceholderView setState(final State state) {
        if (state != null) {
            // The ordinal is used as the child index, so the order of the State constants must
            // match the child order in the layout. A null state leaves the current child, and a
            // state already on screen is not set again.
            if (getDisplayedChild() != state.ordinal()) {
                setDisplayedChild(state.ordinal());
            }
        }
        return this;
    }


    public enum State {
        NO_NETWORK, LOADING, ERROR;
    }
}
