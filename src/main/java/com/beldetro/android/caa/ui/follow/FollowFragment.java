/*
 * Fragment that shows one kind of follow list, such as a user's followers, followed shows or
 * suggested celebrities, chosen by a FollowType. The type comes from the arguments bundle in
 * onAttach, otherwise from the host's Contract, and is saved across restarts; the Contract also
 * gives the profile user id. onCreateView inflates the layout once, picks a profile-specific or
 * feed empty view, and wires a FollowAdapter whose data source is built from the type and the
 * injected services, plus a click handler that opens entity or profile screens. Lifecycle
 * callbacks forward start, stop, resume and pause to the adapter and the empty-view manager, and
 * the nested enums give each type its title, tracking location and image and button resources.
 */
package com.beldetro.android.caa.ui.follow;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.AdapterView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.entity.ui.EntityMasterDetailActivity;
import com.beldetro.android.caa.follow.FollowManager;
import com.beldetro.android.caa.follow.Followable;
import com.beldetro.android.caa.home.feed.FeedApi;
import com.beldetro.android.caa.home.feed.GenresController;
import com.beldetro.android.caa.home.feed.json.FeedDescriptor;
import com.beldetro.android.caa.ui.feed.FeedEmptyView;
import com.beldetro.android.caa.ui.feed.FeedEmptyViewManager;
import com.beldetro.android.caa.ui.profile.MyProfileFragment;
import com.beldetro.android.caa.ui.profile.ProfileActivity;
import com.beldetro.android.caa.ui.profile.UserProfileFragment;
import com.beldetro.android.caa.ui.profile.detail.ProfileDetailEmptyView;
import com.beldetro.android.caa.ui.profile.detail.following.MyProfileFollowingFragment;
import com.beldetro.android.caa.ui.profile.detail.following.ProfileFollowersActivity;
import com.beldetro.android.caa.ui.profile.detail.following.ProfileFollowingActivity;
import com.beldetro.android.caa.ui.profile.detail.following.UserProfileFollowingFragment;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;
import com.beldetro.android.caa.ui.shared.ZeeContractFragment;
import com.beldetro.android.caa.utils.adapter.AdapterDataSource;
import com.beldetro.android.caa.utils.collections.Maps;

import java.util.Map;

import javax.inject.Inject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import tracking.easytracker.beldetro.EasyTracker;
import tracking.easytracker.beldetro.GaLocation;

public class FollowFragment extends ZeeContractFragment<FollowFragment.Contract> {
    public static final String EXTRAS_FOLLOW_TYPE = "followType";
    public static final String EXTRAS_USERID = "userId";

    /**
     * Filled by the inject call in onCreate through FollowFragment$$InjectAdapter, which assigns
     * these fields directly, so they cannot be private; they must be set before onCreateView reads
     * them.
     */
    @Inject
    FeedApi mFeedApi;
    @Inject
    GenresController mGenresController;
    @Inject
    FollowManager mFollowManager;

    /**
     * Built only when the list is not on a profile page, so on a profile page it stays null, the
     * adapter receives null and onResume and onPause skip it.
     */
    private FeedEmptyViewManager mEmptyViewManager;
    /**
     * Resolved in order from the arguments, the Contract and the saved state; later steps branch
     * on it and several check it for null.
     */
    private FollowType mFollowType;

    /**
     * Kept across view recreation so the list, adapter and listeners are built only once per
     * fragment instance.
     */
    private View mFragmentView;
    private FollowAdapter mFollowAdapter;

