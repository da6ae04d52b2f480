/*
 * Full-schedule guide screen: hosts an EpgListView backed by an EpgScheduleAdapter and publishes
 * that adapter as EpgChannelSort.currentAdapter, so sort and filter changes refresh the list.
 * onAttach starts a 30-second tick that advances the shared EpgTargetTime. onStart binds to Epg
 * data and target-time changes, and onResume subscribes to the event bus; onStop, onPause and
 * onDetach undo each step. Data, booking and error-tap events all end in adapter.update. An empty
 * result shows a no-results message unless the no-connection banner is up.
 */
package com.beldetro.android.caa.home.epg;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.buzz.BuzzManager;
import com.beldetro.android.caa.config.ServerTime;
import com.beldetro.android.caa.events.bookings.BookingsChangeEvent;
import com.beldetro.android.caa.home.guide.GuideFragment;
import com.beldetro.android.caa.remotecontrol.RemoteControlManager;
import com.beldetro.android.caa.setup.SetupActivityLauncher;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.user.UserStatusChangedEvent;
import com.beldetro.android.caa.zstats.ZStatsManager;

import data.DataSource;

import epg.Epg;

import java.lang.reflect.Field;

public class EpgFragment extends GuideFragment implements DataSource.DataListener, EpgTargetTime.TargetTimeChangedListener
{
	/**
	 * Milliseconds to wait after selection before opening provider setup.
	 */
	private static final int EPG_SETUP_DELAY = 3000;
	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms, so the setup prompt is offered at most once a day.
	 */
	private static final int EPG_SETUP_FREQUENCY = 24 * 60 * 60 * 1000;

	EpgScheduleAdapter adapter;
	EpgListView listView;
	boolean firstLoadCompleted;
	TextView errorText;
	View errorView;
	TextView noConnectionView;

