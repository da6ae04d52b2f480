/*
 * Module with a title and an expandable description. A setDescription call made before inflation
 * is queued, then replayed once inflateAndAttach has found both views.
 */
package com.beldetro.android.caa.ui.shared.masterdetail.modules;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.ui.shared.AnimationUtils;
import com.beldetro.android.caa.ui.shared.ExpandableTextViewMultilineEllipse;
import com.beldetro.android.caa.ui.shared.ViewUtils;

public class DescriptionModule extends MasterDetailModule {
	
	private ExpandableTextViewMultilineEllipse mDescriptionView;
	private TextView mTitleView;
	/**
	 * Marks a queued call separately from the values, since a null title and description are
	 * queued too.
	 */
	private boolean mTmpValuesStored;
	private String mTmpTitle;
	private String mTmpDescription;
	
	public DescriptionModule(Context context) {
		super(context);
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.master_module_description;
	}

	@Override
	public View inflateAndAttach(ViewGroup root) {
		View view = super.inflateAndAttach(root);
		mTitleView = (TextView) view.findViewById(R.id.master_module_title);
		mDescriptionView = (ExpandableTextViewMultilineEllipse) view.findViewById(R.id.master_module_description);
		// The temporary values are cleared after the replay, so a later inflation does not apply
		// them again.
		if(mTmpValuesStored){
			setDescription(mTmpTitle, mTmpDescription);
			mTmpValuesStored = false;
			mTmpTitle = null;
			mTmpDescription = null;
		}
		return view;
	}
	
	public void setDescription(String title, String description) {
		// Readiness is judged by the description view alone.
		if(mDescriptionView==null) {
			mTmpValuesStored = true;
			mTmpTitle = title;
			mTmpDescription = description;
			return;
		}
		ViewUtils.setTextIfPresent(mTitleView, title);
		
		// A null or empty description hides the view; a non-empty one is set and faded in.
		if(TextUtils.isEmpty(description)){
			mDescriptionView.setVisibility(View.GONE);
		} else{
			mDescriptionView.setText(description);
			AnimationUtils.animateFadeIn(mDescriptionView);
		}
	}

}
