package com.beldetro.android.caa.utils;

import android.view.View;
import android.widget.AdapterView;

/**
 * Passes on only selections that change the position: a Spinner reports a selection when it is
 * laid out or when the code sets it, which are not the user's choice. Set the position the code
 * selects with {@link #setLastPosition(int)} so that its callback is swallowed.
 */
public class OnItemSelectedListenerWrapper implements AdapterView.OnItemSelectedListener {

    private final AdapterView.OnItemSelectedListener mListener;
    private int mLastPosition = AdapterView.INVALID_POSITION;

    public OnItemSelectedListenerWrapper(AdapterView.OnItemSelectedListener listener) {
        mListener = listener;
    }

    public void setLastPosition(int position) {
        mLastPosition = position;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position != mLastPosition) {
            mLastPosition = position;
            mListener.onItemSelected(parent, view, position, id);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        mLastPosition = AdapterView.INVALID_POSITION;
        mListener.onNothingSelected(parent);
    }
}
