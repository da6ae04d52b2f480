package com.beldetro.android.caa.ui.invite;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.externalnetworks.facebook.FacebookAccountController;
import com.beldetro.android.caa.share.FriendSelector;
import com.beldetro.android.caa.share.FriendsLoader;
import com.beldetro.android.caa.share.FriendsToInvite;
import com.beldetro.android.caa.tvrooms.controllers.TvRCurrentRoomManager;
import com.beldetro.android.caa.tvrooms.controllers.TvRoomsInviteFriendsManager;
import com.beldetro.android.caa.tvrooms.controllers.TvRoomsMembersManager;
import com.beldetro.android.caa.tvrooms.models.data.RoomUserStatus;
import com.beldetro.android.caa.tvrooms.models.data.TvRoomUser;
import com.beldetro.android.caa.tvrooms.models.data.TvRoomsRoom;
import com.beldetro.android.caa.ui.shared.ChipMultiAutoCompleteTextView;
import com.beldetro.android.caa.ui.shared.TypefaceUtil;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;
import com.beldetro.android.caa.ui.shared.actionbar.ActionBarTwoButtonCabView;
import com.beldetro.android.caa.user.connector.user.CurrentUser;
import com.beldetro.android.caa.user.connector.user.User;
import com.beldetro.android.caa.user.contacts.LocalContact;
import com.beldetro.android.caa.utils.collections.Lists;
import com.beldetro.android.caa.utils.collections.Maps;
import com.beldetro.android.caa.utils.comms.JsonRequest;
import com.beldetro.android.caa.utils.comms.RhetoricalZeeRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import misc.Utils;

import search.SectionedListView;

import tracking.easytracker.beldetro.EasyTracker;

/**
 * @brief This activity allow user to select any of his/her friends
 * and invite to watch with him/her on tv rooms<br>
 * <br>
 * It has a 2 button's actionbar<br>
 * + a chips text auto complete text view<br>
 * + a list of friends which you can select to add to the chips auto complete text view<br>
 */
