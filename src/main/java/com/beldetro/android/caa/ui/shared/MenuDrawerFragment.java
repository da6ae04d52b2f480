/*
 * Builds the navigation drawer. It has a header with a cover image, an avatar and a name, and a
 * list of MenuDrawerItem entries shown by DrawerAdapter. onAttach creates the adapter before
 * onCreateView needs it. onCreateView inflates the drawer once and reuses it on later calls. It
 * sends item clicks to the host activity when that activity is a DrawerClient, and gives itself
 * back to the activity as its DrawerMonkey. Between onResume and onPause it listens on the Otto
 * bus for user status changes and refreshes the header and the adapter from them.
 */
package com.beldetro.android.caa.ui.shared;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.home.discover.DiscoverFragment;
import com.beldetro.android.caa.home.epg.EpgFragment;
import com.beldetro.android.caa.home.feed.FeedFragment;
import com.beldetro.android.caa.home.mytv.MyTvWeekFragment;
import com.beldetro.android.caa.ui.profile.MyProfileFragment;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.user.UserStatusChangedEvent;

import images.ZeeNetworkImageView;

public class MenuDrawerFragment extends Fragment implements DrawerMonkey {
	/**
	 * ListView needs every value from getItemViewType to lie between 0 and getViewTypeCount() - 1,
	 * so this must stay one more than the largest type constant: types 0 to 3 give 4.
	 */
	private static int NUM_TYPES = 4;

	private static int MAIN_TYPE = 0;

	private static int HEADER_TYPE = 1;

	private static int PERSONAL_TYPE = 2;

	private static int BLANK_TYPE = 3;

	private DrawerAdapter mAdapter;

	private ListView mListView;

	private View mDrawerView;

	private ZeeNetworkImageView mProfileImage;

	private ZeeNetworkImageView mCoverImage;

	private TextView mNameTextView;

	private Bus mBus;

	private Handler mHandler;

	/**
	 * The adapter receives values(), so an item's list position equals its ordinal; for example
	 * FULL_GUIDE is position 4, because the hidden GUIDE entry still counts.
	 */
	public static enum MenuDrawerItem {
		FEED(R.string.drawer_menu_feed, R.drawable.ic_drawer_menu_my_feed, FeedFragment.class, false, MAIN_TYPE),
		DISCOVER(R.string.drawer_menu_discover, R.drawable.ic_drawer_menu_discover, DiscoverFragment.class, false, MAIN_TYPE),
		/**
		 * BLANK_TYPE renders as a GONE blank view, so GUIDE still takes a list position and
		 * later items count it.
		 */
		GUIDE(R.string.drawer_menu_guide, R.drawable.ic_drawer_menu_epg, EpgFragment.class, false, BLANK_TYPE),
		MY_GUIDE(R.string.drawer_menu_my_guide, R.drawable.ic_drawer_menu_myguide, MyTvWeekFragment.class, false, MAIN_TYPE),
		FULL_GUIDE(R.string.drawer_menu_full_guide, R.drawable.ic_drawer_menu_epg, EpgFragment.class, false, MAIN_TYPE),
		PROFILE(R.string.drawer_menu_me, R.drawable.ic_drawer_menu_profile, MyProfileFragment.class, true, MAIN_TYPE);


		private static MenuDrawerItem[] startPages = { DISCOVER, FEED, FULL_GUIDE, PROFILE };

		private final int mLabelResId;

		private final int mIconResId;

		private final Class<? extends Fragment> mFragmentClass;

		private final boolean mIsLoginRequired;

		private final int mItemType;

		private MenuDrawerItem(int labelResId, int iconResId, Class<? extends Fragment> fragmentClass, boolean isLoginRequired, int itemType) {
			mLabelResId = labelResId;
			mIconResId = iconResId;
			mFragmentClass = fragmentClass;
			mIsLoginRequired = isLoginRequired;
			mItemType = itemType;
		}

		public int getLabelResId() {
			return mLabelResId;
		}

		public int getIconResId() {
			return mIconResId;
		}

		public Class<? extends Fragment> getFragmentClass() {
			return mFragmentClass;
		}

		public boolean isLoginRequired() {
			return mIsLoginRequired;
		}

		public int getItemType() {
			return mItemType;
		}

		public boolean isHeader() {
			return mItemType == HEADER_TYPE;
		}

		public boolean isBlankType() {
			return mItemType == BLANK_TYPE;
		}


		/**
		 * Counts every constant that is not HEADER_TYPE; no current constant uses HEADER_TYPE, so
		 * the result is 6.
		 */
		public static int getValidCount() {
			int count = 0;
			for (MenuDrawerItem item : MenuDrawerItem.values()) {
				if (!item.isHeader())
					++count;
			}
			return count;
		}

