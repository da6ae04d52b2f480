/*
 * A layout inflater that installs a ZeeLayoutInflaterFactory, holding an attribute id, as its
 * factory when constructed. It passes the same id on when cloned for a new context.
 */
package com.beldetro.android.caa.ui.shared.typeface;

import android.content.Context;
import android.view.LayoutInflater;

public class ZeeLayoutInflater extends LayoutInflater {
    private final int mAttributeId;

    protected ZeeLayoutInflater(Context context, int attributeId) {
        super(context);
        mAttributeId = attributeId;
        setupLayoutFactory();
    }

    protected ZeeLayoutInflater(LayoutInflater original, Context newContext, int attributeId) {
        super(original, newContext);
        mAttributeId = attributeId;
        setupLayoutFactory();
    }

    private void setupLayoutFactory() {
        // A clone copies the original's factory, and this check stops that copy from being wrapped
        // in a second ZeeLayoutInflaterFactory.
        if (!(getFactory() instanceof ZeeLayoutInflaterFactory)) {
            setFactory(new ZeeLayoutInflaterFactory(getFactory(), mAttributeId));
        }
    }

    @Override
    public LayoutInflater cloneInContext(Context newContext) {
        return new ZeeLayoutInflater(this, newContext, mAttributeId);
    }
}