	private Epg epg;
	private RemoteControlManager remoteControlManager;
	private Handler handler;
	private boolean noConnectionAvailable;
	private EpgTimeIndicator mTimeIndicator;
	private ActionBar.OnMenuVisibilityListener mMenuVisibilityListener;
	EpgTimeSlider timeSlider;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		epg = BeldetroApplication.get(Epg.class);
		remoteControlManager = BeldetroApplication.get(RemoteControlManager.class);
		handler = new Handler();
		// The handler created here must exist before onStart posts to it; the tick reposts itself
		// every 30 seconds.
		handler.postDelayed(tickRunnable, 30 * 1000);
		mAppPreferences.bind(this);
    }

	@Override
	public void onDetach() {
		super.onDetach();
		// Drops the tick and any pending animate-in runnables, so none of them run against the
		// handler that is nulled next.
		handler.removeCallbacksAndMessages(null);
		handler = null;
		mAppPreferences.unbind(this);

		// Clears Fragment's private mChildFragmentManager by reflection; a missing field or denied
		// access is rethrown unchecked.
		try {
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.epg, null);

		mTimeIndicator = (EpgTimeIndicator) view.findViewById(R.id.epg_time_indicator);

		timeSlider = (EpgTimeSlider) view.findViewById(R.id.epg_timeslider);
		timeSlider.setTimeIndicator(mTimeIndicator);
		// Lets the slider bar call back into this fragment.
		timeSlider.timeSliderBar.fragment = this;

		// While the action bar menu is open, the time indicator is hidden and locked. The listener
		// is kept in a field so onDestroyView removes this same instance.
		mActionBar.addOnMenuVisibilityListener(mMenuVisibilityListener = new ActionBar.OnMenuVisibilityListener() {
			@Override
			public void onMenuVisibilityChanged(boolean isVisible) {
				if (isVisible) mTimeIndicator.hideAndLock();
				else mTimeIndicator.releaseLock();
			}
		});

		listView = (EpgListView) view.findViewById(R.id.epg_list);
		listView.setVerticalFadingEdgeEnabled(false);
		BuzzManager buzzManager = BeldetroApplication.get(BuzzManager.class);
		ZStatsManager zStatsManager = BeldetroApplication.get(ZStatsManager.class);
		// The static reference lets EpgChannelSort.setSort, setFilter and the custom-order methods
		// refresh this list; updateSort runs before the adapter is attached.
		adapter = EpgChannelSort.currentAdapter = new EpgScheduleAdapter(this, epg, buzzManager, remoteControlManager, zStatsManager);
		adapter.updateSort();
		listView.setAdapter(adapter);
		errorView = view.findViewById(R.id.epg_error);
		noConnectionView = (TextView) view.findViewById(R.id.epg_no_connection);
		noConnectionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideNoConnectionView();
			}
		});
		errorView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				adapter.update();
			}
		});
		errorText = (TextView)view.findViewById(R.id.epg_errortext);
		errorView.setVisibility(View.GONE);
		firstLoadCompleted = true;
		return view;
	}

	@Override
	public void onDestroyView() {
		mActionBar.removeOnMenuVisibilityListener(mMenuVisibilityListener);
		super.onDestroyView();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// firstLoadCompleted is set at the end of onCreateView, so the indicator is shown only
		// once the views exist.
		if (firstLoadCompleted) mTimeIndicator.setVisibility(View.VISIBLE);
		hideErrorView();
		epg.bindIndex(this);
		epg.bindLookup(this);
		// Refreshes at once rather than waiting for the first Epg notification.
		onDataChanged();

		if (mAppPreferences.shouldEpgAnimateIn()) {
			// Animate-in: the slider first jumps without animation to 50,000,000 ms (about 13.9
			// hours) before now. On the next loop pass it animates forward to now. The flag is
			// checked again inside the runnable in case it was cleared in between, and it is
			// cleared 150 ms after the animation starts.
			timeSlider.timeSliderBar.setTargetTime(ServerTime.getInstance().getNow() - 50000000L, false, false, false);
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (mAppPreferences.shouldEpgAnimateIn()) {
						timeSlider.timeSliderBar.setTargetTime(ServerTime.getInstance().getNow(), true, true, false);
						timeSlider.updateNowButton(true);
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								mAppPreferences.setShouldEpgAnimateIn(false);
							}
						}, 150);
					}
				}
			});
		}

        EpgTargetTime.addTargetTimeChangedListener(this);
	}

    @Override
    public void onResume() {
        super.onResume();

        // Replays the tab's selection state, which may have changed while the fragment was paused.
        if (mIsSelected) {
            onSelection();
        } else {
            onUnselection();
        }
		// Bus events such as user-status and booking changes arrive only between onResume and
		// onPause.
		mBus.register(this);
		adapter.update();
    }

	@Override
	public void onPause() {
		super.onPause();
		mBus.unregister(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		mTimeIndicator.setVisibility(View.GONE);
		epg.unbindIndex(this);
		epg.unbindLookup(this);

		EpgTargetTime.removeTargetTimeChangedListener(this);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);

		MenuItem filterItem = menu.findItem(R.id.guide_filter);
		if (filterItem != null) {
			int filterId = EpgChannelSort.genreFilter;
			// The filter icon shows as active whenever a genre filter other than 0 is set.
			filterItem.setIcon(filterId != 0 ? R.drawable.ic_filter_01_active : R.drawable.ic_filter_01);
		}
	}

	private void hideErrorView()
	{
		if (errorView != null)
			errorView.setVisibility(View.GONE);
	}

	@Override
	protected void showFilterPopup()
	{
		EpgGenreFilterPopup sortAndFilterPopup = new EpgGenreFilterPopup(this, epg);
		sortAndFilterPopup.show();
	}

	private void showNoResults()
	{
		if (errorText != null) {
			errorText.setText(getResources().getText(R.string.epg_noresults));
			errorText.setCompoundDrawables(null, null, null, null);
			showErrorView();
		}
	}

	private void showErrorView() {
		// While the no-connection banner is up, the error view is kept hidden, so the two never
		// show together.
		if (errorView != null && !noConnectionAvailable) {
			errorView.setVisibility(View.VISIBLE);
		}
	}

	@Subscribe
	public void onUserStatusChangedEvent(UserStatusChangedEvent userStatusChangedEvent) {
		CurrentUserManager.UserStatus newStatus = userStatusChangedEvent.getUserStatus();

		// Only OFFLINE and CONNECTED_OFFLINE show the banner; every other status hides it.
		if (newStatus == CurrentUserManager.UserStatus.CONNECTED) {
			hideNoConnectionView();
		} else if (newStatus == CurrentUserManager.UserStatus.OFFLINE
				|| newStatus == CurrentUserManager.UserStatus.CONNECTED_OFFLINE) {
			showNoConnectionView();
		} else {
			hideNoConnectionView();
		}
	}

	@Subscribe
	public void onEvent(BookingsChangeEvent e) {
		if (adapter != null) adapter.update();
	}

	private void hideNoConnectionView() {
		noConnectionAvailable = false;

		if (noConnectionView != null) {
			noConnectionView.setVisibility(View.GONE);
		}
	}


	private void showNoConnectionView() {
		noConnectionAvailable = true;

		if (noConnectionView != null) {
			noConnectionView.setVisibility(View.VISIBLE);
		}

		hideErrorView();
	}

	/* Index change notification - if the adapter is empty then show no results message */
	@Override
	public boolean onDataChanged()
	{
		// adapter is null until onCreateView runs. The method returns true in every case.
		if (adapter != null) {
			adapter.update();
			if (adapter.getCount() == 0)
				showNoResults();
			else
				hideErrorView();
		}
		return true;
	}

	void onTimeSliderDoubleTapped() {
		listView.smoothScrollToPosition(0);
	}

	private Runnable tickRunnable = new Runnable()
	{
		@Override
		public void run() {
			// Removing first ensures at most one tick is pending when it reposts.
			handler.removeCallbacks(tickRunnable);
			EpgTargetTime.adjustTargetTime();
			handler.postDelayed(tickRunnable, 30 * 1000);
		}
	};

    @Override
    public void onSelection() {
        super.onSelection();

		checkSetupPrompt();

        if (listView != null) {
            if (!mIsUsingSlideDrawer) {
                listView.delayScrolling();
            } else {
                listView.setScrollable(true);
            }
        }
        trackPageView();
    }

    @Override
    public void onUnselection() {
        super.onUnselection();
		// Leaving the tab within the 3-second delay cancels the pending setup launch.
		BeldetroApplication.handler.removeCallbacks(mLaunchSetupRunnable);
    }

	private final Runnable mLaunchSetupRunnable = new Runnable() {

		@Override
		public void run() {
			// Stamping the time before launching makes isEpgSetupDue false for the next 24 hours.
			mAppPreferences.updateSetupEpgPopupLastShown();
			SetupActivityLauncher.startSetupTVGuide(mActivity);
		}
	};

	private void checkSetupPrompt() {
		if (!mAppPreferences.isProviderSetupFinished() && isEpgSetupDue()) {
			// Posted on the application's shared handler, so onUnselection must remove it from
			// there. If it was last shown at time T, setup is due again from T + 86,400,000 ms.
			BeldetroApplication.handler.postDelayed(mLaunchSetupRunnable, EPG_SETUP_DELAY);
		}
	}

	private boolean isEpgSetupDue() {
		return ServerTime.getInstance().getNow() >= mAppPreferences.getSetupEpgPopupLastShown() + EPG_SETUP_FREQUENCY;
	}

	private void trackPageView() {
		String pageView = "/guide/full";
		mEasyTracker.trackPageView(pageView);
	}

    @Override
    public boolean requiresBigScroll(long newTargetTime) {
        return false;
    }

    @Override
    public void onTargetTimeChanged(long newTargetTime, boolean isBigScroll, boolean isScrollByUser) {
        // A user scroll of the time clears any genre filter. setFilter(0) saves the change,
        // refreshes the adapter and shows a toast. The menu is then invalidated so
        // onPrepareOptionsMenu shows the inactive icon. Programmatic time changes leave the filter
        // in place.
        if (EpgChannelSort.genreFilter != 0 && isScrollByUser) {
	        EpgChannelSort.setFilter(0);
	        mActivity.supportInvalidateOptionsMenu();
        }
    }
}
