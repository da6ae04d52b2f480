/*
 * Shows one TV room: a header with the room's image, title, description, flags, member, show and
 * schedule counts, and join and invite buttons, above a list of the room's feed posts. Room data
 * arrives through the TvRCurrentRoomManager observer callbacks (onRoomChanged, onError), which are
 * registered in onResume. Feed content comes from a FeedDownloadManager that is started only after
 * an Otto UserStatusChangedEvent reports a usable user status. The initial loading spinner is
 * hidden once two flags record that the first room callback and the first feed download have both
 * completed. A CustomViewFlipper root switches to a second "not open" page for closed, suspended,
 * or private-and-unauthorized rooms.
 */
package com.beldetro.android.caa.ui.tvrooms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.home.feed.FeedAdapter;
import com.beldetro.android.caa.home.feed.FeedDownloadManager;
import com.beldetro.android.caa.home.feed.FeedItemModel;
import com.beldetro.android.caa.notifications.ToastManager;
import com.beldetro.android.caa.share.TvRoomShare;
import com.beldetro.android.caa.tvrooms.controllers.OnFirstDownloadCompletedListener;
import com.beldetro.android.caa.tvrooms.controllers.TvRCurrentRoomManager;
import com.beldetro.android.caa.tvrooms.controllers.TvRoomsMembersManager;
import com.beldetro.android.caa.tvrooms.models.data.Nodes;
import com.beldetro.android.caa.tvrooms.models.data.RoomUserStatus;
import com.beldetro.android.caa.tvrooms.models.data.TvRoomUser;
import com.beldetro.android.caa.tvrooms.models.data.TvRoomsRoom;
import com.beldetro.android.caa.ui.feed.FeedPullToRefreshAttacher;
import com.beldetro.android.caa.ui.feed.TvRoomContext;
import com.beldetro.android.caa.ui.follow.ZFollowButton;
import com.beldetro.android.caa.ui.invite.InviteFriendsActivity;
import com.beldetro.android.caa.ui.posts.FloatingFeedButtonsViewHandler;
import com.beldetro.android.caa.ui.programme.ads.AdsHandler;
import com.beldetro.android.caa.ui.shared.CustomTypefaceSpan;
import com.beldetro.android.caa.ui.shared.CustomViewFlipper;
import com.beldetro.android.caa.ui.shared.ParallaxFrameLayout;
import com.beldetro.android.caa.ui.shared.ParallaxViewFragment;
import com.beldetro.android.caa.ui.shared.TextViewMultilineEllipse;
import com.beldetro.android.caa.ui.shared.TypefaceUtil;
import com.beldetro.android.caa.ui.shared.ViewUtils;
import com.beldetro.android.caa.ui.shared.bubble.ZeeBubbleView;
import com.beldetro.android.caa.ui.shared.links.LinkEnabledTextViewMultilineEllipse;
import com.beldetro.android.caa.ui.shared.masterdetail.overlays.AbstractOverlayView;
import com.beldetro.android.caa.ui.shared.masterdetail.overlays.TitleAndBubbleOverlayViewHelper;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.user.UserStatusChangedEvent;
import com.beldetro.android.caa.utils.LoginChecker;
import com.beldetro.android.caa.utils.comms.RhetoricalZeeRequest;

import epg.ScheduleActivity;
import epg.ScheduleSearchResult;
import epg.ScheduleSearchTask;
import epg.SearchTask;

import images.ZeeNetworkImageView;

import java.util.ArrayList;
import java.util.List;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import misc.Utils;

import tracking.easytracker.beldetro.GaLocation;

/**
 * Acts as the room observer for TvRCurrentRoomManager and as the click listener for the floating
 * post and new-posts buttons. The protected members and hooks (createListHeader,
 * getCurrentLocation, shouldDisplaySponsorBanner, updateJoinAndInviteButtons) let subclasses
 * change the header, the tracking location, the banner and the button behaviour.
 */
