/*
 * Base for master-pane modules. A subclass supplies a layout id, inflateAndAttach inflates that
 * layout against the given parent and appends it, and an optional divider view is held for the
 * container to place after the module.
 */
package com.beldetro.android.caa.ui.shared.masterdetail.modules;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class MasterDetailModule {
	protected final Context mContext;
	protected View mInflatedViewRoot;
	private View mDivider;
	
	public MasterDetailModule(Context context) {
		mContext = context;
	}
	
	protected abstract int getLayoutResId();
	public View inflateAndAttach(ViewGroup root) {
		// Inflating with attachToRoot false still uses root to build the layout params; addView
		// then appends the view at the end.
		mInflatedViewRoot = LayoutInflater.from(mContext).inflate(getLayoutResId(), root, false);
		root.addView(mInflatedViewRoot);
		return mInflatedViewRoot;
	}
	
	public final void setDivider(View divider){
	    mDivider = divider;
	}
	
	public final View getDivider(){
	    return mDivider;
	}
	
	
}
