/*
 * Shows one TV room: the main room fragment in column one and, when the layout has a second
 * column, either a live zeetag fragment (if the intent carried a broadcast event id) or a schedule
 * fragment. onCreate reads the intent extras and then builds the fragments. onStart binds the EPG
 * programme for the broadcast event id, and onProgrammeLoaded stores it, starts zeetag polling,
 * asks ShowtimeManager once for a skin background and records a page view. onStop stops polling
 * and leaves the current-room manager, while onRestart resumes polling with the stored programme.
 * IntentBuilder and conditionallyLaunchRoom build and guard the launch intent, and the ref types
 * supply the label used in the tracked page path.
 */
package com.beldetro.android.caa.ui.tvrooms;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.ServerTime;
import com.beldetro.android.caa.config.TimeReference;
import com.beldetro.android.caa.notifications.ToastManager;
import com.beldetro.android.caa.notifications.models.PushNotification;
import com.beldetro.android.caa.showtime.ShowtimeManager;
import com.beldetro.android.caa.showtime.model.ShowtimeConfig;
import com.beldetro.android.caa.showtime.model.ShowtimeSkin;
import com.beldetro.android.caa.tvrooms.controllers.TvRCurrentRoomManager;
import com.beldetro.android.caa.tvrooms.models.data.TvRoomsRoom;
import com.beldetro.android.caa.ui.programme.latestzeetag.LatestZeetagFragment;
import com.beldetro.android.caa.ui.programme.live.ProgrammeLiveFragment;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;
import com.beldetro.android.caa.utils.Logger;
import com.beldetro.android.caa.zeetags.ZeetagManager;

import epg.Epg;
import epg.EpgProgramme;

import images.ZeeNetworkImageView;

import java.util.ArrayList;

import misc.NetworkHandler;
import misc.Utils;

