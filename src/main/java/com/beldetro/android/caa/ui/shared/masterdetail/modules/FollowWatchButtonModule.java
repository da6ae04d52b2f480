/*
 * Follow module that adds watch buttons driven by a WatchingButtonsController. The controller is
 * created only when the module's context is a ZeeActivityBase, and it is built over the parent
 * view given to inflateAndAttach. So updateProgramme has an effect only after inflation and once
 * the public mProgramme field is set. The layout itself is inflated by the parent's
 * inflateAndAttach, which also replays any follow setup stored before inflation.
 */
package com.beldetro.android.caa.ui.shared.masterdetail.modules;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.bookings.BookableProgrammeWithMasterBrandId;
import com.beldetro.android.caa.ui.follow.ZFollowButton;
import com.beldetro.android.caa.ui.programme.show.WatchingButtonsController;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;

import tracking.easytracker.beldetro.GaLocation;

public class FollowWatchButtonModule extends FollowButtonModule {
	private WatchingButtonsController mWatchingButtonsController;
    private ZeeActivityBase mActivity;
    public BookableProgrammeWithMasterBrandId mProgramme;
    private ZFollowButton mFollowButton;
    private ViewGroup mParentView;
    private String mTmpFeedId;
    private String mTmpBrandId;
    private GaLocation mTmpGaLocation;

	public FollowWatchButtonModule(Context context) {
		super(context);
        // With any other context, mActivity stays null and the watch buttons are never set up.
        if (context instanceof ZeeActivityBase) {
            mActivity = (ZeeActivityBase)context;
        }
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.master_module_follow_watch;
	}

	@Override
	public View inflateAndAttach(ViewGroup root) {
		// Kept for setSeparatorVisible, which looks up the separator under this parent.
		mParentView = root;
		View view = super.inflateAndAttach(root);
		mFollowButton = (ZFollowButton) root.findViewById(R.id.follow_button);
        if (mActivity != null) {
            addWatchButtonController(root);
            // Refreshes the buttons before updateProgramme, which does nothing while mProgramme is
            // null.
            mWatchingButtonsController.refreshWatchingButton(mActivity);
            updateProgramme();
        }
        if(!TextUtils.isEmpty(mTmpFeedId)){
            setupFollowButton(mTmpFeedId, mTmpBrandId, mTmpGaLocation);
            mTmpFeedId = null;
            mTmpBrandId = null;
        }
		return view;
	}

	private void addWatchButtonController(ViewGroup root) {
		// Created only once; later inflations reuse the controller bound to the first root.
		if (mWatchingButtonsController == null) {
			mWatchingButtonsController = new WatchingButtonsController(root, 
					R.id.programme_button_past_watched,
					R.id.programme_button_present_watching, 
					R.id.programme_button_future_remind);
		}
	}
	
	public void updateProgramme() {
		if (mWatchingButtonsController != null && mProgramme!= null) {
            // The separator is shown only when both the controller and a programme exist.
            setSeparatorVisible();
            mWatchingButtonsController.onProgrammeUpdated(mActivity, mProgramme, true);
        }
	}

    private void setSeparatorVisible() {
        mParentView.findViewById(R.id.follow_watch_btns_separator).setVisibility(View.VISIBLE);
    }

}
