/*
 * Feeds a sticky-header list of followable items (shows, genres, celebrities, users, TV rooms)
 * from an AdapterDataSource picked by follow type, and draws each row with a follow button. The
 * adapter is the data source's listener: it turns the empty view's loading state on before loads
 * and off when a load ends or fails. For endless sources a trailing placeholder row is added, and
 * drawing it asks the source for the next page. onStart and onStop register and unregister on the
 * event bus and start or stop the source; while registered, a switch to connected user status
 * reloads an empty source.
 */
package com.beldetro.android.caa.ui.follow;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.follow.FollowManager;
import com.beldetro.android.caa.follow.Followable;
import com.beldetro.android.caa.home.PlaceholderView;
import com.beldetro.android.caa.home.feed.FeedApi;
import com.beldetro.android.caa.home.feed.GenresController;
import com.beldetro.android.caa.home.feed.json.FeedDescriptor;
import com.beldetro.android.caa.home.feed.json.HotShowsForGenresResponse;
import com.beldetro.android.caa.home.feed.json.node.BrandNode;
import com.beldetro.android.caa.tvrooms.models.data.TvRoomsRoom;
import com.beldetro.android.caa.ui.feed.FeedEmptyViewManager;
import com.beldetro.android.caa.ui.shared.ListSectionViewHolder;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.user.UserStatusChangedEvent;
import com.beldetro.android.caa.user.connector.user.User;
import com.beldetro.android.caa.utils.adapter.AdapterDataSource;

import images.ZeeNetworkImageView;

import misc.Utils;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import tracking.easytracker.beldetro.FollowTracker;
import tracking.easytracker.beldetro.GaLocation;
import tracking.easytracker.beldetro.event.GaFollowEvent;