    /**
     * Profile user id from the Contract, read on every attach; passed to the data source and
     * adapter, sent as the uid tracking parameter, and compared with the current user to pick
     * empty-view text.
     */
    private String mUserId;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BeldetroApplication.inject(this);
        // The saved type is needed before onCreateView, when neither the arguments nor the
        // contract supplied one.
        if (savedInstanceState != null && mFollowType == null) {
            mFollowType = (FollowType) savedInstanceState.getSerializable(EXTRAS_FOLLOW_TYPE);
        }
	}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setHasOptionsMenu(true);
        // Arguments win over the Contract; the null checks keep a type already set from being
        // overwritten when the fragment is attached again.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (mFollowType == null) {
                mFollowType =(FollowType) bundle.getSerializable(EXTRAS_FOLLOW_TYPE);
            }
        }

        if (mFollowType == null) {
            mFollowType = getContract().getFollowType();
        }
        // Unlike the type, the user id is always taken from the Contract and replaced on each
        // attach.
        mUserId = getContract().getProfileUserId();
    }


	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stored under the same key the arguments use, so onCreate reads it the same way.
		outState.putSerializable(EXTRAS_FOLLOW_TYPE, mFollowType);
		super.onSaveInstanceState(outState);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Second and later calls reuse the cached view; the else branch below only detaches it
        // from its old parent.
        if (mFragmentView == null) {
            mFragmentView = inflater.inflate(R.layout.follow_fragment, container, false);

            FeedEmptyView feedEmptyView = (FeedEmptyView) mFragmentView.findViewById(R.id.empty);

            // Only SUGGESTED_GENRES gets the genres layout; every other type, including null, gets
            // the phone layout.
            feedEmptyView.setLayoutType(mFollowType == FollowType.SUGGESTED_GENRES ? FeedEmptyView.LayoutType.GENRES : FeedEmptyView.LayoutType.PHONE);
            
            StickyListHeadersListView list = (StickyListHeadersListView) mFragmentView.findViewById(R.id.followers_list);
        	//when this fragment is in a profile page
        	//we have to support an empty view specific to the profile detail
            if(isOnProfilePage()) {
                // Profile pages use a separate empty view configured by follow type, and no
                // FeedEmptyViewManager is created for them.
                ProfileDetailEmptyView profileEmptyView = setupProfileEmptyView();
                list.setEmptyView(profileEmptyView);
            } else {

                if(mFollowType == FollowType.SETUP_FOLLOW_HOT_SHOWS || mFollowType == FollowType.SETUP_FOLLOW_HOT_CELEBS) {
                    // The refresh listener reads mFollowAdapter when clicked, not now, so it
                    // reaches the adapter assigned further down.
                    final View.OnClickListener mRefreshListener = new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            mFollowAdapter.loadFollowables();
                        }
                    };

                    // Only the two setup types get a refresh action on their empty view; other
                    // feed types use the manager without one.
                    mEmptyViewManager = new FeedEmptyViewManager(feedEmptyView, mFollowType, mRefreshListener);
                } else {
                    mEmptyViewManager = new FeedEmptyViewManager(feedEmptyView, mFollowType);
                }

                list.setEmptyView(feedEmptyView);
            }

            // Last chance to resolve the type from the Contract before the adapter is built;
            // without a type no adapter or click handling is attached.
            if (mFollowType == null) {
                mFollowType = getContract().getFollowType();
            }


            if(mFollowType!=null) {
                // mBus, mActivity and mCurrentUserManager come from the base class; the data
                // source depends on type, services and user id, and the adapter receives the
                // empty-view manager, which may be null.
                AdapterDataSource<Followable> dataSource = FollowAdapter.createDataSourceForFollowType(mFollowType, mFeedApi, mGenresController, mFollowManager, mBus, mUserId);

                mFollowAdapter = new FollowAdapter(mActivity, mCurrentUserManager,  mFollowType, mUserId, mEmptyViewManager, dataSource);
                list.setAdapter(mFollowAdapter);

                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Followable selectedFollowable = mFollowAdapter.getItem(position);
                        // Show-like types always open the entity screen; people-like types try the
                        // entity screen and fall back to a profile; suggested users always open a
                        // profile. For example, a ME_FOLLOWERS row holding a FeedDescriptor opens
                        // the entity screen, while any other Followable opens ProfileActivity with
                        // its id and name.
                        switch (mFollowType) {
                            case HOT_SHOWS:
                            case FOLLOWED_SHOWS:
                            case FOLLOWED_GENRES:
                            case FOLLOWED_GAMES:
                            case SUGGESTED_SHOWS:
                            case SUGGESTED_GENRES:
                                startEntityActivity(selectedFollowable, GaLocation.SUGGESTED_SHOWS);
                                break;
                            case SUGGESTED_CELEBS:
                                startEntityOrProfileActivity(selectedFollowable, GaLocation.SUGGESTEDCELEBS);
                                break;
                            case SUGGESTED_USERS:
                                ProfileActivity.startActivity(getActivity(), selectedFollowable.getId(), selectedFollowable.getName());
                                break;
                            case USER_FOLLOWERS:
                                startEntityOrProfileActivity(selectedFollowable, GaLocation.FOLLOWERS_LIST);
                                break;
                            case USER_FOLLOWING:
                                startEntityOrProfileActivity(selectedFollowable, GaLocation.FOLLOWING_LIST);
                                break;
                            case ME_FOLLOWING:
                                startEntityOrProfileActivity(selectedFollowable, GaLocation.ME_FOLLOWING);
                                break;
                            case ME_FOLLOWERS:
                                startEntityOrProfileActivity(selectedFollowable, GaLocation.ME_FOLLOWERS);
                                break;
                            case SETUP_FOLLOW_HOT_CELEBS:
                            case SETUP_FOLLOW_HOT_SHOWS:
                                // In the setup flows a tap anywhere on the row is forwarded to the
                                // row's follow button, so it toggles following; rows without that
                                // button ignore the tap.
                                ZFollowButton followButton = (ZFollowButton) view.findViewById(R.id.button);
                                if(followButton != null) {
                                    followButton.performClick();
                                }
                                break;

                }
            }

                // Falls back to the profile screen both when the item is not a FeedDescriptor and
                // when EntityMasterDetailActivity.startActivity reports false.
                private void startEntityOrProfileActivity(Followable selectedFollowable, GaLocation followsGaLocation) {
                    if(!startEntityActivity(selectedFollowable, followsGaLocation)) {
                        ProfileActivity.startActivity(getActivity(), selectedFollowable.getId(), selectedFollowable.getName());
                    }
                }

                // Returns false without starting anything for items that are not FeedDescriptor;
                // otherwise returns whatever the entity activity launcher reports.
                private boolean startEntityActivity(Followable followable, GaLocation followsGaLocation) {
                    if (!(followable instanceof FeedDescriptor)) {
                        return false;
                    } else {
                        return EntityMasterDetailActivity.startActivity(mActivity, (FeedDescriptor) followable, followsGaLocation);
                    }
                }
            });
        }
        } else {
            // A cached view may still belong to the previous container; Android throws if a view
            // that has a parent is added again, so it is removed first.
            if (mFragmentView.getParent() != null) {
                ((ViewManager) mFragmentView.getParent()).removeView(mFragmentView);
            }
        }
        return mFragmentView;
    }

   @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Menus are added only while this fragment is visible and the parent check passes, and
        // only for ME_FOLLOWING (follow menu) and followed genres or shows (new feed menu).
        if ((mFollowType != null) && isVisible() && isMenuVisibleInAllParents()) {
            switch (mFollowType) {
                case ME_FOLLOWING:
                    inflater.inflate(R.menu.follow_menu, menu);
                    break;
                case FOLLOWED_GENRES:
                case FOLLOWED_SHOWS:
                    inflater.inflate(R.menu.new_feed_menu, menu);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.feed_follow: {
                // Followed genres open the genres tab; every other type, for example
                // FOLLOWED_SHOWS or ME_FOLLOWING, opens the shows tab.
                FollowMoreActivity.Tab tabToOpen = mFollowType == FollowType.FOLLOWED_GENRES ? FollowMoreActivity.Tab.GENRES :
                    FollowMoreActivity.Tab.SHOWS;
                FollowMoreActivity.startActivity(getActivity(), GaLocation.ME_FOLLOWING, tabToOpen);
                break;
            }
            case R.id.invite_friends:
                ZeeActivityBase.inviteZoBeldetro(mActivity);
                break;
            default:
                // Unknown items go to the base class, whose answer is returned instead of true.
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Tracking fires on each start, so returning to the fragment logs the page again.
        trackPageView();
        // The adapter is null when no type was resolved at view creation.
        if(mFollowAdapter!=null) {
            mFollowAdapter.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mEmptyViewManager != null) {
            mEmptyViewManager.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mEmptyViewManager != null) {
            mEmptyViewManager.onPause();
        }
    }

    @Override
    public void onStop() {
        // The adapter is stopped before the base class stops, mirroring onStart where it starts
        // after.
        if(mFollowAdapter!=null) {
            mFollowAdapter.onStop();
        }
        super.onStop();
    }


	private void trackPageView(){
    	// Only the four follower and following list types are tracked. Both following types map to
    	// USER_FOLLOWING_LIST and both follower types to USER_FOLLOWERS_LIST; for example
    	// ME_FOLLOWERS logs USER_FOLLOWERS_LIST with uid set to mUserId.
    	if(mFollowType == FollowType.USER_FOLLOWING || mFollowType == FollowType.USER_FOLLOWERS ||
                mFollowType == FollowType.ME_FOLLOWING  || mFollowType == FollowType.ME_FOLLOWERS){
            EasyTracker.GaEvent event = (mFollowType == FollowType.USER_FOLLOWING || mFollowType == FollowType.ME_FOLLOWING) ? EasyTracker.GaEvent.USER_FOLLOWING_LIST :
                    EasyTracker.GaEvent.USER_FOLLOWERS_LIST;
    		 Map<String, Object> gaParams = Maps.newHashMap();
    		 gaParams.put("uid", mUserId);
             mEasyTracker.trackEvent(event, gaParams);
    	}
	}

    @Override
    protected Class<Contract> getContractClass() {
        return Contract.class;
    }

	private boolean isOnProfilePage() {
		// True for the four profile fragments as parents and for any ProfileFollowingActivity
		// host; a ProfileFollowersActivity host counts only for USER_FOLLOWERS or ME_FOLLOWERS.
		// The type check sees mFollowType as it is when onCreateView calls this, before that
		// method's own Contract fallback.
		return (getParentFragment() instanceof MyProfileFollowingFragment)
                || (getParentFragment() instanceof UserProfileFollowingFragment)
                || (getParentFragment() instanceof MyProfileFragment)
                || (getParentFragment() instanceof UserProfileFragment)
                || getActivity() instanceof ProfileFollowingActivity
                || (getActivity() instanceof ProfileFollowersActivity
                && (mFollowType == FollowType.USER_FOLLOWERS
                || mFollowType== FollowType.ME_FOLLOWERS));
	}

	private ProfileDetailEmptyView setupProfileEmptyView() {
		//detail page empty view
    	ProfileDetailEmptyView emptyProfileView = (ProfileDetailEmptyView) mFragmentView.findViewById(R.id.empty_profile);
        // Decides between the _me and _user wording for shows, genres and games; follower and
        // following types have fixed wording per type instead.
        final boolean isMe = mCurrentUserManager.isMe(mUserId);
        // Types outside the switch leave both at 0, and those zeros are still passed to the view;
        // a null type skips setup and returns the view as found.
        int textId = 0, drawableId = 0;
    	if(mFollowType != null) {
	    	switch(mFollowType) {
	    		case USER_FOLLOWERS:
	    		textId = R.string.profile_empty_followers_user;
	    		drawableId = R.drawable.ic_profile_empty_followers;
	    		break;
	    		case USER_FOLLOWING:
	    		textId = R.string.profile_empty_following_users_user;
	    		drawableId = R.drawable.ic_profile_empty_following;
	    		break;
	    		case ME_FOLLOWERS:
	    		textId = R.string.profile_empty_followers_me;
	    		drawableId = R.drawable.ic_profile_empty_followers;
	    		break;
	    		case ME_FOLLOWING:
	    		textId = R.string.profile_empty_following_users_me;
	    		drawableId = R.drawable.ic_profile_empty_following;
	    		break;
	    		case FOLLOWED_SHOWS:
                textId = isMe ? R.string.profile_empty_following_shows_me : R.string.profile_empty_following_shows_user;
                drawableId = R.drawable.ic_profile_empty_shows;
	    		break;
	    		case FOLLOWED_GENRES:
                textId = isMe ? R.string.profile_empty_following_genres_me : R.string.profile_empty_following_genres_user;
                drawableId = R.drawable.ic_profile_empty_shows;
	    		break;
	    		case FOLLOWED_GAMES:
                textId = isMe ? R.string.profile_empty_following_games_me : R.string.profile_empty_following_games_user;
                drawableId = R.drawable.ic_profile_empty_shows;
	    		break;
	    		default:
	    		break;
	    	}
	    	emptyProfileView.setText(textId);
	    	emptyProfileView.setDrawable(drawableId);
    	}
		return emptyProfileView;
	}

    /**
     * Each type carries the list title string, a tracking location and the FollowStyle used for
     * images and buttons. The three followed types share ME_FOLLOWING as location, and the click
     * handler in onCreateView picks its own tracking locations rather than reading these.
     */
    public enum FollowType {
        ME_FOLLOWERS(R.string.followers, GaLocation.ME_FOLLOWERS, FollowStyle.PERSON),
        ME_FOLLOWING(R.string.people, GaLocation.ME_FOLLOWING, FollowStyle.PERSON),
        USER_FOLLOWERS(R.string.followers, GaLocation.FOLLOWERS_LIST, FollowStyle.PERSON),
        USER_FOLLOWING(R.string.following, GaLocation.FOLLOWING_LIST, FollowStyle.PERSON),
        FOLLOWED_SHOWS(R.string.shows, GaLocation.ME_FOLLOWING, FollowStyle.SHOW),
        FOLLOWED_GENRES(R.string.genres, GaLocation.ME_FOLLOWING, FollowStyle.SHOW),
        FOLLOWED_GAMES(R.string.games, GaLocation.ME_FOLLOWING, FollowStyle.SHOW),
        SUGGESTED_SHOWS(R.string.suggested_shows, GaLocation.SUGGESTEDSHOWS, FollowStyle.SHOW),
        SUGGESTED_CELEBS(R.string.hot_celebrities, GaLocation.SUGGESTEDCELEBS, FollowStyle.PERSON),
        SUGGESTED_USERS(R.string.people, GaLocation.SUGGESTEDUSERS, FollowStyle.PERSON),
        SUGGESTED_GENRES(R.string.genres, GaLocation.SUGGESTEDGENRES, FollowStyle.SHOW),
        HOT_SHOWS(R.string.hot_shows, GaLocation.HOTSHOWS, FollowStyle.SHOW),
        SETUP_FOLLOW_HOT_SHOWS(R.string.hot_shows, GaLocation.HOTSHOWS, FollowStyle.SHOW),
        SETUP_FOLLOW_HOT_CELEBS(R.string.hot_celebrities, GaLocation.HOTCELEBS, FollowStyle.PERSON);

        private int mTitleResId;
        private GaLocation mFollowLocation;
        private FollowStyle mFollowStyle;
        private FollowType(int titleResId, GaLocation followLocation, FollowStyle followStyle) {
            mTitleResId = titleResId;
            mFollowLocation = followLocation;
            mFollowStyle = followStyle;
        }
        public int getTitleResId() {
            return mTitleResId;
        }

        public GaLocation getFollowLocation() {
            return mFollowLocation;
        }

        public FollowStyle getFollowStyle() {
            return mFollowStyle;
        }
    }

    /**
     * SHOW and PERSON share the image height and differ in image width and in the unchecked and
     * checked follow button drawables.
     */
    public enum FollowStyle {
        SHOW(R.dimen.follow_img_width_big,R.dimen.follow_img_height, R.drawable.ic_follow_normal, R.drawable.ic_follow_active),
        PERSON(R.dimen.follow_img_width_square, R.dimen.follow_img_height,R.drawable.ic_user_follow_normal,R.drawable.ic_user_follow_active);

        private int mImageWidthRes, mImageHeightRes, mFollowBtnUncheckedRes, mFollowBtnCheckedRes;

        private FollowStyle(int imageWidthRes, int imageHeightRes, int followBtnUncheckedRes, int followBtnCheckedRes) {
            mImageWidthRes = imageWidthRes;
            mImageHeightRes = imageHeightRes;
            mFollowBtnUncheckedRes = followBtnUncheckedRes;
            mFollowBtnCheckedRes = followBtnCheckedRes;
        }

        public int getImageWidthRes() {
            return mImageWidthRes;
        }

        public int getImageHeightRes() {
            return mImageHeightRes;
        }

        public int getFollowBtnUncheckedRes() {
            return mFollowBtnUncheckedRes;
        }

        public int getFollowBtnCheckedRes() {
            return mFollowBtnCheckedRes;
        }

    }

    /**
     * Implemented by the host and reached through getContract; it supplies the follow type when
     * the arguments lack one and the profile user id on every attach.
     */
    public interface Contract {
        FollowType getFollowType();
        String getProfileUserId();
    }
}