public class TvRoomsRoomFragment extends ParallaxViewFragment implements TvRCurrentRoomManager.TvRCurrentRoomObserver, FloatingFeedButtonsViewHandler.OnFloatingFeedButtonsClickListener {
    /**
     * Argument keys written by createArguments and read back in onCreate. EXTRAS_ROOM holds a
     * parcelable room, and the other three keys hold strings.
     */
    public static final String EXTRAS_ROOM_ID = "room_id";
    public static final String EXTRAS_ROOM_TITLE = "room_title";
    public static final String EXTRAS_ROOM_INVITE_ID = "room_invite_id";
    public static final String EXTRAS_ROOM = "room";
    private View mFragmentView;
    private View mListHeaderView;
    private TextView mCommentCountView;
    private TextViewMultilineEllipse mRoomTitleView;
    private LinkEnabledTextViewMultilineEllipse mRoomDescriptionView;
    protected ZFollowButton mButtonJoin;
    private View mButtonInvite;
    private TextView mMembersCountTextView;
    private TextView mScheduleCountTextView;
    private ListView mListView;
    private View mLoadingView;
    private View mEmptyView;
    private CustomViewFlipper mRootViewFlipper;
    /**
     * Obtained from the application in onAttach. It is shared with other screens, so the room
     * model and user status read from it reflect whatever room it currently tracks.
     */
    private TvRCurrentRoomManager mCurrentRoomManager;
    private ZeeNetworkImageView mRoomImageView;
    /**
     * When true, the next onRoomChanged clears it and replays a post-button click, so a post
     * request waits until room data and user status are known.
     */
    private boolean mUserWantsToPost;
    /**
     * Set by the first feed download and checked together with mIsFirstRoomDownloadCompleted
     * before the loading spinner is hidden. mContentObserver also uses it to ignore adapter
     * changes that happen before the first download.
     */
    private boolean mIsFirstContentDownloadCompleted;
    /**
     * Set by onRoomChanged and reset in onPause, so after a resume the spinner logic waits for a
     * fresh room callback.
     */
    private boolean mIsFirstRoomDownloadCompleted;
    private TvRoomContext mFeedContext;
    private FeedItemModel mFeedModel;
    private FeedDownloadManager mRepliesDownloaderManager;
    /**
     * Holds the running schedule search. onPause cancels it, and its callback clears it when it
     * completes.
     */
    private SearchTask mScheduleSearchTask;
    private FeedAdapter mContentAdapter;
    private String mRoomId;
    private String mRoomTitle;
    private String mRoomInviteId;
    private FeedPullToRefreshAttacher mFeedPullToRefreshAttacher;
    protected boolean mPostButtonOutsideFragment;
    protected FloatingFeedButtonsViewHandler mFloatingFeedButtonsViewHandler;
    protected TvRoomsRoom mRoom;
    /**
     * Set by onConnectionChanged and cleared when the user status becomes usable. While it is
     * true, isNetworkConnected reports no connection without asking the user manager.
     */
    private boolean mConnectionLost = false;
    /**
     * Set in initViews when the inflated room layout contains the sponsorship banner wrapper. When
     * true, the header slides with the parallax layout, the title and comment count go to the
     * overlay, and the action bar title and subtitle are blanked.
     */
    private boolean isParallaxViewPresent;
    private AdsHandler mBannerAdsHandler;

    /**
     * Builds the fragment through Fragment.instantiate with an arguments Bundle, so the same room,
     * id, title and invite id are available again when the framework recreates the fragment.
     */
    public static TvRoomsRoomFragment instantiate(final Context context,
            final TvRoomsRoom room,
            final String roomId,
            final String title,
            final String inviteId) {
        final Bundle args = createArguments(room, roomId, title, inviteId);

        final TvRoomsRoomFragment fragment = (TvRoomsRoomFragment) Fragment.instantiate(context,
                TvRoomsRoomFragment.class.getName(), args);
        return fragment;
    }

    /**
     * The room parcelable is stored only when it is non-null, while the three strings are always
     * stored, even as null. onCreate later treats a missing room and a room without nodes the same
     * way.
     */
    protected static Bundle createArguments(TvRoomsRoom room, final String roomId, final String title,
            final String inviteId) {
        final Bundle args = new Bundle();
        if (room != null) {
            args.putParcelable(EXTRAS_ROOM, room);
        }
        args.putString(EXTRAS_ROOM_ID, roomId);
        args.putString(EXTRAS_ROOM_TITLE, title);
        args.putString(EXTRAS_ROOM_INVITE_ID, inviteId);
        return args;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // The ads handler is tied to the attaching activity, and onResume and onPause forward to
        // it.
        mCurrentRoomManager = BeldetroApplication.get(TvRCurrentRoomManager.class);
        mBannerAdsHandler = new AdsHandler(activity);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle arguments = getArguments();

        // A room whose nodes are null is dropped, because onRoomChanged and
        // onScheduleButtonClicked read room.getNodes() without a null check. The feed context is
        // then built from the id alone.
        if (arguments != null) {
            mRoomTitle = arguments.getString(EXTRAS_ROOM_TITLE);
            mRoom = arguments.getParcelable(EXTRAS_ROOM);
            mRoomId = arguments.getString(EXTRAS_ROOM_ID);
            mRoomInviteId = arguments.getString(EXTRAS_ROOM_INVITE_ID);
            if (mRoom != null && mRoom.getNodes() == null) {
                mRoom = null;
            }
        }

        if (mRoom != null) {
            mFeedContext = new TvRoomContext(mRoom, GaLocation.TV_ROOM);
        }
        else {
            mFeedContext = new TvRoomContext(mRoomId, GaLocation.TV_ROOM);
        }
        mFeedModel = new FeedItemModel(mFeedContext);

        // The downloader is created here but not started. Its onResume is called from
        // onUserStatusChangedEvent once the user status allows loading.
        mRepliesDownloaderManager = FeedDownloadManager.newInstance(mActivity, mFeedContext, mFeedModel, false);
        mContentAdapter = new FeedAdapter(mActivity, mFeedContext, mRepliesDownloaderManager);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        // A view kept from an earlier onCreateView may still be attached to a parent. It is
        // removed before a new hierarchy replaces it.
        if (mFragmentView != null && mFragmentView.getParent() != null) {
            ((ViewManager) mFragmentView.getParent()).removeView(mFragmentView);
        }
        mFragmentView = initViews(inflater);
        // Until room data arrives, the header shows the title passed in the arguments. Some header
        // layouts have no title view, hence the null check.
        if (mRoomTitleView != null)
            mRoomTitleView.setText(mRoomTitle);

        // With a parallax layout the name is shown in the overlay, so the action bar title and
        // subtitle are set to empty strings.
        setTitle(isParallaxViewPresent? "" : mRoomTitle);
        setSubtitle(isParallaxViewPresent? "" : getString(R.string.tvrooms_room_subtitle));


        // The header goes either into the sliding parallax layout or into the list. addHeaderView
        // is called before setAdapter, which older ListView versions require.
        if(isParallaxViewPresent){
            addSlidingOnParallaxLayout(mListView, true);
        }else{
            mListView.addHeaderView(mListHeaderView);
        }

        mListView.setAdapter(mContentAdapter);

        // Subclasses set mPostButtonOutsideFragment when posting is offered elsewhere. The
        // floating post button is then hidden.
        if (mPostButtonOutsideFragment)
            mFloatingFeedButtonsViewHandler.setPostButtonVisibility(View.GONE);

        return mFragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering on the bus delivers UserStatusChangedEvent. The subscriber unregisters
        // itself once a usable status arrives, which is why onPause tolerates a failed unregister.
        mBus.register(this);
        mBannerAdsHandler.onResume();
        mFloatingFeedButtonsViewHandler.onResume();
        // Passing both the id and any room from the arguments lets the manager deliver
        // onRoomChanged or onError to this fragment. The fragment manager is handed over along
        // with them.
        mCurrentRoomManager.registerObserverOf(mRoomId, mRoom, mRoomInviteId, this, mActivity.getSupportFragmentManager());
        // The observer is attached on each resume and detached in onPause, so the empty-comments
        // state follows adapter changes only while the fragment is resumed.
        mContentAdapter.registerDataSetObserver(mContentObserver);

    }

