/*
 * Follow module with a game button that opens a URL in a modal web view and records a game click
 * event. Before inflation, setupGameButton stores the id, URL and auto-launch flag.
 * inflateAndAttach then finds the button, stops it from toggling itself and replays the stored
 * setup. Once the button is set up, an auto-launch request clicks it in code, which records the
 * event and opens the web view at once.
 */
package com.beldetro.android.caa.ui.shared.masterdetail.modules;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.openbox.Openbox;
import com.beldetro.android.caa.ui.openbox.WebViewActivity;
import com.beldetro.android.caa.ui.openbox.WebViewModalActivity;
import com.beldetro.android.caa.widget.ZCheckableButton;

import tracking.easytracker.beldetro.EasyTracker;
import tracking.easytracker.beldetro.GaLocation;
import tracking.easytracker.beldetro.GaType;
import tracking.easytracker.beldetro.event.FeatureClickEvent;

public class GameModule extends FollowButtonModule {
	private String mTmpUrl;
	private String mTmpId;
	private ZCheckableButton mGameButton;
    private boolean mShouldAutoLaunchGame;

	public GameModule(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.master_module_game;
	}

	@Override
	public View inflateAndAttach(ViewGroup root) {
		View view = super.inflateAndAttach(root);
		mGameButton = (ZCheckableButton) view.findViewById(R.id.game_button);
		// When clicked a checkable button it changes its state itself. We don't want this here
		mGameButton.setIsUserClickPerformingToggleAction(false);
		// Replay depends on the URL. The auto-launch flag is not reset, but it is only read
		// together with a stored URL.
		if(!TextUtils.isEmpty(mTmpUrl)){
			setupGameButton(mTmpId, mTmpUrl, mShouldAutoLaunchGame);
			mTmpId = null;
			mTmpUrl = null;
		}
		return view;
	}
	
	public void setupGameButton(final String id, final String url, final boolean shouldAutoLaunchGame) {
		if(mGameButton==null){
			mTmpId = id;
			mTmpUrl = url;
			mShouldAutoLaunchGame = shouldAutoLaunchGame;
		} else{
			// id and url are captured by the listener, so each setup call replaces the listener
			// with one bound to its own values.
			mGameButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    trackFeatureClick(id);
					// The auto-launch flag is also passed to setShouldUpFinishActivity.
					new WebViewActivity.IntentBuilder(v.getContext(), url)
			        		.setClass(WebViewModalActivity.class)
			        		.setOpenboxType(Openbox.OpenboxType.MANAGED)
			        		.setShouldUpFinishActivity(shouldAutoLaunchGame)
			        		.startActivity();
				}
			});
			if (shouldAutoLaunchGame) {
				// performClick runs the listener just set, so the tracking event fires for
				// automatic launches as well.
				mGameButton.performClick();
			}
			
		}
	}
	
    private void trackFeatureClick(String id) {
        // The event location is always FEED, whatever location was given for the follow button.
        FeatureClickEvent e = new FeatureClickEvent(GaType.GAME_CLICK, GaLocation.FEED);
        BeldetroApplication.get(EasyTracker.class).trackEvent(e.setId(id));
    }

}
