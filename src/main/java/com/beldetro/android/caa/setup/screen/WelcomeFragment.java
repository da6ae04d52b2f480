/*
 * Setup welcome screen that cycles three pages of background image and subtitle, and sends the
 * user into either the new-user genre flow or the login flow. A runnable posted on mHandler
 * advances mCurrentPage, wrapping from the last page back to 0, and calls updatePage. updatePage
 * swaps the TextSwitcher subtitle and the background, either with a cross-fade transition or
 * directly. onResume restarts the cycle at page 0 and onPause removes the pending runnable;
 * mIsFirstLaunch decides whether the first page shown on resume is animated. Loading genres from
 * the server starts in onCreate.
 */
package com.beldetro.android.caa.setup.screen;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.home.feed.GenresController;
import com.beldetro.android.caa.setup.SetupActivity;
import com.beldetro.android.caa.setup.SetupWorkflow;
import com.beldetro.android.caa.setup.view.SigninButtonsPanelViewController;
import com.beldetro.android.caa.ui.settings.DebugSettingsActivity;
import com.beldetro.android.caa.ui.shared.TypefaceUtil;
import com.beldetro.android.caa.ui.shared.ViewUtils;

import javax.inject.Inject;

public class WelcomeFragment extends BaseSetupFragment
		implements SigninButtonsPanelViewController.SignupButtonsPanelViewListener {

	/**
	 * Delay in milliseconds between page changes. Pages index both mBackgrounds and the
	 * setup_welcome_subtitles array, so neither may be shorter than TOTAL_PAGES.
	 */
	private static final int PAGE_TIME = 3000;
	private static final int TOTAL_PAGES = 3;

	@Inject GenresController mGenresController;

	private int mCurrentPage = 0;
	private final int[] mBackgrounds = new int[] { R.drawable.setup_welcome_bg1, R.drawable.setup_welcome_bg2,
			R.drawable.setup_welcome_bg3 };
	private TextSwitcher mSubtitleSwitcher;
	private String[] mSubtitles;
	private boolean mIsLandscape;
	private boolean mIsFirstLaunch;
	private View mMainView;

	private final Handler mHandler = new Handler();

	private final Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			int nextPage = 0;

			// Gives the order 0, 1, 2, 0, and so on: from page 2, the last, nextPage stays 0.
			if (!isLastPage(mCurrentPage)) {
				nextPage = mCurrentPage + 1;
			}

			updatePage(nextPage, true);
			// Assigned only after updatePage, because updatePage reads mCurrentPage as the
			// outgoing page when it builds the transition's first layer.
			mCurrentPage = nextPage;

			// The runnable reposts itself, so the cycle runs until onPause removes it.
			mHandler.postDelayed(this, PAGE_TIME);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection has to come before the next line, which uses the injected mGenresController.
		BeldetroApplication.inject(this);
		mGenresController.loadGenresFromServer();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mMainView = inflater.inflate(R.layout.setup_welcome, container, false);
		mMainView.findViewById(R.id.lets_go_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mSetupTracker.chooseNewUserRoute();
				mSetupNavigationListener.addToHistory(false);
				mSetupNavigationListener.next(SetupWorkflow.State.FOLLOW_GENRES, false);

			}
		});

		mMainView.findViewById(R.id.log_in_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mSetupTracker.chooseLoginRoute();
				mSetupNavigationListener.addToHistory(false);
				mSetupNavigationListener.next(SetupWorkflow.State.LOGIN, false);
			}
		});

		mSubtitleSwitcher = (TextSwitcher) mMainView.findViewById(R.id.subtitle_switcher);
		mSubtitleSwitcher.setInAnimation(mActivity, android.R.anim.fade_in);
		mSubtitleSwitcher.setOutAnimation(mActivity, android.R.anim.fade_out);
		mSubtitleSwitcher.setFactory(new ViewSwitcher.ViewFactory() {

			@Override
			public View makeView() {
				TextView textView = new TextView(mActivity);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						getResources().getDimensionPixelSize(R.dimen.welcome_screen_subtitle_welcome));
				textView.setTextColor(getResources().getColor(R.color.setup_welcome_subtitle));
				TypefaceUtil.setRobotoRegular(textView);
				return textView;
			}
		});

		DebugSettingsActivity.registerDebugUI(getActivity(), mMainView);


		mSubtitles = getResources().getStringArray(R.array.setup_welcome_subtitles);
		// This boolean resource is used as the landscape flag. When it is set, updatePage draws
		// backgrounds on the activity's root view instead of this fragment's view.
		mIsLandscape = getResources().getBoolean(R.bool.setup_window_background_required);
		return mMainView;
	}

	@Override
	public void onResume() {
		// Set before super.onResume, so a value set during the superclass call is not overwritten
		// before resetPages reads it.
		mIsFirstLaunch = true;
		super.onResume();
		resetPages();
		setActionBarVisibility(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Without this, the self-reposting runnable would keep running while paused, and the next
		// resetPages would add a second copy, doubling the page rate.
		mHandler.removeCallbacks(mRunnable);
		mIsFirstLaunch = false;
	}

	@Override
	public void enableAllButtons(boolean enabled) {
	}

	@Override
	void trackPageView() {
		mSetupTracker.trackWelcomePageView();
	}

	@Override
	protected void onForwardResume() {
		super.onForwardResume();
		mIsFirstLaunch = true;
	}

	@Override
	protected void onBackResume() {
		super.onBackResume();
		mIsFirstLaunch = false;
	}

	private void resetPages() {
		mCurrentPage = 0;

		// Page 0 is shown without animation when mIsFirstLaunch is true. The first advance is
		// scheduled PAGE_TIME later.
		updatePage(mCurrentPage, !mIsFirstLaunch);
		mHandler.postDelayed(mRunnable, PAGE_TIME);
	}

	private boolean isLastPage(int currentPage) {
		return currentPage == TOTAL_PAGES - 1;
	}

	private void updatePage(int page, boolean animate) {
		updateSubtitleSwitcher(page, animate);
		View backgroundView;
		Drawable currentDrawable;

		if (mIsLandscape) {
			backgroundView = ((SetupActivity) mActivity).getRootView();
		} else {
			backgroundView = mMainView;
		}

		// In landscape the outgoing layer is whatever the root view currently shows. Otherwise it
		// is reloaded from mBackgrounds at mCurrentPage, which the runnable has not yet advanced.
		if (mIsLandscape) {
			currentDrawable = getRootBackground();
		} else {
			currentDrawable = getResources().getDrawable(mBackgrounds[mCurrentPage]);
		}

		Drawable nextDrawable = getResources().getDrawable(mBackgrounds[page]);

		// The animated path builds a two-layer transition from the current to the next drawable
		// through ViewUtils, keeping the view's padding. The other path sets the next drawable at
		// once.
		if (animate) {
			Drawable[] drawableLayers = { currentDrawable, nextDrawable };
			ViewUtils.setTransitionDrawableRetainingPadding(backgroundView, drawableLayers);
		} else {
			backgroundView.setBackgroundDrawable(nextDrawable);
		}

	}

	private void updateSubtitleSwitcher(int page, boolean animate) {
		String subtitle = mSubtitles[page];

		// setText plays the fade in and out set in onCreateView; setCurrentText replaces the text
		// without animation.
		if (animate) {
			mSubtitleSwitcher.setText(subtitle);
		} else {
			mSubtitleSwitcher.setCurrentText(subtitle);
		}
	}
}