    @Override
    public void onPause() {
        // Otto throws when asked to unregister an object that is not registered. That is the case
        // once onUserStatusChangedEvent has already unregistered (or, for the download manager,
        // when it never started), and each exception is swallowed here.
        try {
            mBus.unregister(this);
        }
        catch (Exception ignored) {
        }
        try {
            mRepliesDownloaderManager.onPause();
        }
        catch (Exception ignored) {
        }
        mBannerAdsHandler.onPause();
        mContentAdapter.unregisterDataSetObserver(mContentObserver);
        mCurrentRoomManager.unregisterObserver(this);
        // Resetting this flag makes the next onFirstRoomAndContentDownloadAfterResume wait for a
        // new onRoomChanged after the fragment resumes.
        mIsFirstRoomDownloadCompleted = false;
        mFloatingFeedButtonsViewHandler.onPause();

        // Cancels a pending schedule search so its callback does not update header views while the
        // fragment is paused. The reference is cleared so a later onRoomChanged starts a new
        // search.
        if (mScheduleSearchTask != null) {
            mScheduleSearchTask.cancel(true);
            mScheduleSearchTask = null;
        }
        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.room_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        // Admins lose the report item and everyone else loses the edit item. While no user status
        // is known both items stay. onRoomChanged calls supportInvalidateOptionsMenu, so this runs
        // again once a status exists.
        final RoomUserStatus userStatus = mCurrentRoomManager.getUserStatus();
        if (userStatus != null) {
            if (userStatus.isAdmin()) {
                menu.removeItem(R.id.report_room);
            }
            else {
                menu.removeItem(R.id.edit_room);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Only the report and edit items are handled here. Every other item goes to the
        // superclass, and its result is returned.
        switch (item.getItemId()) {
            case R.id.report_room:
                showReportRoomDialog();
                break;

            case R.id.edit_room:
                onEditButtonClicked();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    private void onEditButtonClicked() {
        final RoomUserStatus userStatus = mCurrentRoomManager.getUserStatus();
        // Opens the editor only for an admin and only when a room id is known. A missing status or
        // an empty id does nothing.
        if (userStatus != null && userStatus.isAdmin() && !TextUtils.isEmpty(mRoomId)) {
            TvRoomsEditorActivity.start(getActivity(), mRoomId);
        }
    }

    private void onLeaveRoom() {
        // The spinner stays up until the request ends. Success closes the activity. A
        // no-connection error hides the spinner and keeps the screen open, and any other error
        // shows a generic toast and still closes the activity.
        mLoadingView.setVisibility(View.VISIBLE);
        mCurrentRoomManager.leaveRoomAsync(new RhetoricalZeeRequest.RhetoricalListener() {
            @Override
            public void onResponse() {
                getActivity().finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                if (error instanceof NoConnectionError) {
                    mLoadingView.setVisibility(View.GONE);
                    BeldetroApplication.get(ToastManager.class).showNoInternetConnectionError();
                }
                else {
                    BeldetroApplication.get(ToastManager.class).showGenericServerError();
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * Any status other than INITIALIZING, OFFLINE or CONNECTED_OFFLINE counts as usable. For a
     * usable status the first-download listener is added before the downloader's onResume, so the
     * first completion is not missed. The fragment then unregisters, so this runs at most once per
     * registration in onResume.
     */
    @Subscribe
    public void onUserStatusChangedEvent(final UserStatusChangedEvent userStatusChangedEvent) {
        final CurrentUserManager.UserStatus userStatus = userStatusChangedEvent.getUserStatus();

        if (userStatus != CurrentUserManager.UserStatus.INITIALIZING && userStatus != CurrentUserManager.UserStatus.OFFLINE && userStatus != CurrentUserManager.UserStatus.CONNECTED_OFFLINE) {
            mConnectionLost = false;
            mRepliesDownloaderManager.addOnFirstDownloadCompletedListener(mOnFirstDownloadCompletedListener);
            mRepliesDownloaderManager.onResume();
            mBus.unregister(this);
        }
    }

    /**
     * Hook for subclasses to supply a different header layout. The header is inflated with the
     * list as parent for layout params but is not attached, because the caller adds it as a list
     * header or to the parallax layout.
     */
    protected View createListHeader(final LayoutInflater inflater, final ListView listView) {
        return inflater.inflate(R.layout.tvrooms_room_header, listView, false);
    }

    private View initViews(final LayoutInflater inflater) {
        // The flipper's child 0 is the main room layout, inflated directly into it, and child 1 is
        // the "not open" layout inserted at index 1. setUnableToOpenRoomView switches to index 1.
        mRootViewFlipper = new CustomViewFlipper(mActivity);
        final View mainRoomView = inflater.inflate(R.layout.tvrooms_room_fragment, mRootViewFlipper);
        mRootViewFlipper.addView(View.inflate(mActivity, R.layout.tvrooms_room_notopen, null), 1);

        mFeedPullToRefreshAttacher = new FeedPullToRefreshAttacher(mActivity, mainRoomView, mRepliesDownloaderManager).setup();

        mListView = (ListView) mainRoomView.findViewById(R.id.tvrooms_room_fragment_listview);
        // The presence of the banner wrapper in this layout is what marks it as the parallax
        // variant.
        isParallaxViewPresent = mainRoomView.findViewById(R.id.sponsorship_banner_wrapper) != null;
        mListHeaderView = createListHeader(inflater, mListView);

        // Room details open only with a network connection and after a room is known. The listener
        // is shared by the details button and the description text.
        final View.OnClickListener showDetailsClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (isNetworkConnected() && mRoom != null) {
                        TvRoomsRoomDetailsActivity.startActivity(getActivity(), mRoomId);
                }
            }
        };

        View roomDetailsBtn = mListHeaderView.findViewById(R.id.tvrooms_room_details_btn);
        if (roomDetailsBtn != null) {
            roomDetailsBtn.setOnClickListener(showDetailsClickListener);
        }

        // Unlike most header views, the empty area is used without a null check, so every header
        // layout must contain it.
        mEmptyView = mListHeaderView.findViewById(R.id.tvrooms_room_no_comment_area);
        mEmptyView.setVisibility(View.GONE);

        mLoadingView = mainRoomView.findViewById(R.id.loading_spinner);

        mRoomImageView = (ZeeNetworkImageView) mListHeaderView.findViewById(R.id.tvrooms_room_top_image);
        mRoomTitleView = (TextViewMultilineEllipse) mListHeaderView.findViewById(R.id.tvrooms_room_top_title);
        mCommentCountView = (TextView) mListHeaderView.findViewById(R.id.social_count);
        mRoomDescriptionView = (LinkEnabledTextViewMultilineEllipse) mListHeaderView.findViewById(R.id.tvrooms_room_top_description);

        if (mRoomDescriptionView != null) {
            mRoomDescriptionView.setOnClickListener(showDetailsClickListener);
            // Limits the description to two lines in the header. The full text is reached through
            // the details screen.
            mRoomDescriptionView.setMaxLines(2);
        }

        mButtonJoin = (ZFollowButton) mListHeaderView.findViewById(R.id.tvrooms_room_button_join);
        mButtonInvite = mListHeaderView.findViewById(R.id.tvrooms_room_button_invite);
        if (mButtonInvite != null) {
            // Invite starts disabled. updateJoinAndInviteButtons or a successful join with
            // connections enables it.
            mButtonInvite.setEnabled(false);
            mButtonInvite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    onInviteButtonClicked();
                }
            });
        }
        mMembersCountTextView = (TextView) mListHeaderView.findViewById(R.id.tvrooms_room_members_count);
        mScheduleCountTextView = (TextView) mListHeaderView.findViewById(R.id.tvrooms_room_schedule_count);

        if (mButtonJoin != null) {
            mButtonJoin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    onJoinButtonClicked();
                }
            });
        }

        final View membersView = mListHeaderView.findViewById(R.id.tvrooms_room_members);
        if (membersView != null) {
            membersView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    onMembersAreaClicked();
                }
            });
        }

        // The floating buttons handler is created with the views, so onCreateView must run before
        // onResume and onPause use it.
        mFloatingFeedButtonsViewHandler = new FloatingFeedButtonsViewHandler(false, mListView, mainRoomView, mFeedContext.getEntityType(), this);

        return mRootViewFlipper;
    }

    /**
     * The visibility and background change only when the requested state differs from the current
     * one. The list turns white behind the empty area and transparent otherwise.
     */
    private void setNoCommentsUiVisibility(final boolean show) {
        if (show && mEmptyView.getVisibility() != View.VISIBLE) {
            mEmptyView.setVisibility(View.VISIBLE);
            mListView.setBackgroundColor(Color.WHITE);
        }
        else if (!show && mEmptyView.getVisibility() != View.GONE) {
            mEmptyView.setVisibility(View.GONE);
            mListView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Writes the node count into the shows area and wires the shows and schedule areas to the room
     * and nodes of this call. Each onRoomChanged calls it again, which replaces the listeners with
     * ones bound to the newer data.
     */
    private void setNodesView(final TvRoomsRoom room, final Nodes nodes) {

        final int showsNum = nodes.getSize();

        final View showView = mListHeaderView.findViewById(R.id.tvrooms_room_shows);
        if (showView != null) {
            ((TextView) showView.findViewById(R.id.tvrooms_room_shows_count)).setText(Integer.toString(showsNum));
            showView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    onNodesAreaClicked(room,nodes);
                }
            });
        }

        final View scheduleView = mListHeaderView.findViewById(R.id.tvrooms_room_schedule);
        if (scheduleView != null) {
            scheduleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    onScheduleButtonClicked(room);
                }
            });
        }
    }

    /**
     * The flags background shows when the room is official or hot. For example, isOfficial=false
     * and isHot=true makes the background and the hot flag visible and hides the official flag. A
     * private room adds the privacy drawable to the member count, and a public room clears it.
     */
    private void setRoomFlags(final boolean isOfficial, final boolean isHot, final boolean isPrivate) {
        final View flagsBackground = mListHeaderView.findViewById(R.id.tvrooms_room_flags_background);
        if (flagsBackground != null) {
            if (!isOfficial && !isHot) {
                flagsBackground.setVisibility(View.GONE);
            }
            else {
                flagsBackground.setVisibility(View.VISIBLE);
            }
        }

        final View officialFlag = mListHeaderView.findViewById(R.id.tvrooms_room_flag_official);
        if (officialFlag != null) {
            if (isOfficial) {
                officialFlag.setVisibility(View.VISIBLE);
            }
            else {
                officialFlag.setVisibility(View.GONE);
            }
        }

        final View hotFlag = mListHeaderView.findViewById(R.id.tvrooms_room_flag_hot);
        if (hotFlag != null) {
            if (isHot) {
                hotFlag.setVisibility(View.VISIBLE);
            }
            else {
                hotFlag.setVisibility(View.GONE);
            }
        }

        if (mMembersCountTextView != null) {
            if (isPrivate) {
                mMembersCountTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_bubble_privacy), null, null, null);
            }
            else {
                mMembersCountTextView.setCompoundDrawables(null, null, null, null);
            }
        }
    }

    /**
     * Requires a network connection and disables the button to block repeated clicks. An unchecked
     * button state leads to leaving the room and a checked one to joining. After a join attempt, a
     * user with connections gets invite enabled, while a user without them gets the join button
     * back.
     */
    private void onJoinButtonClicked() {
        if (isNetworkConnected()) {
            mButtonJoin.setEnabled(false);
            if (!mButtonJoin.isChecked()) {
                onLeaveRoom();
            }
            else {
                mLoadingView.setVisibility(View.VISIBLE);
                mCurrentRoomManager.joinRoomCheckingForLoginAsync(mActivity, new LoginChecker.LoginCheckerCallback() {
                    @Override
                    public void onUserHasConnections() {
                        mLoadingView.setVisibility(View.GONE);
                        mButtonInvite.setEnabled(true);
                    }

                    @Override
                    public void onUserDoesNotHaveConnections() {
                        mButtonJoin.setEnabled(true);
                        mLoadingView.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * Passes the room id under the "room_id" extra. FLAG_ACTIVITY_SINGLE_TOP avoids stacking a
     * second invite screen on top of an existing one.
     */
    private void onInviteButtonClicked() {
        if (isNetworkConnected()) {
            final Intent inviteFriendsIntent = new Intent(getActivity(), InviteFriendsActivity.class);
            inviteFriendsIntent.putExtra("room_id", mRoomId);
            inviteFriendsIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(inviteFriendsIntent);
        }
    }

    /**
     * Posting is allowed when the room is neither LOCKED nor LOCKED_ALLOW_REPLIES, or when the
     * user is an admin. The post action goes through executeDialoggedJoinedAction. Otherwise a
     * warning is shown: for example, a non-admin, non-joined user in a LOCKED_ALLOW_REPLIES room
     * gets the replies-allowed title, the join message and a follow button. The view argument is
     * not read, which lets onRoomChanged pass null.
     */
    @Override
    public void onFloatingPostButtonClicked(final View view) {
        if (isNetworkConnected()) {
            final TvRoomsRoom.TvRoomState roomState = mCurrentRoomManager.getModel().getState();
            final RoomUserStatus userStatus = mCurrentRoomManager.getUserStatus();
            if ((roomState != TvRoomsRoom.TvRoomState.LOCKED && roomState != TvRoomsRoom.TvRoomState.LOCKED_ALLOW_REPLIES)
                || (userStatus != null && userStatus.isAdmin())) {
                final Runnable action = new Runnable() {
                    @Override
                    public void run() {
                        openPostActivity();
                    }
                };
                mCurrentRoomManager.executeDialoggedJoinedAction(mActivity, action);
            }
            else {
                final boolean repliesAllowed = roomState == TvRoomsRoom.TvRoomState.LOCKED_ALLOW_REPLIES;
                final boolean isJoined = userStatus != null && userStatus.isJoined();
                showProperLockedRoomWarningDialog(repliesAllowed, isJoined);
            }
        }
    }

    @Override
    public void onFloatingNewPostsButtonClicked(final View view) {
        // Moves staged posts into the list and scrolls to position 1 when the model has featured
        // content, otherwise to position 0.
        mRepliesDownloaderManager.addStagedData();
        mListView.smoothScrollToPosition(mFeedModel.hasFeaturedContent() ? 1 : 0);
    }

    /**
     * The follow button is offered only to users who have not joined. Joined users get resource id
     * 0 and a null listener. The title depends on whether replies are allowed, and the message on
     * both flags, which gives four possible messages.
     */
    private void showProperLockedRoomWarningDialog(final boolean repliesAllowed, final boolean isJoined) {
        int msg;
        int title;
        int joinTextResId = 0;
        View.OnClickListener onJoinClicked = null;
        if (!isJoined) {
            joinTextResId = R.string.follow;
            onJoinClicked = new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    mCurrentRoomManager.joinRoomCheckingForLoginAsync(mActivity, null);
                }
            };
        }

        if (repliesAllowed) {
            title = R.string.tvrooms_room_locked_allowreplies_dialog_title;
            msg = isJoined ? R.string.tvrooms_room_locked_allowreplies_dialog_message : R.string.tvrooms_room_locked_allowreplies_join_dialog_message;
        }
        else {
            title = R.string.tvrooms_room_locked_dialog_title;
            msg = isJoined ? R.string.tvrooms_room_locked_dialog_message : R.string.tvrooms_room_locked_join_dialog_message;
        }

        WarningDialogFragment.showWarningDialog(mActivity.getSupportFragmentManager(), title, msg, joinTextResId, onJoinClicked);
    }

    private void openPostActivity() {
        // The room from the manager supplies the privacy flag, and the display name comes from
        // mRoom when it is present, otherwise from the title in the arguments. The post_ugc extra
        // is added only when the user status has the POST_UGC permission.
        final TvRoomsRoom room = mCurrentRoomManager.getModel();
        final RoomUserStatus userStatus = mCurrentRoomManager.getUserStatus();

        final Intent postIntent = new Intent(getActivity(), RoomPostActivity.class);
        postIntent.putExtra("room_id", mRoomId);
        postIntent.putExtra("room_name", mRoom != null? mRoom.getName() : mRoomTitle);
        postIntent.putExtra("private_room", room.isPrivate());
        if (userStatus != null && userStatus.hasPermission(RoomUserStatus.TvRoomUserPermissions.POST_UGC)) {
            postIntent.putExtra("post_ugc", true);
        }
        postIntent.putExtra("origin", getCurrentLocation().getLabel());
        postIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        startActivity(postIntent);
    }

    /**
     * Tracking location for shares and posts. Subclasses may override it to report a different
     * screen.
     */
    protected GaLocation getCurrentLocation() {
        return GaLocation.TV_ROOM;
    }

    private void onMembersAreaClicked() {
        if (isNetworkConnected()) {
            MembersActivity.startActivity(mActivity, mRoomId, mRoomTitle);
        }
    }

    private void onNodesAreaClicked(final TvRoomsRoom room, final Nodes nodes) {
        if (isNetworkConnected()) {
            NodesActivity.startActivity(mActivity, room, nodes);
        }
    }

    private void onScheduleButtonClicked(final TvRoomsRoom room) {
        // Collects the brand ids of the room's nodes for the schedule screen. A null brand list
        // opens nothing.
        final List<Nodes.NodeBrand> brandList = room.getNodes().getBrands();
        if (brandList != null) {
            final ArrayList<String> brandIds = new ArrayList<String>(brandList.size());
            for (final Nodes.NodeBrand nodeBrand : brandList) {
                brandIds.add(nodeBrand.getBrandId());
            }

            new ScheduleActivity.IntentBuilder(mActivity, ScheduleActivity.ScheduleType.TV_ROOM, brandIds)
                    .setTitle(room.getName())
                    .setSubtitle(getString(R.string.full_schedule))
                    .startActivity();
        }
    }

    @Override
    public void onRoomChanged(final TvRoomsRoom room, final RoomUserStatus userStatus) {
        // The feed context and mRoom are updated first, so later clicks and posts use the new
        // room. An accent color of -1 leaves the action bar color unchanged, and the color is
        // applied only inside TvRoomsRoomActivity.
        mFeedContext.setRoom(room);
        mRoom = room;

        final int color = room.getAccentColor();
        if (color != -1 && mActivity instanceof TvRoomsRoomActivity) {
            mActivity.setActionBarColor(color, true);
        }

        // The comment count goes to the parallax overlay or to the header bubble, which is filled
        // with the action bar color and made visible.
        if(isParallaxViewPresent){
            populateOverlayView(mRoom.getName(), Utils.formatK(mRoom.getCommentsCount()));

        }else{
            mCommentCountView.setText(Utils.formatK(mRoom.getCommentsCount()));
            ZeeBubbleView bubbleView = (ZeeBubbleView) mListHeaderView.findViewById(R.id.bubble);
            bubbleView.setFillColor(getActionBarColor());
            bubbleView.setVisibility(View.VISIBLE);
        }

        // Once detached, the method stops before touching the loading state, the flipper or the
        // activity.
        if (isDetached()) {
            return;
        }

        if (!mIsFirstRoomDownloadCompleted) {
            mIsFirstRoomDownloadCompleted = true;
        }

        // Hides the spinner if the first feed download has also completed. This happens before the
        // closed or suspended check, so the spinner is cleared in those cases too.
        onFirstRoomAndContentDownloadAfterResume();

        final TvRoomsRoom.TvRoomState roomState = room.getState();
        // Closed and suspended rooms switch the flipper to the "not open" page with a matching
        // message. The rest of the header is not filled in for them.
        if (roomState == TvRoomsRoom.TvRoomState.CLOSED || roomState == TvRoomsRoom.TvRoomState.SUSPENDED) {
            if (roomState == TvRoomsRoom.TvRoomState.CLOSED) {
                setUnableToOpenRoomView(R.string.tvrooms_notaccessdialog_close);
            }
            else {
                setUnableToOpenRoomView(R.string.tvrooms_notaccessdialog_suspended);
            }
            return;
        }

        setTitle(isParallaxViewPresent? "" : mRoom.getName());
        setSubtitle(isParallaxViewPresent? "" : getString(R.string.tvrooms_room_subtitle));

        mFeedPullToRefreshAttacher.setColor(getActionBarColor());

        // setImageUrlIfPresent and setTextIfPresent tolerate header layouts without these views.
        ViewUtils.setImageUrlIfPresent(mRoomImageView, room.getImageTemplate());
        ViewUtils.setTextIfPresent(mRoomTitleView, room.getName());

        final int memberCount = room.getUsersJoined();
        final String formattedMemberCount = Utils.formatK(memberCount);
        ViewUtils.setTextIfPresent(mMembersCountTextView, formattedMemberCount);

        // An empty or null description hides the description view instead of leaving a blank line.
        if (mRoomDescriptionView != null) {
            if (!TextUtils.isEmpty(room.getDescription())) {
                mRoomDescriptionView.setVisibility(View.VISIBLE);
                mRoomDescriptionView.setText(room.getDescription());
            }
            else {
                mRoomDescriptionView.setVisibility(View.GONE);
            }
        }

        setRoomFlags(room.isOfficial(), room.isHot(), room.isPrivate());
        updateJoinAndInviteButtons(room, userStatus);
        final Nodes nodes = room.getNodes();
        setNodesView(room, nodes);

        // Brand ids are collected here for the schedule search and for the activity. The list is
        // sized by the node count.
        final ArrayList<String> brandIds = new ArrayList<String>(nodes.getSize());
        for (final Nodes.NodeBrand nodeBrand : nodes.getBrands()) {
            brandIds.add(nodeBrand.getBrandId());
        }

        // The search runs only when at least one brand exists. When it completes, the callback
        // writes the schedule count and clears the task reference so onPause has nothing to
        // cancel.
        if (brandIds.size() > 0) {
            final SearchTask.Callback searchTaskCallback = new SearchTask.Callback() {
                @Override
                public void onScheduleSearchTaskComplete(final ArrayList<ScheduleSearchResult> scheduleItems) {
                    handleScheduleSearchResults(scheduleItems);
                    mScheduleSearchTask = null;
                }
            };
            mScheduleSearchTask = new ScheduleSearchTask(searchTaskCallback, brandIds);
            mScheduleSearchTask.execute();
        }

        // The activity receives the brand ids even when the list is empty.
        if (getActivity() instanceof TvRoomsRoomActivity) {
            ((TvRoomsRoomActivity) getActivity()).onRoomBrandIdsUpdated(brandIds);
        }

        // Replays a post request that was waiting for room data. The flag is cleared first so the
        // replay happens once.
        if (mUserWantsToPost) {
            mUserWantsToPost = false;
            onFloatingPostButtonClicked(null);
        }

        if (mActivity != null) {
            mActivity.supportInvalidateOptionsMenu();
        }

        // The banner wrapper is looked up in the fragment view first and then in the activity.
        // Nothing is shown when the room has no banner URL or neither view has a wrapper.
        if(shouldDisplaySponsorBanner()){
            String bannerUrl = mRoom.getSponsorBannerUrl();
            if(bannerUrl != null){
                FrameLayout bannerAdsWrapper = (FrameLayout) mFragmentView.findViewById(R.id.sponsorship_banner_wrapper);
                if(bannerAdsWrapper == null){
                    bannerAdsWrapper =  (FrameLayout)getActivity().findViewById(R.id.sponsorship_banner_wrapper);
                }
                if(bannerAdsWrapper != null){
                    mBannerAdsHandler.init(null, bannerUrl, bannerAdsWrapper, null);
                }
            }
        }
    }

    /**
     * A null or empty result leaves the schedule count as it was. Otherwise it shows the number of
     * results, for example "3" for three items.
     */
    private void handleScheduleSearchResults(final List<ScheduleSearchResult> scheduleItems) {
        if (scheduleItems != null && scheduleItems.size() > 0) {
            ViewUtils.setTextIfPresent(mScheduleCountTextView, Integer.toString(scheduleItems.size()));
        }
    }

    /**
     * Hook that lets subclasses turn off the sponsor banner.
     */
    protected boolean shouldDisplaySponsorBanner() {
        return true;
    }

    /**
     * Invite is enabled when the user has joined or the room is public. For example, a private
     * room with a user who has not joined keeps invite disabled and sets no share listener. A
     * missing status counts as not joined, and the join button is made visible and set without
     * animation.
     */
    protected void updateJoinAndInviteButtons(final TvRoomsRoom room, final RoomUserStatus userStatus) {
        final boolean isJoined;
        if (userStatus != null && userStatus.isJoined()) {
            isJoined = true;
        }
        else {
            isJoined = false;
        }

        if (mButtonJoin != null) {
            if (mButtonJoin.getVisibility() != View.VISIBLE) {
                mButtonJoin.setVisibility(View.VISIBLE);
            }
            mButtonJoin.setIsFollowingWithoutAnimation(isJoined);
        }

        if (mButtonInvite != null) {
            mButtonInvite.setEnabled(isJoined || !room.isPrivate());
        }

        if (!room.isPrivate()) {
            updateShareAction(room);
        }
    }

    /**
     * The plural string is chosen by membersNum, and brandTitle is appended after it. Only the
     * first title.length() characters get the medium typeface and dark gray color. For example, a
     * 9-character title with a brand title gets styled over 0..9, and the brand part keeps the
     * default style.
     */
    protected void setMembersOrShowsTitle(final TextView tv, final int pluralResId, final int membersNum, final String brandTitle) {
        final String title = getResources().getQuantityString(pluralResId, membersNum);
        final Spannable s = new SpannableString(title + brandTitle);
        final int len = title.length();
        final Typeface robotoMedium = TypefaceUtil.getRobotoMedium(tv.getContext());
        s.setSpan(new CustomTypefaceSpan("", robotoMedium), 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.zbxDarkGrayColor)), 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(s);
    }

    /**
     * Shows flipper child 1 and sets its message. The flip is skipped when that page is already
     * displayed.
     */
    private void setUnableToOpenRoomView(final int textResId) {
        if (mRootViewFlipper.getDisplayedChild() != 1) {
            mRootViewFlipper.setDisplayedChild(1);
        }
        final TextView text = (TextView) mRootViewFlipper.findViewById(R.id.tvrooms_room_notopen_text);
        text.setText(textResId);
    }

    /**
     * Requires both first downloads and a visible spinner, so whichever of onRoomChanged or the
     * first feed download finishes last hides it.
     */
    private void onFirstRoomAndContentDownloadAfterResume() {
        if (mIsFirstContentDownloadCompleted && mIsFirstRoomDownloadCompleted && mLoadingView.getVisibility() == View.VISIBLE) {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    protected void updateShareAction(final TvRoomsRoom room) {
        mActivity.setShareListener(new TvRoomShare(room, getCurrentLocation()));
    }

    /**
     * Lets the host report connectivity. A lost connection makes isNetworkConnected fail until
     * this is called with true or a usable user status arrives.
     */
    public void onConnectionChanged(final boolean isConnected) {
        mConnectionLost = !isConnected;
    }

    /**
     * When mConnectionLost is set, the assignment inside the condition is skipped and the manager
     * is not queried. Every false result shows the no-connection toast, so callers only need to
     * return on false.
     */
    public boolean isNetworkConnected() {
        boolean isConnected;
        if (mConnectionLost || !(isConnected = mCurrentUserManager.isNetworkConnected())) {
            mToastManager.showNoInternetConnectionError();
            isConnected = false;
        }
        return isConnected;
    }

    /**
     * Runs when the first feed download finishes. A model count of zero shows the no-comments
     * area, then the flag is set and the spinner check runs.
     */
    private final OnFirstDownloadCompletedListener mOnFirstDownloadCompletedListener = new OnFirstDownloadCompletedListener() {
        @Override
        public void onFirstDownloadCompleted() {
            final boolean isEmpty = mRepliesDownloaderManager.getModel().getModelCount() == 0;
            setNoCommentsUiVisibility(isEmpty);

            mIsFirstContentDownloadCompleted = true;
            onFirstRoomAndContentDownloadAfterResume();
        }
    };

    /**
     * Changes before the first download are ignored, so the empty area does not flash while
     * loading. Afterwards it shows exactly when the adapter has no rows.
     */
    private final DataSetObserver mContentObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (mIsFirstContentDownloadCompleted) {
                if (mContentAdapter.getCount() > 0) {
                    setNoCommentsUiVisibility(false);
                }
                else {
                    setNoCommentsUiVisibility(true);
                }
            }
        }
    };

    @Override
    public void onMembersChanged(final TvRoomsMembersManager.MembersType membersType, final List<TvRoomUser> members) {
    }

    @Override
    public void onCurrentRoomDataInvalidated() {
    }

    @Override
    public void onError(final VolleyError error) {
        // A 401 on a private room shows the unauthorized message and returns without a toast. A
        // 401 on a public room finishes the activity and still shows the generic error toast. Any
        // other error only shows the toast.
        if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
            if (mCurrentRoomManager.getModel().isPrivate()) {
                setUnableToOpenRoomView(R.string.tvrooms_unauthorizeddialog_private_message);
                return;
            }
            mActivity.finish();
        }

        mToastManager.showGenericServerError();
    }

    /**
     * The report request starts only after the user confirms in the warning dialog. The success
     * toast uses the application context, so it does not need this fragment's activity.
     */
    private void showReportRoomDialog() {
        WarningDialogFragment.showWarningDialog(mActivity.getSupportFragmentManager(), R.string.tvrooms_room_reportdialog_title,
                R.string.tvrooms_room_reportdialog_message, R.string.tvrooms_cancel, R.string.report,
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        BeldetroApplication.get(TvRCurrentRoomManager.class).reportCurrentRoomAsync(new RhetoricalZeeRequest.RhetoricalListener() {
                            @Override
                            public void onResponse() {
                                Toast.makeText(BeldetroApplication.getInstance().getApplicationContext(),
                                        R.string.tvrooms_room_report_succeded, Toast.LENGTH_LONG).show();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(final VolleyError error) {
                                if (error instanceof NoConnectionError) {
                                    mToastManager.showNoInternetConnectionError();
                                }
                                else {
                                    mToastManager.showGenericServerError();
                                }
                            }
                        });
                    }
                });
    }

    /**
     * The parallax base class places this header in the sliding layout.
     */
    @Override
    protected View getHeaderView() {
        return mListHeaderView;
    }

    /**
     * Replaces mRoomImageView with a freshly inflated view, so onRoomChanged loads the room image
     * into the parallax image instead of the header one.
     */
    @Override
    protected ZeeNetworkImageView createParallaxImageView() {
        mRoomImageView = (ZeeNetworkImageView) View.inflate(getActivity(), R.layout.master_header_view_image, null);

        return mRoomImageView;
    }

    /**
     * Builds a new parallax layout around a new image view on each call.
     */
    @Override
    protected ParallaxFrameLayout getSlidingOnParallaxLayout() {
        return createParallaxFrameLayout(createParallaxImageView());
    }

    /**
     * The overlay is built over slidingOnParallaxLayout. onRoomChanged fills it through
     * populateOverlayView with the name and comment count.
     */
    @Override
    protected AbstractOverlayView getParallaxOverlayView() {
        return new TitleAndBubbleOverlayViewHelper(getActivity(), slidingOnParallaxLayout);
    }

}