public class FollowAdapter extends BaseAdapter
        implements AdapterDataSource.DataSourceListener, StickyListHeadersAdapter {

    private final Context mContext;
    private final Bus mBus;
    private final CurrentUserManager mCurrentUserManager;
    private final FeedEmptyViewManager mEmptyViewManager;
    private final FollowFragment.FollowType mFollowType;
    private final PlaceholderView mPlaceholderView;
    /**
     * Every count, item and load goes through this source; it is set once in the constructor.
     */
    private AdapterDataSource<Followable> mDataSource;

    /**
     * Pixel sizes from the follow style, written into every row image's layout params in
     * setFollowable.
     */
    private int mItemImgHeight;
    private int mItemImgWidth;

    /**
     * Only the two setup types start loading here; other types do not load in the constructor. A
     * null data source throws at setDataSourceListener, so the factory's null result must not
     * reach this point.
     */
    public FollowAdapter(final Context context, final CurrentUserManager currentUserManager, final FollowFragment.FollowType followingType, String userId,
                         FeedEmptyViewManager emptyViewManager,
                         AdapterDataSource<Followable> dataSource) {
        BeldetroApplication.inject(this);

        mContext = context;
        mCurrentUserManager = currentUserManager;
        mEmptyViewManager = emptyViewManager;
        mFollowType = followingType;
        mPlaceholderView = new PlaceholderView(context);
        mBus = BeldetroApplication.get(Bus.class);

        // Registering as listener before the first load makes sure onLoadFinished or onLoadError
        // of that load reaches this adapter.
        dataSource.setDataSourceListener(this);
        mDataSource = dataSource;
        final FollowFragment.FollowStyle followStyle = followingType.getFollowStyle();
        // getDimension returns float pixels and the cast truncates, so 72.6 becomes 72.
        mItemImgWidth  = (int) context.getResources().getDimension(followStyle.getImageWidthRes());
        mItemImgHeight = (int) context.getResources().getDimension(followStyle.getImageHeightRes());

        if (followingType == FollowFragment.FollowType.SETUP_FOLLOW_HOT_SHOWS || followingType == FollowFragment.FollowType.SETUP_FOLLOW_HOT_CELEBS) {
            loadFollowables();
        }
    }

    /**
     * Maps each follow type to its data source; USER_FOLLOWERS and ME_FOLLOWERS use the same
     * factory with userId, and SETUP_FOLLOW_HOT_SHOWS is the only feed source built without the
     * bus. A type not listed falls through to null.
     */
    public static AdapterDataSource<Followable> createDataSourceForFollowType(FollowFragment.FollowType followType, FeedApi feedApi,
                                                        GenresController genresController, FollowManager followManager, Bus bus, String userId) {
        switch (followType) {
            case HOT_SHOWS:
                return FeedFollowDataSource.createHotShowsDataSource(feedApi, followManager, bus);
            case SETUP_FOLLOW_HOT_SHOWS:
                return FeedFollowDataSource.createHotShowsForGenresDataSourceB(feedApi, followManager);
            case SETUP_FOLLOW_HOT_CELEBS:
                return FeedFollowDataSource.createHotCelebsDataSource(feedApi, followManager, bus);
            case SUGGESTED_CELEBS:
                return FeedFollowDataSource.createSuggestedCelebsDataSource(feedApi, followManager, bus);
            case SUGGESTED_USERS:
                return new SuggestedUsersDataSource(feedApi);
            case SUGGESTED_SHOWS:
                return FeedFollowDataSource.createSuggestedShowsDataSource(feedApi, followManager, bus);
            case SUGGESTED_GENRES:
                return FeedFollowDataSource.createSuggestedGenresDataSource(feedApi, followManager, bus);
            case FOLLOWED_SHOWS:
                return FeedFollowDataSource.createFollowedShowsDataSource(followManager, bus);
            case FOLLOWED_GENRES:
                return FeedFollowDataSource.createFollowedGenresDataSource(followManager, bus);
            case FOLLOWED_GAMES:
                return FeedFollowDataSource.createFollowedGamesDataSource(followManager, bus);
            case USER_FOLLOWERS:
                return UserFollowDataSource.createUserFollowersDataSource(followManager, userId);
            case ME_FOLLOWERS:
                return UserFollowDataSource.createUserFollowersDataSource(followManager, userId);
            case USER_FOLLOWING:
                return PeopleFollowDataSource.createUserFollowingPeopleDataSource(followManager, bus, userId);
            case ME_FOLLOWING:
                return PeopleFollowDataSource.createMeFollowingPeopleDataSource(followManager, bus);

        }
        return null;
    }

    /**
     * An endless source with more pages gets one extra row for the placeholder: 20 items with
     * hasMore gives 21, without it 20. An empty endless source stays at 0, so no placeholder
     * appears and the empty view can show. Non-endless sources return the raw count.
     */
    @Override
    public int getCount() {
        int count = mDataSource.getCount();

        if (mDataSource.isEndless()) {
            if (count == 0) {
                count = 0;
            } else {
                count += (mDataSource.hasMore() ? 1 : 0);
            }
        }

        return count;
    }

    @Override
    public Followable getItem(int i) {
        return mDataSource.getItem(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The placeholder row sits at index mDataSource.getCount(), so it is never clickable; rows are
     * also disabled when there is no follow type.
     */
    @Override
    public boolean isEnabled(int position) {
        return position < mDataSource.getCount() && mFollowType != null;
    }

    /**
     * A position past the loaded items can only be the placeholder; returning it triggers the next
     * page load, so scrolling to the end paginates. The same placeholder instance is returned each
     * time.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view;

        if (mDataSource.isEndless() && position >= mDataSource.getCount() && mDataSource
                .hasMore()) {
            loadFollowables();
            view = mPlaceholderView;
        } else {
            final Followable followable = getItem(position);
            // A recycled placeholder has no view holder tag, so the cast below would fail;
            // dropping it forces a fresh inflate.
            if (convertView instanceof PlaceholderView) { convertView = null; }

            FollowViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.follow_list_item, parent, false);
                viewHolder = new FollowViewHolder(this, convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (FollowViewHolder) convertView.getTag();
            }

            viewHolder.setFollowable(followable);

            view = convertView;
        }

        return view;
    }

    /**
     * Marks the empty view as loading, then asks the source for another page; results come back
     * through onLoadFinished or onLoadError.
     */
    public void loadFollowables() {
        if (mEmptyViewManager != null) {
            mEmptyViewManager.setIsLoading(true);
        }
        mDataSource.loadMoreData();
    }

    /**
     * Loading is shown before the source starts, and the bus registration lets
     * onUserStatusChangedEvent receive events.
     */
    void onStart() {
        if (mEmptyViewManager != null) {
            mEmptyViewManager.setIsLoading(true);
        }

        mBus.register(this);
        mDataSource.onStart();
    }

    /**
     * Pair each call with an earlier onStart, since it unregisters from the Otto bus.
     */
    void onStop() {
        mBus.unregister(this);
        mDataSource.onStop();
    }

    @Subscribe
    public void onUserStatusChangedEvent(UserStatusChangedEvent statusChangedEvent) {
        final CurrentUserManager.UserStatus newStatus = statusChangedEvent.getUserStatus();
        if (newStatus == CurrentUserManager.UserStatus.CONNECTED && mDataSource.isEmpty()) {
            mDataSource.reload();
        }
    }

    @Override
    public void onLoadFinished() {
        if (mEmptyViewManager != null) {
            mEmptyViewManager.setIsLoading(false);
        }
    }

    @Override
    public void onLoadError() {
        if (mEmptyViewManager != null) {
            mEmptyViewManager.setIsLoading(false);
        }

        if (mDataSource.isEndless()) {
            mPlaceholderView.setState(PlaceholderView.State.ERROR);
        }
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        View view;
        if (mFollowType != FollowFragment.FollowType.SETUP_FOLLOW_HOT_SHOWS) {
            view = new View(mContext);
            view.setVisibility(View.GONE);
        } else {
            final ListSectionViewHolder viewHolder = ListSectionViewHolder.get(mContext, convertView, parent);
            viewHolder.setSectionName(((HotShowsForGenresResponse.FeedDescriptorWithGenre) getItem(position)).getGenreName());
            view = viewHolder.getView();
        }

        return view;
    }

    /**
     * {@link se.emilsjolander.stickylistheaders.StickyListHeadersListView} uses this to
     * determine which rows can be grouped together under sticky headers.
     * For the setup hot shows list, rows are grouped by genre;
     * otherwise all rows get the same group id as they shouldn't have a
     * title/sticky group.
     */
    @Override
    public long getHeaderId(int position) {
        return mFollowType != FollowFragment.FollowType.SETUP_FOLLOW_HOT_SHOWS ? -1 : ((HotShowsForGenresResponse.FeedDescriptorWithGenre) getItem(position)).getGenreId().hashCode();
    }

    /**
     * Stored as the row's tag, so a recycled row reuses its looked-up child views and only rebinds
     * data.
     */
    private static class FollowViewHolder {

        private FollowAdapter mFollowAdapter;
        private FollowManager mFollowManager;

        private ZeeNetworkImageView mImg;
        private TextView mTitle;
        private TextView mSubtitle;
        private ZFollowButton mButton;

        public FollowViewHolder(FollowAdapter followAdapter, final View parent) {
            mFollowAdapter = followAdapter;

            // The manager that wires the button to follow and unfollow actions for each bound
            // item.
            mFollowManager = BeldetroApplication.get(FollowManager.class);

            mImg = (ZeeNetworkImageView) parent.findViewById(R.id.img);
            mTitle = (TextView) parent.findViewById(R.id.title);
            mSubtitle = (TextView) parent.findViewById(R.id.subtitle);
            mButton = (ZFollowButton) parent.findViewById(R.id.button);

            // Extend the follow button's touch area to the full row height and the right padding
            parent.post(new Runnable() {
                // Posted so it runs after layout, when heights are known. With a 100px row and a
                // 40px button, 30px is added above and below, plus the follow_padding dimension on
                // the right. The delegate is set only if the button's parent is a View.
                @Override public void run() {
                    Rect delegateArea = new Rect();
                    mButton.getHitRect(delegateArea);
                    int parentHeight = parent.getHeight();
                    int buttonHeight = mButton.getHeight();
                    int additionalTopButtomTouchArea = (parentHeight - buttonHeight) / 2;

                    delegateArea.top -= additionalTopButtomTouchArea;
                    delegateArea.bottom += additionalTopButtomTouchArea;

                    int additionalRightTouchArea = (int) parent.getResources().getDimension(R.dimen.follow_padding);
                    delegateArea.right += additionalRightTouchArea;

                    TouchDelegate touchDelegate = new TouchDelegate(delegateArea, mButton);
                    if (View.class.isInstance(mButton.getParent())) {
                        ((View) mButton.getParent()).setTouchDelegate(touchDelegate);
                    }
                }
            });
        }

        /**
         * Image, title and button are set for every item. The first subtitle block is then redone
         * by the switch for the types it lists; for any other type it stands.
         */
        public void setFollowable(Followable followable) {
            mImg.setImageUrl(followable.getImageUrl());
            mTitle.setText(followable.getName());
            if (followable instanceof User) {
                String description = ((User) followable).getDescription();
                if (!TextUtils.isEmpty(description)) {
                    mSubtitle.setVisibility(View.VISIBLE);
                    mSubtitle.setText(description);
                } else {
                    mSubtitle.setVisibility(View.GONE);
                }
            } else {
                mSubtitle.setVisibility(View.GONE);
            }

            String brandId = getBrandId(followable);
            final GaFollowEvent gaData = FollowTracker.createFollowTemplate(getGaFeedFollowLocation());
            // The follow location comes from the follow type, the brand id may be null, and the
            // completion callback does nothing.
            mFollowManager.setupFollowButton(mButton, followable, gaData, brandId, new FollowManager.FollowCallback() { @Override public void onFollowComplete(boolean followed) {} });

            // Button images come from the follow style, so one item can look different across list
            // types.
            FollowFragment.FollowStyle followStyle = mFollowAdapter.mFollowType.getFollowStyle();
            mButton.setDrawables(followStyle.getFollowBtnUncheckedRes(), followStyle.getFollowBtnCheckedRes());

            // The existing layout params are changed and set again on each bind, so a recycled row
            // always gets this adapter's image size.
            ViewGroup.LayoutParams params = mImg.getLayoutParams();
            params.width = mFollowAdapter.mItemImgWidth;
            params.height = mFollowAdapter.mItemImgHeight;
            mImg.setLayoutParams(params);

            switch (followable.getFollowableType()) {
                case CELEBRITY:
                    mImg.setBorder(R.drawable.imageborder_yellow_thick);
                    mSubtitle.setVisibility(View.GONE);
                    break;
                case TV_ROOM:
                    mImg.setBorder(0);
                    mSubtitle.setVisibility(View.VISIBLE);
                    // TV_ROOM items are assumed to be TvRoomsRoom; the subtitle is the comment
                    // count formatted by Utils.formatK followed by " Comments".
                    TvRoomsRoom room = (TvRoomsRoom) followable;
                    mSubtitle.setText(String.format("%s Comments", Utils.formatK(room.getCommentsCount())));
                    break;
                case USER:
                    // A coral border marks the current user's own row; other users get no border.
                    boolean isMe = mFollowAdapter.mCurrentUserManager.isMe(followable.getId());
                    mImg.setBorder(isMe ? R.drawable.imageborder_coral : 0);

                    String description = null;
                    if (followable instanceof User) {
                        description = ((User) followable).getDescription();
                    }

                    if (!TextUtils.isEmpty(description)) {
                        mSubtitle.setVisibility(View.VISIBLE);
                        mSubtitle.setText(description);
                    } else {
                        mSubtitle.setVisibility(View.GONE);
                    }
                    break;
                case SHOW:
                case GENRE:
                    mImg.setBorder(0);
                    mSubtitle.setVisibility(View.GONE);
                    break;
            }
        }

        /**
         * Only a FeedDescriptor with a first brand node gives a brand id; every other item passes
         * null to setupFollowButton.
         */
        private String getBrandId(Followable followable) {
            if (followable instanceof FeedDescriptor) {
                BrandNode brandNode = ((FeedDescriptor) followable).getFirstBrandNode();
                if (brandNode != null) return brandNode.getBrand();
            }
            return null;
        }

        /**
         * Read from the adapter's follow type on each bind, for the tracking event.
         */
        private GaLocation getGaFeedFollowLocation() {
            return mFollowAdapter.mFollowType.getFollowLocation();
        }
    }
}
