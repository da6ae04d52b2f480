/*
 * Module with a follow button whose setup waits until the button exists. Before inflation,
 * setupFollowButton only stores the feed id, brand id and tracking location. Once inflateAndAttach
 * has found the button, the stored values are replayed. The button is then handed to the
 * application's FollowManager together with a tracking event built from the location.
 */
package com.beldetro.android.caa.ui.shared.masterdetail.modules;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.follow.FollowManager;
import com.beldetro.android.caa.ui.follow.ZFollowButton;
import com.beldetro.android.caa.ui.shared.AnimationUtils;

import tracking.easytracker.beldetro.FollowTracker;
import tracking.easytracker.beldetro.GaLocation;
import tracking.easytracker.beldetro.event.GaFollowEvent;

public class FollowButtonModule extends MasterDetailModule {
	private String mTmpFeedId;
	private String mTmpBrandId;
	private GaLocation mTmpGaLocation;
	private ZFollowButton mFollowButton;

	public FollowButtonModule(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.master_module_follow;
	}

	@Override
	public View inflateAndAttach(ViewGroup root) {
		View view = super.inflateAndAttach(root);
		// Looked up from root rather than from the inflated view, so it finds the first
		// follow_button anywhere under root.
		mFollowButton = (ZFollowButton) root.findViewById(R.id.follow_button);
		// Replay depends on the feed id alone, so a stored call with an empty feed id is not
		// replayed and its fade-out never happens.
		if(!TextUtils.isEmpty(mTmpFeedId)){
			setupFollowButton(mTmpFeedId, mTmpBrandId, mTmpGaLocation);
			mTmpFeedId = null;
			mTmpBrandId = null;
		}
		return view;
	}
	
	public void setupFollowButton(String feedId, String brandId, GaLocation gaLocation) {
		if(mFollowButton==null){
			mTmpFeedId = feedId;
			mTmpBrandId = brandId;
			mTmpGaLocation = gaLocation;
		} else{
			// An empty feed id fades the button out instead of setting it up.
			if (TextUtils.isEmpty(feedId)) {
				AnimationUtils.animateFadeOut(mFollowButton);
			} else {
                GaFollowEvent gaData = FollowTracker.createFollowTemplate(gaLocation);
				BeldetroApplication.get(FollowManager.class).setupFollowButton(mFollowButton, feedId, brandId, gaData);
			}
		}
	}

}
