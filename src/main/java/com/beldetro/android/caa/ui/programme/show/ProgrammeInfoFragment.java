/*
 * Shows the detail page for one programme inside ProgrammeActivity, filling a channel header,
 * image, description, cast, links, downloads, schedule lists and similar shows from a single
 * EpgProgramme. A programme can arrive before or after the views exist, so the programme field and
 * the mViewsCreated flag are shared: onCreateView replays a stored programme, and
 * onProgrammeUpdated only touches views once they exist. The inflated layout is kept across view
 * recreation and re-detached from its old parent. Schedule and similar-show lists load through
 * background search tasks whose callbacks write into summary views, and onStop cancels them.
 * Recording, channel changes and following go through RemoteControlManager, SkyManager and
 * FollowManager.
 */
package com.beldetro.android.caa.ui.programme.show;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.ImageButton;
import android.widget.PopupMenu;

import com.squareup.otto.Subscribe;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.ServerTime;
import com.beldetro.android.caa.entity.json.EntitySummary;
import com.beldetro.android.caa.events.bookings.BookingsChangeEvent;
import com.beldetro.android.caa.events.follow.FollowablesChangedEvent;
import com.beldetro.android.caa.follow.FollowManager;
import com.beldetro.android.caa.remotecontrol.RemoteControlManager;
import com.beldetro.android.caa.remotecontrol.devices.RemoteControllableDevice;
import com.beldetro.android.caa.remotecontrol.discovery.AuthenticatedDiscoveryService;
import com.beldetro.android.caa.remotecontrol.discovery.BrandedDiscoveryService;
import com.beldetro.android.caa.setup.SetupActivityLauncher;
import com.beldetro.android.caa.sky.SkyManager;
import com.beldetro.android.caa.ui.follow.ZFollowButton;
import com.beldetro.android.caa.ui.programme.ProgrammeActivity;
import com.beldetro.android.caa.ui.programme.show.castandcrew.CastAndCrewSummaryView;
import com.beldetro.android.caa.ui.programme.show.downloads.DownloadsSummaryView;
import com.beldetro.android.caa.ui.programme.show.relatedlinks.RelatedLinksSummaryView;
import com.beldetro.android.caa.ui.programme.show.similar.SimilarShowsSummaryView;
import com.beldetro.android.caa.ui.programme.show.upcoming.ScheduleSummaryView;
import com.beldetro.android.caa.ui.programme.show.zeeing.ZeeingView;
import com.beldetro.android.caa.ui.settings.SettingsActivity;
import com.beldetro.android.caa.ui.shared.RemoteControlToast;
import com.beldetro.android.caa.user.UserStatusChangedEvent;
import com.beldetro.android.caa.utils.TimeUtils;
import com.beldetro.android.caa.utils.collections.Lists;
import com.beldetro.android.caa.utils.collections.Maps;

import epg.CurrentProviderManager;
import epg.EpgProgramme;
import epg.EpgProvider;
import epg.ScheduleSearchResult;
import epg.ScheduleSearchTask;
import epg.ScheduleSearchTaskRepeatedFilter;
import epg.ScheduleSearchTaskUpcomingFilter;
import epg.SearchTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import search.SearchResult;
import search.SearchSimilarShowsTask;

import tracking.easytracker.beldetro.EasyTracker;
import tracking.easytracker.beldetro.FollowTracker;
import tracking.easytracker.beldetro.GaLocation;
import tracking.easytracker.beldetro.event.GaFollowEvent;

/**
 * Listens for remote-control device loads so the record button can be re-evaluated once the device
 * list is known.
 */
public class ProgrammeInfoFragment extends ProgrammeFragment implements RemoteControlManager.DevicesLoadedListener {

