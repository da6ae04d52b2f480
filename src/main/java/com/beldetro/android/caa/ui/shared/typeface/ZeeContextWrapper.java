/*
 * Wraps a context so that layout inflater lookups return a ZeeLayoutInflater built from the base
 * context's inflater and carrying the given attribute id. All other system services pass through
 * to the base context.
 */
package com.beldetro.android.caa.ui.shared.typeface;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;

public class ZeeContextWrapper extends ContextWrapper {

    private final int mAttributeId;
    private LayoutInflater mInflater;

    public ZeeContextWrapper(Context base, int attributeId) {
        super(base);
        mAttributeId = attributeId;
    }

    @Override
    public Object getSystemService(String name) {
        if (LAYOUT_INFLATER_SERVICE.equals(name)) {
            // Created on first request and then reused, so every inflation through this wrapper
            // shares one inflater.
            if (mInflater == null) {
                mInflater = new ZeeLayoutInflater(LayoutInflater.from(getBaseContext()), this, mAttributeId);
            }
            return mInflater;
        }
        return super.getSystemService(name);
    }
}