public class TvRoomsRoomActivity extends ZeeActivityBase implements Epg.LoadProgrammeListener, ProgrammeLiveFragment.LiveFragmentConsumer, ShowtimeManager.LoadShowtimeConfigCallback, NetworkHandler.InternetConnectivityListener {
    public static final String EXTRAS_REF = "ref";
    public static final String EXTRAS_BROADCASTEVENT_ID = "broadcastEventId";
    private static final boolean DEBUG = true;
    private static final String TAG = TvRoomsRoomActivity.class.getSimpleName();
    private String mRoomId;
    private String mBroadcastEventId;
    private String mRef;
    private EpgProgramme mProgramme;
    private ZeetagManager mZeetagManager;
    /**
     * Set in onRestart and cleared at the end of onStart, so isRestarting reports true only
     * between those two callbacks.
     */
    private boolean mIsRestarting;
    /**
     * Set before super.onDestroy so a programme callback that arrives during teardown is ignored
     * by onProgrammeLoaded.
     */
    private boolean mIsBeingDestroyed;
    /**
     * Only ever assigned a RoomLiveFragment. It stays null when there is no second column or no
     * broadcast event id, and that turns off all zeetag work in the lifecycle methods.
     */
    private ProgrammeLiveFragment mZeetagFragment;
    private TvRoomScheduleFragment mScheduleFragment;
    private ZeeNetworkImageView mShowtimeBackground;
    /**
     * Keeps the showtime config to at most one load per activity instance, even though a programme
     * can be reloaded on every onStart.
     */
    private boolean mHasRequestedShowtime = false;
    private String mOpenboxParams;
    private String mPreviewCode;
    private TvRCurrentRoomManager mCurrentTvRoomManager;
    /**
     * May be a fragment restored by the FragmentManager rather than one created here, so
     * connectivity callbacks type-check it before use.
     */
    private Fragment mMainTvRoomFragment;
    private ToastManager mToastManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tvrooms_room_activity);
        mShowtimeBackground = (ZeeNetworkImageView) findViewById(R.id.tvrooms_room_activity_background);
        mCurrentTvRoomManager = BeldetroApplication.get(TvRCurrentRoomManager.class);
        mToastManager = BeldetroApplication.get(ToastManager.class);
        actionBar.setTitle(R.string.tvrooms_twitter_room);
        // Must run before createFragments, because the choice for column two and the room
        // fragment's arguments depend on mRoomId and mBroadcastEventId.
        handleIntent();
        createFragments();
    }

    /**
     * The extra keys match those written by IntentBuilder.getIntent. With a null intent every
     * field stays null, which later selects the schedule column and skips page tracking.
     */
    private void handleIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            mRoomId = intent.getStringExtra("room_id");
            mBroadcastEventId = intent.getStringExtra(TvRoomsRoomActivity.EXTRAS_BROADCASTEVENT_ID);
            mRef = intent.getStringExtra(TvRoomsRoomActivity.EXTRAS_REF);
            mPreviewCode = intent.getStringExtra("previewcode");
            mOpenboxParams = intent.getStringExtra("openboxparams");
        }
    }

    /**
     * Reuses fragments the FragmentManager restored after recreation and adds new ones only where
     * a column is empty. Every change goes into one transaction, committed at the end.
     */
    public void createFragments() {
        FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();

        mMainTvRoomFragment = fm.findFragmentById(R.id.col1);
        if (mMainTvRoomFragment == null) {
            Intent intent = getIntent();
            TvRoomsRoom room = (TvRoomsRoom) intent.getParcelableExtra("room");
            String title = intent.getStringExtra("room_title");
            String inviteId = intent.getStringExtra("room_invite_id");
            mMainTvRoomFragment = TvRoomsRoomFragment.instantiate(this, room, mRoomId, title, inviteId);
            ft.add(R.id.col1, mMainTvRoomFragment);
        }

        // Runs for both new and restored fragments, so the room fragment is always retained across
        // configuration changes.
        mMainTvRoomFragment.setRetainInstance(true);

        Fragment col2Fragment = fm.findFragmentById(R.id.col2);

        // A null col2 view means this layout variant has no second column. Any fragment restored
        // there from an earlier layout is then removed.
        if (findViewById(R.id.col2) != null) {
            // VISIBLE COLUMN 2
            if (!TextUtils.isEmpty(mBroadcastEventId)) {
                // ZEETAGS
                mZeetagManager = new ZeetagManager();
                mZeetagManager.setPreviewCode(getPreviewCode());
                // A restored column-two fragment is reused only if it is the kind this intent
                // calls for.
                if (col2Fragment instanceof RoomLiveFragment) {
                    mZeetagFragment = (RoomLiveFragment) col2Fragment;
                } else {
                    mZeetagFragment = new RoomLiveFragment();
                    ft.add(R.id.col2, mZeetagFragment);
                }
            } else {
                // SCHEDULE
                if (col2Fragment instanceof TvRoomScheduleFragment) {
                    mScheduleFragment = (TvRoomScheduleFragment) col2Fragment;
                } else {
                    mScheduleFragment = new TvRoomScheduleFragment();
                    ft.add(R.id.col2, mScheduleFragment);
                }
            }
        } else if (col2Fragment != null) {
            ft.remove(col2Fragment);
        }

        ft.commit();
    }

    /**
     * Forwards the room's brand ids to the schedule. It does nothing when column two shows zeetags
     * or is absent.
     */
    public void onRoomBrandIdsUpdated(ArrayList<String> brandIds) {
        if (mScheduleFragment != null) {
            mScheduleFragment.loadSchedule(brandIds);
        }
    }

    @Override
    protected boolean hasItsActionBarColor() {
        return true;
    }

    //************************ EPG Programme Loading *************************//

    @Override
    public void onProgrammeLoaded(EpgProgramme programme) {
        if (!mIsBeingDestroyed) {
            mProgramme = programme;
            // Replaces the intent's id with the programme's own, and trackPageView uses that
            // value.
            mBroadcastEventId = programme.getBroadcastEventId();
            // start polling zeetags
            if (mZeetagManager != null && mZeetagFragment != null) {
                // Polling starts only when both ids are known and the manager isn't already
                // polling this broadcast, so a reload on each onStart does not restart it.
                if (programme.getBroadcastEventId() != null && programme.getChannel().getServiceId() != null && !mZeetagManager.isAlreadyPollingForThisBroadcast(programme.getBroadcastEventId())) {
                    mZeetagManager.startPolling(programme.getBroadcastEventId(), programme.getChannel().getServiceId(), ServerTime.getInstance(), programme.getStartTime());
                }
                mZeetagFragment.onProgrammeUpdated(programme);
                mZeetagManager.getSyncAdsManager().addListener(mZeetagFragment);
            }
            // mShowtimeBackground is null when the layout has no background view, and then no
            // showtime config is requested.
            if (mShowtimeBackground != null && !mHasRequestedShowtime) {
                ShowtimeManager showtimeManager = BeldetroApplication.get(ShowtimeManager.class);
                showtimeManager.load(programme, this, getOpenboxParams(), getPreviewCode());
                mHasRequestedShowtime = true;
            }
            trackPageView();
        }
    }

    //************************ Activity Lifecycle *************************//

    @Override
    protected void onStart() {
        super.onStart();
        // re-request the programme if it is missing or zeetags are shown
        if (mProgramme == null || (!TextUtils.isEmpty(mBroadcastEventId) && mZeetagFragment != null)) {
            mProgramme = null;
            epg.bindProgramme(mBroadcastEventId, this, true);
        }
        mIsRestarting = false;
        NetworkHandler.addConnectivityListener(this);
        // Paired with onTvRoomLeft in onStop, so the manager sees this room as current only while
        // the activity is started.
        mCurrentTvRoomManager.onTvRoomEntered(mRoomId);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mZeetagManager != null) {
            // Polling stops while the activity is not visible. onRestart and the next programme
            // load start it again.
            mZeetagManager.stopPolling();
        }
        NetworkHandler.removeConnectivityListener(this);
        mCurrentTvRoomManager.onTvRoomLeft();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs before onStart, so the fragment sees isRestarting as true while it gets
        // the stored programme below.
        mIsRestarting = true;
        // Resumes with the programme kept from before the stop, ahead of the fresh one that
        // onStart requests.
        if (mZeetagManager != null && mZeetagFragment != null && mProgramme != null) {
            if (mProgramme.getBroadcastEventId() != null && mProgramme.getChannel().getServiceId() != null && !mZeetagManager.isAlreadyPollingForThisBroadcast(mProgramme.getBroadcastEventId())) {
                mZeetagManager.startPolling(mProgramme.getBroadcastEventId(), mProgramme.getChannel().getServiceId(), ServerTime.getInstance(), mProgramme.getStartTime());
            }
            mZeetagFragment.onProgrammeUpdated(mProgramme);
            mZeetagManager.getSyncAdsManager().addListener(mZeetagFragment);
        }
    }

    @Override
    protected void onDestroy() {
        mIsBeingDestroyed = true;
        super.onDestroy();
        if (mZeetagManager != null) {
            mZeetagManager.destroy();
            mZeetagManager = null;
        }
        // Detaches this listener from the EPG so that no further programme callbacks reach a
        // destroyed activity.
        epg.unbindProgramme(this);
    }

    //************************ EPG Callbacks *************************//
    @Override
    public void onProgrammeNotFound() {
        // With no programme, getGaShowName returns null. A page view is then recorded only on the
        // room-only path, when there is no broadcast event id.
        trackPageView();
    }

    @Override
    public ZeetagManager getZeetagManager() {
        return mZeetagManager;
    }

    @Override
    public EpgProgramme getProgramme() {
        return mProgramme;
    }

    @Override
    public LatestZeetagFragment getLatestZeetagFragment() {
        // This activity has no latest-zeetag fragment to offer.
        return null;
    }

    @Override
    public boolean isRestarting() {
        return mIsRestarting;
    }

    @Override
    public String getOpenboxParams() {
        return mOpenboxParams;
    }

    @Override
    public String getPreviewCode() {
        return mPreviewCode;
    }

    @Override
    public TimeReference getTimeReference() {
        return ServerTime.getInstance();
    }

    @Override
    public void onGotShowtimeConfig(String configUrl, ShowtimeConfig config) {
        Logger.d(TAG, "onGotShowtimeConfig");
        // The background is set only when the config has a skin with a non-empty image URL.
        // mShowtimeBackground is non-null here because the load is requested only when it was.
        ShowtimeSkin skin = config.getSkin();
        if (skin != null) {
            String bgUrl = skin.getBackgroundImage();
            if (!TextUtils.isEmpty(bgUrl)) {
                mShowtimeBackground.setImageUrl(bgUrl);
            }
        }
    }

    @Override
    public void onConnectionIsBack() {
        if (mMainTvRoomFragment != null && (mMainTvRoomFragment instanceof TvRoomsRoomFragment)) {
            ((TvRoomsRoomFragment) mMainTvRoomFragment).onConnectionChanged(true);
        }
    }

    @Override
    public void onConnectionLost() {
        if (mMainTvRoomFragment != null && (mMainTvRoomFragment instanceof TvRoomsRoomFragment)) {
            ((TvRoomsRoomFragment) mMainTvRoomFragment).onConnectionChanged(false);
        }
        // The main fragment learns of the loss first, then the user gets the no-connection toast.
        mToastManager.showNoInternetConnectionError();
    }

    /**
     * Without a broadcast event id, room "abc" and no ref give "/rooms/abc?ref=". With broadcast
     * id "123" and a title slugified to "my-show", the ref "rooms" gives
     * "/show/123/my-show/rooms/abc?ref=rooms". A null mRef is replaced by an empty string and
     * keeps that value. Nothing is tracked when the required id or show name is empty.
     */
    private void trackPageView() {
        String pageView;
        if (TextUtils.isEmpty(mBroadcastEventId)) {
            if (!TextUtils.isEmpty(mRoomId)) {
                pageView = "/rooms/:roomId?ref=:ref";
                if (mRef == null) {
                    mRef = "";
                }
                pageView = pageView.replace(":roomId", mRoomId).replace(":ref", mRef);
                mEasyTracker.trackPageView(pageView);
            }
        } else {
            String showName = getGaShowName();
            if (!TextUtils.isEmpty(showName)) {
                pageView = "/show/:beid/:show_name/rooms/:roomId?ref=:ref";
                if (mRef == null) {
                    mRef = "";
                }
                pageView = pageView.replace(":beid", mBroadcastEventId).replace(":show_name", showName).replace(":roomId", mRoomId).replace(":ref", mRef);
                mEasyTracker.trackPageView(pageView);
            }
        }
    }

    private String getGaShowName() {
        // The show name is null until a programme has loaded.
        return mProgramme == null ? null : Utils.slugifyText(mProgramme.getTitle());
    }

    /**
     * Closed or suspended rooms get a warning dialog instead of a launch, and any other state
     * starts the given intent. The state comes from room, and the intent is not checked against
     * it.
     */
    public static void conditionallyLaunchRoom(FragmentActivity activity, TvRoomsRoom room, Intent intent) {
        TvRoomsRoom.TvRoomState currentRoomState = room.getState();
        if (currentRoomState == TvRoomsRoom.TvRoomState.CLOSED || currentRoomState == TvRoomsRoom.TvRoomState.SUSPENDED) {
            WarningDialogFragment.showUnableToOpenRoomDialog(activity.getSupportFragmentManager(), currentRoomState, false);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Collects the launch data and writes it as the extras that handleIntent and createFragments
     * read back.
     */
    public static class IntentBuilder {
        private final Context mContext;
        private final IRef mRef;
        private String mBroadcastEventId;
        private String mRoomTitle;
        private String mInviteId;
        private TvRoomsRoom mRoom;
        private String mRoomId;

        /**
         * Used to create an Intent for launching a {@link TvRoomsRoomActivity}, limited room data is available
         */
        public IntentBuilder(Context context, String roomId, IRef ref) {
            mContext = context;
            mRoomId = roomId;
            mRef = ref;
        }

        /**
         * Used to create an Intent for launching a {@link TvRoomsRoomActivity}
         */
        public IntentBuilder(Context context, TvRoomsRoom room, IRef ref) {
            mContext = context;
            mRoom = room;
            mRoomId = room.getRoomId();
            mRef = ref;
        }

        public IntentBuilder setBroadcastEventId(String broadcastEventId) {
            mBroadcastEventId = broadcastEventId;
            return this;
        }

        public IntentBuilder setRoomTitle(String title) {
            mRoomTitle = title;
            return this;
        }

        public IntentBuilder setInviteId(String inviteId) {
            mInviteId = inviteId;
            return this;
        }

        /**
         * Only non-null values become extras, so missing ones read back as null in the activity.
         * The ref travels as its label string, not as an object.
         */
        public Intent getIntent() {
            Intent intent = new Intent(mContext, TvRoomsRoomActivity.class);
            if (mRoom != null) {
                intent.putExtra("room", mRoom);
            }
            if (mRoomId != null) {
                intent.putExtra("room_id", mRoomId);
            }
            if (mRef != null) {
                intent.putExtra(TvRoomsRoomActivity.EXTRAS_REF, mRef.getLabel());
            }
            if (mRoomTitle != null) {
                intent.putExtra("room_title", mRoomTitle);
            }
            if (mInviteId != null) {
                intent.putExtra("room_invite_id", mInviteId);
            }
            if (mBroadcastEventId != null) {
                intent.putExtra(TvRoomsRoomActivity.EXTRAS_BROADCASTEVENT_ID, mBroadcastEventId);
            }
            return intent;
        }

        /**
         * Starts the activity directly from the stored context, with no check on the room's state,
         * unlike conditionallyLaunchRoom.
         */
        public void startActivity() {
            mContext.startActivity(getIntent());
        }
    }

    /**
     * Provides the label written into the "ref" extra and the page-view path.
     */
    public interface IRef {
        String getLabel();
    }

    public static class NotifRef implements IRef {
        private PushNotification.Type mPushNotificationType;

        public NotifRef(PushNotification.Type pushNotificationType) {
            mPushNotificationType = pushNotificationType;
        }

        @Override
        public String getLabel() {
            // A null notification type gives "notification-unknown". Otherwise the type's key
            // follows the prefix.
            return "notification-" + (mPushNotificationType != null ? mPushNotificationType.getKey() : "unknown");
        }

    }

    /**
     * Fixed entry points into a room. Each label is what appears after "ref=" in the tracked path.
     */
    public enum Ref implements IRef {
        FRIENDS_PROFILE("friends-profile"),
        ME("me"),
        ME_ACTIVITY("me-activity"),
        TV_ROOMS("rooms"),
        TV_PICKS("tvpicks"),
        MY_TV("mytv"),
        MY_TV_HEADER("mytv-header"),
        MY_GUIDE("guide-my"),
        NOTIFICATIONS("notifications"),
        BRAND("brand"),
        FEED("feed"),
        UNKNOWN("unknown");

        private String mLabel;

        private Ref(String label) {
            mLabel = label;
        }

        @Override
        public String getLabel() {
            return mLabel;
        }
    }
}