		/**
		 * Fills the array in declaration order and skips headers with the same test as
		 * getValidCount; the two filters must match, or index runs past the array.
		 */
		public MenuDrawerItem[] getValid() {
			MenuDrawerItem[] array = new MenuDrawerItem[getValidCount()];
			int index = 0;
			for (MenuDrawerItem item : MenuDrawerItem.values()) {
				if (!item.isHeader()) {
					array[index++]=item;
				}
			}
			return array;
		}

		public static MenuDrawerItem[] getStartPages() {
			return startPages;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The adapter is made here from all enum values so it exists before onCreateView sets it
		// on the list.
		mAdapter = new DrawerAdapter(activity, MenuDrawerItem.values());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 mBus = BeldetroApplication.get(Bus.class);
		 mHandler = new Handler();

		// After the first call mListView is set, and the else branch reuses the same views. It
		// detaches mDrawerView from its old parent first, because a view with a parent cannot be
		// added to another one.
		if (mListView == null) {
			// With a non-null container, this two-argument inflate attaches the layout to the
			// container and returns the container itself, so mDrawerView is the view that holds
			// the drawer layout.
			mDrawerView = inflater.inflate(R.layout.menu_drawer, container);
			mListView = (ListView) mDrawerView.findViewById(R.id.listview);
			mListView.setAdapter(mAdapter);

			// Final so the listeners below can capture it; when the activity is not a DrawerClient
			// it is null and every click is ignored.
			final DrawerClient client;
			if (getActivity() instanceof DrawerClient) {
				client = (DrawerClient) getActivity();
				client.setDrawerMonkey(this);
			} else {
				client = null;
			}
			mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// getItemAtPosition returns the adapter's getItem, which is the MenuDrawerItem
					// at that position.
					MenuDrawerItem item = (MenuDrawerItem) parent.getItemAtPosition(position);
					if (item.getFragmentClass() != null && client != null) {
						client.onDrawerItemClicked(item);
					}
				}
			});