    private View fragmentView;
    private ChannelInfoView channelInfoView;
    private ProgrammeInfoProgrammeImage programmeImage;
    private ZeeingView zeeingView;
    private InfoAndDescriptionView infoAndDescriptionView;
    private CastAndCrewSummaryView castAndCrewView;
    private RelatedLinksSummaryView relatedLinksView;
    private DownloadsSummaryView downloadsView;
    private SimilarShowsSummaryView similarShowsView;
    private ProgrammeActivity programmeActivity;
    private ScheduleSummaryView upcomingView;
    private ScheduleSummaryView repeatedView;
    /**
     * True from onCreateView until onDestroyView; while false, onProgrammeUpdated only stores the
     * programme and leaves the views alone.
     */
    private boolean mViewsCreated;
    /**
     * Set after the first image URL is applied, so later updates can be told apart from the first
     * one.
     */
    private boolean mImageLoadedOnce;
    /**
     * Read from the extra named enrichShouldNotOverrideImage, defaulting to true; while true,
     * every programme update replaces the image, otherwise only the first one does.
     */
    private boolean mAllowEnrichToOverrideImage;

    private EpgProgramme programme;
    private WatchingButtonsController mWatchingButtonsController;
    private ImageButton btnRecord;
    private View progressRecord;
    private View viewRecord;
    private RemoteControlManager remoteControlManager;
    /**
     * One-shot launch requests from the intent; each is cleared the first time onProgrammeUpdated
     * acts on it.
     */
    private boolean mPerformWatchActionAfterActivityLaunch;
    private boolean mPerformBookActionAfterActivityLaunch;

    private SearchSimilarShowsTask mSimilarShowsSearchTask;

    /**
     * Null until onFeedAvailable supplies an id; it is passed to the follow lookup, cast-and-crew
     * and schedule views, which may therefore receive null early on.
     */
    private String mFeedId;
    private ZFollowButton mFollowButton;
    private FollowManager mFollowManager;

    private ScheduleSearchTask mUpcomingShowsSearchTask;
    private ScheduleSearchTask mRepeatedShowsSearchTask;