public class InviteFriendsActivity extends ZeeActivityBase implements TvRCurrentRoomManager.TvRCurrentRoomObserver,
		LoaderManager.LoaderCallbacks<Cursor> {

	public enum InviteType {
		ROOM,
		BELDETRO
	}

	private static final int DEVICE_CONTACTS_LOADER_ID = 0;

	public static final String EXTRAS_ROOM_ID = "room_id";

	private ActionBarTwoButtonCabView mCab;
	private View mLoadingView;
	private View mNoResultsFoundView;

	private int mCurrentChipsNumber;
	private boolean mChipsFieldHasJunkInIt;

	private boolean mIsZebooxFriendsLoading;
	private boolean mIsFacebookFriendsLoading;
	private boolean mIsRoomMembersLoading;

	private FriendsToInvite mFriendsModel;

	private String mRoomId;
	private InviteType mInviteType;

	/*
	 * Data loaders for invite friends
	 */
	private FriendsLoader mFriendsLoader;
	private TvRoomsInviteFriendsManager mInviteFriendsManager;
	private TvRCurrentRoomManager mCurrentRoomManager;

	// Called when the activity is first created.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invitefriends);

		mLoadingView = findViewById(R.id.loading_spinner);
		mNoResultsFoundView = findViewById(R.id.invitefriends_noresults);

		// The intent must be read first because the invite manager and the room checks below
		// depend on mRoomId and mInviteType.
		handleIntent(getIntent());
		initActionBar();

		// The model must exist before the chips and list views register their observers on it.
		mFriendsModel = new FriendsToInvite();

		final ChipMultiAutoCompleteTextView chipsView = initChipsView();
		initListView(chipsView);

		mInviteFriendsManager = new TvRoomsInviteFriendsManager(this, mRoomId);
		mFriendsLoader = new FriendsLoader();

		// The room manager is only fetched for room invites; every lifecycle use of it is guarded
		// by isRoomInvite.
		if (mInviteType == InviteType.ROOM) {
			mCurrentRoomManager = BeldetroApplication.get(TvRCurrentRoomManager.class);
		}

		setLoading(true);
		loadFriendsData();
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returning false means no options menu is shown for this screen.
        return false;
    }

	@Override
	protected void onStart() {
		super.onStart();
		if (isRoomInvite()) {
			mCurrentRoomManager.onTvRoomEntered(mRoomId);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isRoomInvite()) {
			mCurrentRoomManager.registerObserverOf(mRoomId, this, getSupportFragmentManager());
			mCurrentRoomManager.refreshMembersAsync(TvRoomsMembersManager.MembersType.ALL_MEMBERS);
			// The flag is set on every resume, so the spinner waits for a fresh member list each
			// time.
			mIsRoomMembersLoading = true;
		}

		setLoading(true);
		checkLoadingfinished();
	}

	@Override
	protected void onPause() {
		if (isRoomInvite()) {
			// The observer is removed here so no member callbacks reach the activity while it is
			// paused; onResume registers it again.
			mCurrentRoomManager.unregisterObserver(this);
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mInviteFriendsManager.stop();
		if (isRoomInvite()) {
			mCurrentRoomManager.onTvRoomLeft();
		}
	}

	@Override
	protected void onDestroy() {
		// Drops both model observers registered in initChipsView and initListView, since they hold
		// references to this activity's views.
		mFriendsModel.unregisterAll();
		super.onDestroy();
	}

	@Override
	public void onRoomChanged(TvRoomsRoom room, RoomUserStatus userStatus) {
	}

	@Override
	public void onMembersChanged(TvRoomsMembersManager.MembersType membersType, List<TvRoomUser> members) {
		if (membersType == TvRoomsMembersManager.MembersType.ALL_MEMBERS) {
			List<String> memberIds = new ArrayList<String>(members.size());
			for (TvRoomUser member : members) {
				memberIds.add(member.getUserId());
			}

			// Current room members are removed from the beldetro list so they cannot be invited
			// again.
			mFriendsModel.setZebooxUserIdsToExclude(memberIds);
			mIsRoomMembersLoading = false;
			checkLoadingfinished();
		}
	}

	@Override
	public void onCurrentRoomDataInvalidated() {
	}

	@Override
	public void onError(VolleyError error) {
		if(error instanceof NoConnectionError) {
			toastManager.showNoInternetConnectionError();
		}
	}

	private void handleIntent(Intent intent) {
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				// A missing or empty room id means a general beldetro invite. With no extras at all,
				// mInviteType stays null, which isRoomInvite treats as not a room invite.
				mRoomId = extras.getString(EXTRAS_ROOM_ID);
				if (!TextUtils.isEmpty(mRoomId)) {
					mInviteType = InviteType.ROOM;
				} else {
					mInviteType = InviteType.BELDETRO;
				}
			}
		}
	}

	/**
	 * Setting up the action bar for this activity
	 */
	private void initActionBar() {
		mCab = getTwoButtonCAB();

		mCab.setLeft(R.string.cab_left_close, R.drawable.ic_menu_cancel, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mCab.setRight(R.string.invitefriends_cab_right, R.drawable.ic_post_selector,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onInviteButtonClicked();
					}
				});

		// The invite button starts disabled until the chips listener finds valid input.
		mCab.getCabRight().setEnabled(false);
		setTwoButtonCabActive(true);
	}

	private void enableInviteButtonIfValidInput() {
		// Inviting needs at least one chip and no letters or digits left in the free text outside
		// the chips.
		mCab.getCabRight().setEnabled(mCurrentChipsNumber > 0 && !mChipsFieldHasJunkInIt);
	}

	/**
	 * Set up the chipsView holding the selected friends.<br>
	 * <br>
	 * We also set listener for when the values in this chipsView is changed to
	 * send back to the list and its adapter to refresh the selections
	 */
	private ChipMultiAutoCompleteTextView initChipsView() {
		final ChipMultiAutoCompleteTextView chipsView = (ChipMultiAutoCompleteTextView) findViewById(R.id.invitefriends_chipsbox);
		final InviteFriendsMergedAdapter mergedAdapter = new InviteFriendsMergedAdapter(mFriendsModel, chipsView);

		mFriendsModel.registerObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				mergedAdapter.notifyDataSetChanged();
				setEmptySearchResultViewVisible(isSearchResultEmpty());
			}
		});

		chipsView.setAdapter(mergedAdapter);

		chipsView.setOnChipListChangeListener(new ChipMultiAutoCompleteTextView.OnChipListChangedListener() {

			@Override
			public void onChipDeleted(String text, Object object) {
				// Deleting a chip deselects its friend so the list row no longer shows it as
				// chosen.
				if (object != null && object instanceof FriendSelector) {
					((FriendSelector) object).setSelected(false);
					mFriendsModel.notifyChanged();
				}

				mCurrentChipsNumber = chipsView.getChipList().size();
				mChipsFieldHasJunkInIt = containsLettersOrDigits(chipsView.getTextWithoutChips());
				enableInviteButtonIfValidInput();
			}

			@Override
			public void onChipAdded(String text, Object object) {
				mCurrentChipsNumber = chipsView.getChipList().size();
				mChipsFieldHasJunkInIt = containsLettersOrDigits(chipsView.getTextWithoutChips());
				enableInviteButtonIfValidInput();
			}
		});

		chipsView.setOnTextChangeListener(new ChipMultiAutoCompleteTextView.OnTextChangedListener() {

			@Override
			public void onTextChanged(String text) {
				mChipsFieldHasJunkInIt = containsLettersOrDigits(text);
				enableInviteButtonIfValidInput();
			}
		});

		return chipsView;
	}

	private boolean isSearchResultEmpty() {
		return mFriendsModel.getFilteredTotalSize() == 0;
	}

	private void setEmptySearchResultViewVisible(boolean isSearchResultEmpty) {
		if (isSearchResultEmpty) {
			mNoResultsFoundView.setVisibility(View.VISIBLE);
		} else {
			mNoResultsFoundView.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns false for an empty string or one made only of spaces and punctuation, so separators
	 * alone do not block the invite button.
	 */
	private boolean containsLettersOrDigits(String text) {
		boolean found = false;
		for (int i = 0; i < text.length(); i++) {
			if (Character.isLetterOrDigit(text.charAt(i))) {
				found = true;
				break;
			}
		}
		return found;
	}

	private View getSectionHeader(String sectionTitle) {
		Resources res = getResources();
		TextView sectionHeader = new TextView(this);
		sectionHeader.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				res.getDimensionPixelSize(R.dimen.tvrooms_invite_friend_section_height)));
		sectionHeader.setGravity(Gravity.CENTER_VERTICAL);
		sectionHeader.setPadding(res.getDimensionPixelSize(R.dimen.tvrooms_invite_friend_section_padding), 0, 0, 0);
		sectionHeader.setBackgroundColor(res.getColor(R.color.list_header));
		sectionHeader.setText(sectionTitle);
		sectionHeader.setTextColor(res.getColor(android.R.color.white));
		// The dimension is already in pixels, so the size is set in pixel units rather than scaled
		// again.
		sectionHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_lheader));
		sectionHeader.setTypeface(TypefaceUtil.getRobotoMedium(this));

		return sectionHeader;
	}

	/**
	 * Setting up the sectioned list view of beldetro friends, facebook friends and device
	 * contacts. Each section is an InviteFriendsGroupAdapter; selecting an item toggles
	 * its selection and adds or removes the matching chip.
	 * 
	 * @param chipsView
	 *        view holding the chips that reflect the user's current selection
	 */
	private void initListView(final ChipMultiAutoCompleteTextView chipsView) {
		Resources res = getResources();
		final SectionedListView listView = (SectionedListView) findViewById(R.id.invitefriends_listview);

		final InviteFriendsGroupAdapter beldetroAdapter = new InviteFriendsGroupAdapter(this, mFriendsModel.getFilteredBeldetroFriends(), null);
		final InviteFriendsGroupAdapter facebookAdapter = new InviteFriendsGroupAdapter(this, mFriendsModel.getFilteredFacebookFriends(), null);
		final InviteFriendsGroupAdapter contactsAdapter = new InviteFriendsGroupAdapter(this, mFriendsModel.getFilteredEmailContacts(), null);

		listView.addSection(getSectionHeader(res.getString(R.string.invitefriends_beldetro)), beldetroAdapter);
		listView.addSection(getSectionHeader(res.getString(R.string.invitefriends_facebook)), facebookAdapter);
		listView.addSection(getSectionHeader(res.getString(R.string.invitefriends_contacts)), contactsAdapter);

		mFriendsModel.registerObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				beldetroAdapter.notifyDataSetChanged();
				facebookAdapter.notifyDataSetChanged();
				contactsAdapter.notifyDataSetChanged();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row arithmetic assumes each non-empty section is preceded by one header row and
				// an empty section adds no rows. Example with 3 beldetro and 2 facebook friends:
				// position 0 is the beldetro header and positions 1-3 map to beldetro items 0-2.
				// Position 5 gives i=4, then 3 after the extra header, then 0 after removing the
				// beldetro rows, so it maps to facebook item 0.
				int i = position - 1; // sections take one row each

				FriendSelector item;

				if (i < beldetroAdapter.getCount()) {
					item = (FriendSelector) beldetroAdapter.getItem(i);
				} else {
					// This step is skipped when the beldetro section is empty, because that section
					// then contributes no header row.
					i = beldetroAdapter.getCount() > 0 ? i - 1 : i; // the beldetro group header

					i = i - beldetroAdapter.getCount();

					if (i < facebookAdapter.getCount()) {
						item = (FriendSelector) facebookAdapter.getItem(i);
					} else {
						i = facebookAdapter.getCount() > 0 ? i - 1 : i; // the facebook group header

						i = i - facebookAdapter.getCount();
						item = (FriendSelector) contactsAdapter.getItem(i);
					}
				}

				// The model is notified before the chip changes, so the list shows the new
				// selection even if the chip callbacks fire later.
				item.toggleSelection();
				mFriendsModel.notifyChanged();

				if (!item.isSelected()) {
					chipsView.removeChip(item);
				} else {
					chipsView.addChip(item.getFriend().getName(), item);
				}
			}
		});
	}

	private void loadFriendsData() {
		// When not logged in, no load starts and every flag stays false, so the next loading check
		// hides the spinner.
		if (currentUserManager.isLoggedIn()) {

			mFriendsModel.invalidate();

			// get beldetro friends
			mIsZebooxFriendsLoading = true;
			mFriendsLoader.loadBeldetroFriendsAsync(new JsonRequest.RequestCompleteCallback<Collection<FriendSelector>>() {
				@Override
				public void onSuccess(int statusCode, Collection<FriendSelector> response) {
					mFriendsModel.addFriends(response);
					mIsZebooxFriendsLoading = false;
					checkLoadingfinished();
				}

				@Override
				public void onNoInternetConnectionError() {
					toastManager.showNoInternetConnectionError();
					mIsZebooxFriendsLoading = false;
					checkLoadingfinished();
				}

				@Override
				public void onError(int errorCode, String errorString) {
					mIsZebooxFriendsLoading = false;
					checkLoadingfinished();
				}
			});

			// get facebook friends
			CurrentUser cu = currentUserManager.getCurrentUser();

			if (cu != null && cu.getSocialNetworks() != null && cu.getSocialNetworks().getFacebook() != null) {
				String currentUserFbId = cu.getSocialNetworks().getFacebook().getId();
				String fbToken = BeldetroApplication.get(FacebookAccountController.class).getToken();

				try {
					mIsFacebookFriendsLoading = true;

					mFriendsLoader.loadFbFriendsAsync(currentUserFbId, fbToken,
							new Response.Listener<Collection<FriendSelector>>() {
								@Override
								public void onResponse(Collection<FriendSelector> response) {
									mFriendsModel.addFriends(response);
									mIsFacebookFriendsLoading = false;
									checkLoadingfinished();
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									mIsFacebookFriendsLoading = false;
									checkLoadingfinished();
								}
							});
				} catch (IllegalArgumentException e) {
					// The flag is cleared when the request cannot be made, so a failed facebook
					// request does not keep the spinner up.
					mIsFacebookFriendsLoading = false;
				}
			}

			// get device contacts

			if (checkReadContactsPermission()) {
				// initLoader reuses an existing loader with this id instead of querying again.
				getSupportLoaderManager().initLoader(DEVICE_CONTACTS_LOADER_ID, null, this);
			}
		}
	}

	private boolean checkReadContactsPermission() {
		String perm = "android.permission.READ_CONTACTS";
		int res = checkCallingOrSelfPermission(perm);
		return (res == PackageManager.PERMISSION_GRANTED);
	}

	private void onInviteButtonClicked() {
		List<User> selectedFriends = mFriendsModel.getSelectedFriends();
		if (selectedFriends.isEmpty()) {
			finish();
		} else {
			// Invites are only sent for a room invite. Otherwise the click does nothing, and the
			// screen closes only once the send succeeds; a failed send leaves it open.
			if (!TextUtils.isEmpty(mRoomId) && !selectedFriends.isEmpty() && currentUserManager.isLoggedIn()) {
				List<String> beldetroIds = new ArrayList<String>();
				List<String> facebookIds = new ArrayList<String>();
				List<String> emails = new ArrayList<String>();

				for (User f : selectedFriends) {
					// Each friend is sent through one channel only. A beldetro user id wins over a
					// facebook id, which wins over an email. A friend with none of these is
					// dropped.
					if (!TextUtils.isEmpty(f.getUserId())) {
						// NOTE: facebook friend may also have a userID
						// included
						beldetroIds.add(f.getUserId());
					} else if (f.getSocialNetworks() != null && f.getSocialNetworks().getFacebook() != null
							&& f.getSocialNetworks().getFacebook().getId() != null) {
						facebookIds.add(f.getSocialNetworks().getFacebook().getId());
					} else if (!TextUtils.isEmpty(f.getEmailAddress())) {
						emails.add(f.getEmailAddress());
					}
				}

				//GA
				trackSocialInvite(beldetroIds, facebookIds, emails);

				mInviteFriendsManager.sendInvitesAsync(beldetroIds, facebookIds, emails,
						new RhetoricalZeeRequest.RhetoricalListener() {
							@Override
							public void onResponse() {
								finish();
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								if (error instanceof NoConnectionError) {
									toastManager.showNoInternetConnectionError();
								} else {
									toastManager.showGenericServerError();
								}
							}
						});
			}
		}
	}

	private void setLoading(boolean isLoading) {
		if (isLoading)
			mLoadingView.setVisibility(View.VISIBLE);
		else
			mLoadingView.setVisibility(View.GONE);
	}

	private void checkLoadingfinished() {
		// The spinner hides as soon as any filtered friend is present. Otherwise it waits until
		// the beldetro, facebook and room-member loads have all cleared their flags. Device contacts
		// have no flag and never hold the spinner.
		if (mFriendsModel.getFilteredTotalSize() > 0)
			setLoading(false);
		else if (!(mIsZebooxFriendsLoading || mIsFacebookFriendsLoading || mIsRoomMembersLoading))
			setLoading(false);
	}

	private void trackSocialInvite(List<String> beldetroIds, List<String> facebookIds, List<String> emailAddresses) {

		Map<String, Object> gaParams = Maps.newHashMap();

		gaParams.put("action", "inviteToRoom");
		gaParams.put("TVRoomId", mRoomId);

		int numberOfInvites = 0;

		List<String> platforms = Lists.newArrayList();
		List<Map<String, Object>> shares = Lists.newArrayList();

		numberOfInvites += addInvitesForPlatform("beldetro", beldetroIds, shares, platforms);
		numberOfInvites += addInvitesForPlatform("facebook", facebookIds, shares, platforms);

		if (!emailAddresses.isEmpty()) {
			List<String> hashedEmailAddresses = Lists.newArrayList();
			// Email addresses are reported only as md5 hashes, never in plain text.
			for (String address : emailAddresses) {
				hashedEmailAddresses.add(Utils.md5(address));
			}
			numberOfInvites += addInvitesForPlatform("email", hashedEmailAddresses, shares, platforms);
		}

		gaParams.put("num", numberOfInvites);

		gaParams.put("platforms", platforms);

		gaParams.put("shares", shares);

		mEasyTracker.trackEvent(EasyTracker.GaEvent.SOCIAL_INVITE, gaParams);

	}

	/**
	 * Adds one share entry and one platform name for a non-empty id list and returns its size; a
	 * null or empty list adds nothing and returns 0. Example: 2 beldetro ids and 1 email give num 3
	 * with platforms [beldetro, email].
	 */
	private static int addInvitesForPlatform(String platform, List<String> ids,
			List<Map<String, Object>> sharesList, List<String> platformsList) {

		if (ids == null || ids.isEmpty()) {
			return 0;
		}

		platformsList.add(platform);

		Map<String, Object> shares = Maps.newHashMap();
		shares.put("platform", platform);
		shares.put("sid", "-1");
		sharesList.add(shares);

		return ids.size();

	}

	@Override
	@SuppressLint("InlinedApi")
	public Loader<Cursor> onCreateLoader(int loaderID, Bundle args) {

		CursorLoader loader = null;

		switch (loaderID) {

			case DEVICE_CONTACTS_LOADER_ID:
				final String[] PROJECTION = new String[] {
						ContactsContract.CommonDataKinds.Email._ID,
						ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Email.PHOTO_THUMBNAIL_URI,
						ContactsContract.CommonDataKinds.Email.DATA, // email
						ContactsContract.CommonDataKinds.Email.CONTACT_ID, };

				// Rows with an empty address and contacts outside visible groups are left out of
				// the query.
				final String filter = ContactsContract.CommonDataKinds.Email.DATA + " NOT LIKE ''" + " AND " +
						ContactsContract.CommonDataKinds.Email.IN_VISIBLE_GROUP + " = 1";

				loader = new CursorLoader(this, ContactsContract.CommonDataKinds.Email.CONTENT_URI, PROJECTION,
						filter, null, null);

				break;
		}

		// Returns null for any id other than the device contacts loader.
		return loader;
	}

	@Override
	@SuppressLint({ "DefaultLocale", "InlinedApi" })
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		Set<FriendSelector> friends = new HashSet<FriendSelector>();
		HashSet<String> emlRecsHS = new HashSet<String>();

		// An empty cursor still adds an empty set and reruns the loading check, so the spinner can
		// be cleared.
		if (cursor.moveToFirst()) {

			int nameColumnIndex = cursor.getColumnIndexOrThrow(Email.DISPLAY_NAME);
			int emailColumnIndex = cursor.getColumnIndexOrThrow(Email.DATA);
			// The thumbnail column is optional, so it is looked up with getColumnIndex rather than
			// the throwing variant; -1 means no thumbnail.
			int thumbnailColumnIndex = cursor.getColumnIndex(Email.PHOTO_THUMBNAIL_URI);

			do {
				String name = cursor.getString(nameColumnIndex);
				String emlAddr = cursor.getString(emailColumnIndex);
				String thumbnailUri = (thumbnailColumnIndex > -1) ? cursor.getString(thumbnailColumnIndex) : null;

				final LocalContact contact = new LocalContact(name, thumbnailUri, emlAddr);

				if (emlRecsHS.add(emlAddr.toLowerCase())) {
					friends.add(new FriendSelector(contact));
				}
			} while (cursor.moveToNext());
		}

		mFriendsModel.addFriends(friends);

		checkLoadingfinished();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	private boolean isRoomInvite() {
		return mInviteType == InviteType.ROOM;
	}
}