			mCoverImage = (ZeeNetworkImageView) mDrawerView.findViewById(R.id.cover_image);
			mProfileImage = (ZeeNetworkImageView) mDrawerView.findViewById(R.id.avatar);
			mNameTextView = (TextView) mDrawerView.findViewById(R.id.user_name);
			// The cover and the avatar share one listener, and both open PROFILE.
			View.OnClickListener onClickListener =  new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (client != null) {
						client.onDrawerItemClicked(MenuDrawerItem.PROFILE);
					}
				}
			};

			mCoverImage.setOnClickListener(onClickListener);
			mProfileImage.setOnClickListener(onClickListener);

		} else {
			if (mDrawerView.getParent() != null) {
				((ViewManager) mDrawerView.getParent()).removeView(mDrawerView);
			}
		}
		return mDrawerView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The fragment receives bus events only while it is resumed; registering here and
		// unregistering in onPause keeps the two calls paired.
		mBus.register(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mBus.unregister(this);
	}

	@Subscribe
	public void onUserStatusChangedEvent(UserStatusChangedEvent userStatusChangedEvent) {
		CurrentUserManager.UserStatus newStatus = userStatusChangedEvent.getUserStatus();
		// Reads the adapter back from the list; it is the DrawerAdapter set in onCreateView.
		DrawerAdapter adapter = (DrawerAdapter) mListView.getAdapter();
		switch (newStatus) {
		// Only CONNECTED fills the header from the current user; any other status clears the
		// logged-in flag, and a signed-out one (no user) also the header views.
		case CONNECTED:
			adapter.setIsLoggedIn(true);
			CurrentUserManager currentUserManager = BeldetroApplication.get(CurrentUserManager.class);
			// The profile URL goes both to the header avatar and to the adapter.
			mProfileImage.setImageUrl(currentUserManager.getCurrentUser().getProfileImageUrl(false));
			mNameTextView.setText(currentUserManager.getCurrentUser().getName());
			mCoverImage.setImageUrl(currentUserManager.getCurrentUser().getCoverImageUrlTemplate());
			adapter.setProfileImageUrl(currentUserManager.getCurrentUser().getProfileImageUrl(false));
			break;
		case NOT_CONNECTED:
		case OFFLINE:
			mProfileImage.setImageUrl(null);
			mNameTextView.setText(null);
			mCoverImage.setImageUrl(null);
			adapter.setProfileImageUrl(null);
			// fall through
		default:
			adapter.setIsLoggedIn(false);
			break;
		}
		// Runs for every status, so the list redraws after any change in the logged-in state.
		adapter.notifyDataSetChanged();
	}

	public static interface DrawerClient {
		void onDrawerItemClicked(MenuDrawerItem item);

		void setDrawerMonkey(DrawerMonkey monkey);
	}

	public static class DrawerAdapter extends BaseAdapter {
		/**
		 * Static, so every DrawerAdapter instance shares it, and a selection outlives the adapter
		 * that onAttach replaces. It starts at 0, which highlights FEED.
		 */
		private static int mSelected;

		private int mPersonalItemColour;

		private int mMainItemColour;

		private int mHeaderColour;

		private Context mContext;

		private MenuDrawerItem[] mItems;

		private String mProfileImageUrl;

		private boolean mIsLoggedIn;

		public DrawerAdapter(Context context, MenuDrawerItem[] values) {
			mContext = context;
			mItems = values;
			mPersonalItemColour = context.getResources().getColor(R.color.zbxDarkGrayColor);
			mMainItemColour = context.getResources().getColor(R.color.zbxDarkGrayColor);
			mHeaderColour = context.getResources().getColor(R.color.zbxDarkGrayColor);
		}

		/**
		 * The list redraws so that the old row loses the highlight and the new row gains it.
		 */
		public void setSelected(int position) {
			mSelected = position;
			this.notifyDataSetChanged();
		}

		public void setProfileImageUrl(String profileImageUrl) {
			mProfileImageUrl = profileImageUrl;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Checked in this order: blank, then header, then a normal item.
			return mItems[position].isBlankType() ? getBlankView(position, convertView, parent) : mItems[position].isHeader() ? getHeaderView(position, convertView, parent) : getItemView(position, convertView, parent);

		}

		/**
		 * The blank view takes a list position but is GONE, so it shows nothing. Recycling passes
		 * only views of the same view type, so a reused convertView here is already a GONE blank
		 * view.
		 */
		private View getBlankView(int position, View convertView, ViewGroup parent) {
			if (convertView == null){
				convertView = new View(parent.getContext());
				convertView.setVisibility(View.GONE);
			}

			return convertView;
		}

		/**
		 * Item view shows the icon and label of the item in the position,
		 * highlighted when it is the selected one.
		 */
		private View getItemView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.drawer_list_item, null, false);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.icon);

			image.setImageResource(mItems[position].getIconResId());
			TextView name = (TextView) convertView.findViewById(R.id.label);
			name.setText(mItems[position].getLabelResId());
			// The selected row gets a fixed colour background; every other row gets the selector
			// drawable.
			convertView.setSelected(position == mSelected ? true : false);
			convertView.setBackgroundResource(position == mSelected ? R.color.drawer_item_selected : R.drawable.selector_item_b);
			// MAIN_TYPE rows use the main colour and all others the personal colour; both come
			// from the same colour resource.
			name.setTextColor(mItems[position].getItemType() == MenuDrawerFragment.MAIN_TYPE ? mMainItemColour : mPersonalItemColour);

			return convertView;
		}

		/**
		 * Header view is made from the position, we test the view's type by
		 * checking the item in the position.
		 */
		private View getHeaderView(int position, View convertView, ViewGroup parent) {
			// The label is set only when the view is first inflated, and is skipped when the label
			// id is 0. The layout root must be a TextView for the cast to work.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.drawer_list_header, null, false);
				int labelId = mItems[position].getLabelResId();
				if (labelId != 0) {
					TextView header = (TextView) convertView;
					header.setText(mItems[position].getLabelResId());
					header.setTextColor(mHeaderColour);
				}

			}
			return convertView;
		}

		@Override
		public int getViewTypeCount() {
			return NUM_TYPES;
		}

		@Override
		public int getItemViewType(int position) {
			// The item type doubles as the view type, which keeps blank, header and item views in
			// separate recycle pools.
			return mItems[position].getItemType();
		}

		@Override
		public int getCount() {
			return mItems.length;
		}

		@Override
		public MenuDrawerItem getItem(int position) {
			return mItems[position];
		}

		@Override
		public long getItemId(int position) {
			// The position is the id, so performItemClick in monkeySelect passes the position
			// again.
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			// Header rows cannot be clicked or checked.
			return !mItems[position].isHeader();
		}

		public void setIsLoggedIn(boolean loggedIn) {
			mIsLoggedIn = loggedIn;
		}
	}

	/**
	 * Lets the client drive the drawer from code. It highlights the row at once and then, after
	 * 500 ms on the handler made in onCreateView, fires a click that reaches the item listener and
	 * client.onDrawerItemClicked.
	 */
	@Override
	public void monkeySelect(final int position) {
		mListView.requestFocusFromTouch();
		mListView.setSelection(position);
		mAdapter.setSelected(position);
		// perform the click after a short delay
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The view passed to the click is built fresh, with no convertView and no parent.
				mListView.performItemClick(mListView.getAdapter().getView(position, null, null), position, mListView.getAdapter().getItemId(position));
			}
		}, 500);
	}


	@Override
	public void monkeySetSelected(int position) {
		mAdapter.setSelected(position);
	}
}