    /**
     * Both managers come from the application registry at construction, so they must be registered
     * before any instance of this fragment is created.
     */
    public ProgrammeInfoFragment() {
        remoteControlManager = BeldetroApplication.get(RemoteControlManager.class);
        mFollowManager = BeldetroApplication.get(FollowManager.class);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a ProgrammeActivity; any other activity makes this cast throw
        // ClassCastException.
        programmeActivity = (ProgrammeActivity) activity;
        mPerformWatchActionAfterActivityLaunch = activity.getIntent().getBooleanExtra("watchAfterLaunch", false);
        mPerformBookActionAfterActivityLaunch = activity.getIntent().getBooleanExtra("bookAfterLaunch", false);
        mAllowEnrichToOverrideImage = activity.getIntent().getBooleanExtra("enrichShouldNotOverrideImage", true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only once per fragment instance; later calls reuse the same view
        // tree and its listeners.
        if (fragmentView == null) {
            fragmentView = inflater.inflate(R.layout.programme_info, null);

            channelInfoView = (ChannelInfoView) fragmentView.findViewById(R.id.programme_info_channel_info);
            programmeImage = (ProgrammeInfoProgrammeImage) fragmentView.findViewById(R.id.programmeImage);
            // Mirrors the press state of the image onto the channel box; returning false leaves
            // the event unconsumed so the click listener below still fires.
            programmeImage.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            channelInfoView.setProviderBoxSelected(true);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            channelInfoView.setProviderBoxSelected(false);
                            break;
                    }
                    return false;
                }
            });
            programmeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onProgrammeImageClick();
                }
            });
            zeeingView = (ZeeingView) fragmentView.findViewById(R.id.programme_info_zeeing);
            zeeingView.setHorizontalScrollBarEnabled(false);
            infoAndDescriptionView = (InfoAndDescriptionView) fragmentView.findViewById(R.id.programme_info_info_and_description);
            castAndCrewView = (CastAndCrewSummaryView) fragmentView.findViewById(R.id.programme_info_cast_and_crew);
            relatedLinksView = (RelatedLinksSummaryView) fragmentView.findViewById(R.id.programme_info_related_links);
            downloadsView = (DownloadsSummaryView) fragmentView.findViewById(R.id.programme_info_downloads);
            upcomingView = (ScheduleSummaryView) fragmentView.findViewById(R.id.programme_info_upcoming);
            repeatedView = (ScheduleSummaryView) fragmentView.findViewById(R.id.programme_info_repeated);
            similarShowsView = (SimilarShowsSummaryView) fragmentView.findViewById(R.id.programme_info_similar_shows);

            downloadsView = (DownloadsSummaryView) fragmentView.findViewById(R.id.programme_info_downloads);

            // The three ids are the past, present and future buttons that the controller switches
            // between as the programme's timing changes.
            mWatchingButtonsController = new WatchingButtonsController(fragmentView, R.id.programme_button_past_watched, R.id.programme_button_present_watching, R.id.programme_button_future_remind);

            mFollowButton = (ZFollowButton) fragmentView.findViewById(R.id.programme_follow_button);
            // On a fresh creation the follow button starts disabled; when restoring from saved
            // state it is made visible instead.
            if (savedInstanceState == null) {
                mFollowButton.setEnabled(false);
            } else {
                mFollowButton.setVisibility(View.VISIBLE);
            }

            // Record
            viewRecord = fragmentView.findViewById(R.id.programme_info_record);
            progressRecord = fragmentView.findViewById(R.id.programme_info_record_progress);
            btnRecord = (ImageButton) fragmentView.findViewById(R.id.programme_info_record_button);
            // The popup is built once with the reused view; item id 0 records the episode and any
            // other id, here only 1, records the series.
            PopupMenu popupMenu = new PopupMenu(btnRecord.getContext(), btnRecord);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getItemId() == 0) {
                        onRecord(false);
                    } else {
                        onRecord(true);
                    }
                    return true;
                }
            });
            Menu menu = popupMenu.getMenu();
            menu.add(Menu.NONE, 0, Menu.NONE, R.string.record_episode);
            // Series availability is checked only at first inflation, so the menu does not change
            // if it becomes available later.
            if (remoteControlManager.isSeriesRecordAvailable()) {
                menu.add(Menu.NONE, 1, Menu.NONE, R.string.record_series);
            }
            btnRecord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupMenu.show();
                }
            });
            // Must be set before the replay below, or onProgrammeUpdated would skip the views.
            mViewsCreated = true;
            if (programme != null) {
                onProgrammeUpdated(programme);
            }
        } else {
            // A view can have only one parent, so the reused tree is removed from its previous
            // container before being returned; adding a view that still has a parent throws
            // IllegalStateException.
            mViewsCreated = true;
            if (fragmentView.getParent() != null) {
                ((ViewManager) fragmentView.getParent()).removeView(fragmentView);
            }
        }

        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Any later programme update is stored but not drawn until the view is recreated.
        mViewsCreated = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Bus subscriptions exist only between onResume and onPause, so user, follow and booking
        // events posted while paused are not received.
        mBus.register(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        zeeingView.onStart();
        // Paired with removeLoadListener in onStop so the device callback cannot reach a stopped
        // fragment.
        remoteControlManager.addLoadListener(this, true);
    }

    @Override
    public void onPause() {
        mBus.unregister(this);
        super.onPause();
    }

    /**
     * A null programme is ignored and the previous one is kept; a non-null one is always stored,
     * even if the views are not ready.
     */
    @Override
    public void onProgrammeUpdated(EpgProgramme programme) {
        if (programme != null) {
            this.programme = programme;

            if (mViewsCreated) {
                EpgProvider provider = BeldetroApplication.get(CurrentProviderManager.class).getCurrentProvider();
                setUpChannelView(programme, provider);

                // Hidden first so a programme that cannot be recorded never shows the button;
                // refreshRecordButton below shows it again when recording is possible.
                viewRecord.setVisibility(View.GONE); //Hide the record button at first
                progressRecord.setVisibility(View.GONE);

                // With override disallowed the first programme's image stays: update one sets the
                // image and mImageLoadedOnce, and update two fails both tests and keeps it.
                if (!mImageLoadedOnce || mAllowEnrichToOverrideImage) {
                    if (programmeImage != null && programmeImage.imageView != null) {
                        programmeImage.imageView.setImageUrl(programme.getImageTemplate());
                        mImageLoadedOnce = true;
                        programmeImage.setTimeReference(programmeActivity.getTimeReference());
                        programmeImage.showDurationView(programme.getStartTime(),programme.getEndTime(),true);
                    }
                }

                    // The channel's LCN is shown as the channel number; null or empty values clear
                    // the text.
                    setChannelId(programme.getChannel().getLCN());

                // Each refresh reads the programme field just set; the three search refreshes
                // start background tasks that finish later through their callbacks.
                refreshZeeing();
                refreshRecordButton();
                refreshInfoAndDescription();
                refreshCastAndCrew(programme.getBrandId());
                refreshRelatedLinks();
                refreshSimilarShows();
                refreshDownloads();
                refreshUpcomingShows();
                refreshRepeatedShows();
                mWatchingButtonsController.onProgrammeUpdated(mActivity, programme, false);
                // Watching wins when both extras are set: the first update presses the watching
                // button, and the book flag stays set, so the next update books the programme.
                if (mPerformWatchActionAfterActivityLaunch) {
                    mPerformWatchActionAfterActivityLaunch = false;
                    mWatchingButtonsController.setButton(WatchingButtonsController.WatchButtonType.PRESENT_WATCHING, true, false);
                } else if (mPerformBookActionAfterActivityLaunch) {
                    mPerformBookActionAfterActivityLaunch = false;
                    mWatchingButtonsController.bookProgramme(programme);
                }
            }
        }
    }

    private void setUpChannelView(EpgProgramme programme, EpgProvider provider) {
        // 15 * 60 * 1000 = 900000 ms, so a programme within that window of airing is treated as on
        // now.
        channelInfoView.setIsNow(TimeUtils.isProgrammeOnNow(programme, 15 * 60 * 1000)); //Within a 15 minute window
        channelInfoView.setIsRemoteControlAvailable(remoteControlManager.isRemoteControlAvailable());

        channelInfoView.setChannel(programme.getChannel());
        channelInfoView.setProviderID(provider.getProviderID());
    }

    /**
     * Called on the bus thread used by the Otto bus; the null check covers events that arrive
     * before the views are created.
     */
    @Subscribe
    public void onUserStatusChangedEvent(UserStatusChangedEvent userStatusChangedEvent) {
        if (mWatchingButtonsController != null) {
            mWatchingButtonsController.refreshWatchingButton(mActivity);
        }
    }

    @Subscribe
    public void onEvent(FollowablesChangedEvent e) {
        // Re-reads the cached follow state for the current feed and syncs the toggle to it.
        boolean isFollowing = mFollowManager.isCachedFollowing(mFeedId);
        mFollowButton.setChecked(isFollowing);
    }

    /**
     * Only programmes whose start time is at or after the server's current time can be recorded.
     * For one that started a minute ago this returns false whatever the provider; for a future
     * one, provider id 3 is enough, and any other provider needs an enabled remote-control device.
     */
    private boolean canRecord() {
        long currentProvider = BeldetroApplication.get(CurrentProviderManager.class).getCurrentProviderId();
        if (programme != null && programme.getStartTime() >= ServerTime.getInstance().getNow()) {
            return currentProvider == 3L || remoteControlManager.isEnabledAndEnabledDeviceAvailable(true);
        } else {
            return false;
        }
    }

    /**
     * The progress spinner is also hidden when recording is possible, so a device reload during a
     * Sky recording hides the spinner too.
     */
    private void refreshRecordButton() {
        if (canRecord()) {
            progressRecord.setVisibility(View.GONE);
            viewRecord.setVisibility(View.VISIBLE);
        } else {
            viewRecord.setVisibility(View.GONE);
        }
    }

    private void refreshZeeing() {
        zeeingView.start(programme.getBroadcastEventId());
    }

    private void refreshDownloads() {
        downloadsView.refresh(programmeActivity.getDownloadsManager());
    }

    /**
     * The field keeps the most recent task so onStop can cancel it; results arrive in
     * mUpcomingShowsCallback.
     */
    private void refreshUpcomingShows() {
        if (programme != null) {
            mUpcomingShowsSearchTask = new ScheduleSearchTask(mUpcomingShowsCallback, Arrays.asList(programme.getBrandId()), new ScheduleSearchTaskUpcomingFilter(programme));
            mUpcomingShowsSearchTask.execute();
        }
    }

    /**
     * Same search as the upcoming list but with the repeated filter, feeding
     * mRepeatedShowsCallback.
     */
    private void refreshRepeatedShows() {
        if (programme != null) {
            mRepeatedShowsSearchTask = new ScheduleSearchTask(mRepeatedShowsCallback, Arrays.asList(programme.getBrandId()), new ScheduleSearchTaskRepeatedFilter(programme));
            mRepeatedShowsSearchTask.execute();
        }
    }

    private void refreshSimilarShows() {
        // Relies on a non-null programme; it is only reached from onProgrammeUpdated after that
        // check.
        mSimilarShowsSearchTask = new SearchSimilarShowsTask(programme.getBrandId(), programme.getEpisodeId(), mSimilarShowsCallback);
        mSimilarShowsSearchTask.execute();
    }

    private void refreshInfoAndDescription() {
        infoAndDescriptionView.refresh(programme);
    }

    private void refreshCastAndCrew(String brandId) {
        // mFeedId may still be null here if the feed has not yet been supplied.
        castAndCrewView.refresh(programme.getTitle(), programme.getCredits(), brandId,  mFeedId, true);
    }

    private void refreshRelatedLinks() {
        // The raw cast requires getLinks to return an ArrayList; any other List type would throw
        // ClassCastException.
        relatedLinksView.refresh((ArrayList) programme.getLinks());
    }

    @Override
    public void onDevicesLoadSuccess(List<RemoteControllableDevice> devices) {
        refreshRecordButton();
    }

    @Override
    public void onDeviceLoadError() {
        // Ignored here
    }

    /**
     * With an enabled device the tap changes channel. Otherwise an authenticated discovery service
     * that is not configured opens remote setup, or, if devices exist, the remote section of
     * settings opens. With neither, the tap does nothing.
     */
    private void onProgrammeImageClick() {
        if (programme != null) {
            if (remoteControlManager.isEnabledAndEnabledDeviceAvailable(false)) {
                remoteControlManager.changeChannel(programme.getChannel());
            } else {
                BrandedDiscoveryService service = remoteControlManager.getBrandedDiscoveryService();
                if(service != null && service instanceof AuthenticatedDiscoveryService && !((AuthenticatedDiscoveryService)service).isConfigured()) {
                    SetupActivityLauncher.startRemoteSetup(getActivity(), false, true, (AuthenticatedDiscoveryService) service, null);

                } else if (remoteControlManager.getDevices().size() > 0) {
                    startActivity(SettingsActivity.createIntent(getActivity(), SettingsActivity.Section.REMOTE));
                }
            }
        }
    }

    private boolean isAutoRemoteControl() {
        return programme != null && TimeUtils.isProgrammeOnNow(programme) &&
                remoteControlManager.isAutoChangeChannelsEnabled();
    }

    /**
     * Restores the record button after onRecord put it into its busy state.
     */
    private void resetRecordButton() {
        btnRecord.setEnabled(true);
        btnRecord.setImageResource(R.drawable.ic_remote_record_normal);
        progressRecord.setVisibility(View.GONE);
    }

    /**
     * The tap is always tracked first. Sky providers record through SkyManager, showing a spinner
     * in place of the button until a callback resets it; other providers hand the request to
     * RemoteControlManager with no busy state.
     */
    private void onRecord(boolean series) {
        trackRecord();
        if (BeldetroApplication.get(CurrentProviderManager.class).getCurrentProvider().isSky()) {
            btnRecord.setEnabled(false);
            btnRecord.setImageDrawable(null);
            progressRecord.setVisibility(View.VISIBLE);
            // Without an LCN no recording is attempted and the button is reset at once, with no
            // message shown.
            if (programme.getChannel().getLCN() != null) {
                // The message is read before the asynchronous call, so the success callback needs
                // no Activity.
                final String successMessage = getActivity().getString(R.string.toast_record_success);
                SkyManager.getInstance().recordProgramme(getActivity(), programme, series, new SkyManager.RecordCallback() {

                    @Override
                    public void onSuccess() {
                        resetRecordButton();
                        RemoteControlToast.show(successMessage);
                    }

                    @Override
                    public void onFailure() {
                        resetRecordButton();
                        mToastManager.showRecordFailed();
                    }

                    @Override
                    public void onCancel() {
                        resetRecordButton();
                    }
                });
            } else {
                resetRecordButton();
            }
        } else {
            remoteControlManager.record(programme, series);
        }
    }

    @Override
    public void onStop() {
        // Stops live views, detaches the device listener and cancels the pending searches, so no
        // callback writes into this fragment while it is stopped.
        super.onStop();
        zeeingView.onStop();
        mWatchingButtonsController.stop();
        remoteControlManager.removeLoadListener(this);
        cancelSearchTasks();
    }

    private void cancelSearchTasks() {
        if (mUpcomingShowsSearchTask != null) {
            mUpcomingShowsSearchTask.cancel(true);
        }
        if (mRepeatedShowsSearchTask != null) {
            mRepeatedShowsSearchTask.cancel(true);
        }
        if (mSimilarShowsSearchTask != null) {
            mSimilarShowsSearchTask.cancel(true);
        }
    }

    private void setChannelId(String channelId) {
        // Null and empty ids both end up as null on the channel view.
        if (!TextUtils.isEmpty(channelId)) {
            channelInfoView.setChannelIdText(channelId);
        } else {
            channelInfoView.setChannelIdText(null);
        }
    }

    private void trackRecord() {
        // The event carries the current provider's label under the key "prv".
        Map<String, Object> gaParams = Maps.newHashMap();
        gaParams.put("prv", BeldetroApplication.get(CurrentProviderManager.class).getCurrentProvider().getGaLabel());
        mEasyTracker.trackEvent(EasyTracker.GaEvent.TV_REMOTE_RECORD, gaParams);
    }

    /**
     * Empty results leave the view as it was, so after a booking change an empty search does not
     * clear a list shown earlier.
     */
    private final SearchTask.Callback mUpcomingShowsCallback = new SearchTask.Callback() {
        @Override
        public void onScheduleSearchTaskComplete(ArrayList<ScheduleSearchResult> scheduleItems) {
            if(!scheduleItems.isEmpty()) {
                upcomingView.setProgrammes(programme.getBrandId(), mFeedId, programme.getBrandTitle(), scheduleItems);
            }
        }
    };

    /**
     * Same rule as the upcoming callback: an empty result keeps the previous repeated list.
     */
    private final SearchTask.Callback mRepeatedShowsCallback = new SearchTask.Callback() {
        @Override
        public void onScheduleSearchTaskComplete(ArrayList<ScheduleSearchResult> scheduleItems) {
            if(!scheduleItems.isEmpty()) {
                repeatedView.setProgrammes(programme.getBrandId(), mFeedId, programme.getBrandTitle(), scheduleItems);
            }
        }
    };

    /**
     * Each search result is converted to an EntitySummary, keeping the result order, before being
     * shown; an empty list leaves the view unchanged.
     */
    private final SearchSimilarShowsTask.Callback mSimilarShowsCallback = new SearchSimilarShowsTask.Callback() {
        @Override
        public void onSimilarShowsSearchCompleted(List<SearchResult> searchResults) {
            if (!searchResults.isEmpty()) {
                ArrayList<EntitySummary> brands = Lists.newArrayList();
                for (SearchResult result : searchResults) {
                    brands.add(EntitySummary.newInstance(result));
                }
                similarShowsView.setSimilarShows(brands, programme.getBrandId(), programme.getBrandTitle());
            }
        }
    };

    @Override
    public boolean supportsLatestZeetagFragment() {
        return true;
    }

    /**Handler for when the bookings change**/
    @Subscribe
    public void onBookingsChangeEvent(BookingsChangeEvent e) {
        // Bookings change which showings are relevant, so both schedule searches run again, each
        // replacing its stored task.
        refreshUpcomingShows();
        refreshRepeatedShows();
    }

    /**
     * Null or repeated ids are ignored, so calling twice with the same id sets the follow button
     * up once. A new id needs a non-null programme for its brand id.
     */
    public void onFeedAvailable(String feedId) {
        if (feedId != null && !feedId.equals(mFeedId)) {
            mFeedId = feedId;
            GaFollowEvent gaData = FollowTracker.createFollowTemplate(GaLocation.SHOWPAGE);
            if (mFollowManager != null) {
                mFollowManager.setupFollowButton(mFollowButton, feedId, programme.getBrandId(), gaData);
            }
        }
    }
}
