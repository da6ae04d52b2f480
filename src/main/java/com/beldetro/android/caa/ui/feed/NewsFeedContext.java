/*
 * Configures the main news feed for the shared feed screens: which URL and order to load, how
 * often to poll, which post menu items to show and which widgets to add. Its preference, user,
 * URL, API and event-bus fields are filled by application injection in both constructors, so every
 * method after construction can read them. The news URL and the order are both picked from the
 * same preference on each call. Hiding a post runs through two dialogs and ends as an event posted
 * on the bus, which this class does not handle itself. Only the analytics location goes through a
 * Parcel.
 */
package com.beldetro.android.caa.ui.feed;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.squareup.otto.Bus;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.events.feed.HideFeedItemEvent;
import com.beldetro.android.caa.home.feed.FeedApi;
import com.beldetro.android.caa.home.feed.FeedContentMenu;
import com.beldetro.android.caa.home.feed.FeedCustomWidgetController;
import com.beldetro.android.caa.home.feed.FeedUrls;
import com.beldetro.android.caa.home.feed.json.FeedAuthor;
import com.beldetro.android.caa.home.feed.json.FeedContent;
import com.beldetro.android.caa.home.feed.json.FeedContentType;
import com.beldetro.android.caa.home.feed.json.HideFeedItemRequest;
import com.beldetro.android.caa.ui.follow.recommendation.RecommendationWidgetContext;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;
import com.beldetro.android.caa.user.CurrentUserManager;

import eu.inmite.android.lib.dialogs.EditTextDialogFragment;
import eu.inmite.android.lib.dialogs.IListDialogListener;
import eu.inmite.android.lib.dialogs.ListDialogFragment;
import eu.inmite.android.lib.dialogs.SimpleEditTextDialogListener;

import java.lang.ref.WeakReference;
import java.util.EnumSet;
import java.util.Map;

import javax.inject.Inject;

import misc.Utils;

import tracking.easytracker.beldetro.GaFeature;
import tracking.easytracker.beldetro.GaLikeType;
import tracking.easytracker.beldetro.GaLocation;

public class NewsFeedContext implements FeedContext {

	/**
	 * Rebuilds instances through the Parcel constructor, so the restored copy has a location but
	 * no held activity.
	 */
	public static final Parcelable.Creator<NewsFeedContext> CREATOR = new Parcelable.Creator<NewsFeedContext>() {

		@Override
		public NewsFeedContext createFromParcel(Parcel source) {
			return new NewsFeedContext(source);
		}

		@Override
		public NewsFeedContext[] newArray(int size) {
			return new NewsFeedContext[size];
		}
	};

	@Inject
	protected AppPreferences mAppPreferences;

	@Inject
	protected CurrentUserManager mCurrentUserManager;

	@Inject
	protected FeedUrls mFeedUrls;

	@Inject
	protected FeedApi mFeedApi;

	@Inject
	protected Bus mBus;

	private final GaLocation mGaLocation;

	/**
	 * Held weakly so this context does not keep a finished activity alive.
	 */
	private WeakReference<ZeeActivityBase> mActivityRef;

	public NewsFeedContext(ZeeActivityBase activity, GaLocation location) {
		mActivityRef = new WeakReference<ZeeActivityBase>(activity);

		mGaLocation = location;

		BeldetroApplication.inject(this);
	}

	/**
	 * Reads the one value writeToParcel writes; more fields would need to be read here in the same
	 * order they are written.
	 */
	public NewsFeedContext(Parcel in) {
		mGaLocation = (GaLocation) in.readSerializable();

		BeldetroApplication.inject(this);
	}

	@Override
	public FeedContentType getEntityType() {
		return FeedContentType.NEWS_FEED;
	}

	/**
	 * The news feed belongs to no single entity, so it has no id.
	 */
	@Override
	public String getEntityId() {
		return null;
	}

	@Override
	public FeedOrder getFeedOrder() {
		return mAppPreferences.isBestOfBeamlyEnabled() ? FeedOrder.BEST_OF_BEAMLY : FeedOrder.MOST_RECENT_CREATED_FIRST;
	}

	@Override
	public int getPollingInterval() {
		return 5 * 60 * 1000; // 5 minutes
	}

	/**
	 * Polling interval plus one minute: 300000 + 60000 = 360000 ms.
	 */
	@Override
	public int getTimeoutInterval() {
		return getPollingInterval() + 60 * 1000; // 1 minute grace period
	}

	@Override
	public boolean isCommentingEnabled() {
		return true;
	}

	@Override
	public boolean isFollowingEnabledFromEachPost() {
		return true;
	}

	@Override
	public boolean canUserFeaturePosts() {
		return false;
	}

	/**
	 * A logged-in user sees DELETE on their own post. On anyone else's post they see REPORT, plus
	 * HIDE when it is a top-level item in the list rather than a reply or the detail screen. A
	 * logged-out user sees only REPORT. The method always returns true.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu, FeedContent feedContent, boolean isReply, boolean isDetailActivity) {
		if (mCurrentUserManager.isLoggedIn()) {
			final boolean isUsersPost;
			final String currentUserId = mCurrentUserManager.getCurrentUser().getId();
			final FeedAuthor author = feedContent.getAuthor();

			// A post with no author counts as someone else's, so it gets REPORT rather than
			// DELETE.
			if (author != null && currentUserId.equals(author.getBeldetroId())) {
				isUsersPost = true;
			} else {
				isUsersPost = false;
			}

			if (isUsersPost) {
				FeedContentMenu.addToMenu(menu, FeedContentMenu.ItemType.DELETE);
			} else {
				FeedContentMenu.addToMenu(menu, FeedContentMenu.ItemType.REPORT);

				if (!isReply && !isDetailActivity) {
					FeedContentMenu.addToMenu(menu, FeedContentMenu.ItemType.HIDE);
				}
			}
		} else {
			FeedContentMenu.addToMenu(menu, FeedContentMenu.ItemType.REPORT);
		}

		return true;
	}

	/**
	 * Handles only the hide item; any other menu id returns false so the caller can deal with it.
	 */
	@Override
	public boolean onMenuItemClick(final Context context, FeedContentMenu feedContentMenu, MenuItem item,
			final FeedContent content, final View rootView, final int position) {

		boolean result = false;

		switch (item.getItemId()) {
		case R.id.feed_menuitem_hide:
			// Uses the held activity, or the given context when that is gone; without either the
			// item is not handled.
			final ZeeActivityBase activity = getActivity(context);
			if (activity == null) {
				break;
			}
			// Shows the preset reasons. Both dialogs use the activity's fragment manager, so a
			// missing activity stops the flow before any dialog opens.
			ListDialogFragment.createBuilder(context, activity.getSupportFragmentManager(), R.layout.hide_feed_item, R.id.item)
								.setTitle(R.string.hide_feed_item_title)
								.setCancelButtonText(R.string.cancel)
								.setItems(R.array.hide_feed_item_options)
								.setListener(new IListDialogListener() {
									public void onListItemSelected(final ListDialogFragment dialog, final String value, final int number) {
										dialog.dismiss();

										// Only the "other" option asks for free text. Its text
										// reaches hideContent only when Send is pressed, so
										// cancelling hides nothing.
										if (value.equals(context.getString(R.string.hide_feed_item_option_other))) {
											EditTextDialogFragment.createBuilder(
															context,
															activity.getSupportFragmentManager())
															.setTitle(R.string.other)
															.setHint(R.string.hide_feed_item_title)
															.setNegativeButtonText(R.string.cancel)
															.setPositiveButtonText(R.string.send)
															.setListener(
																				new SimpleEditTextDialogListener() {
																					@Override
																					public void onPositiveButtonClicked(String inputText, int requestCode) {
																						hideContent(context, dialog, content, value, inputText);
																					}
																				}).show();
										} else {
											hideContent(context, dialog, content, value, null);
										}
									}

									private void hideContent(final Context context, final ListDialogFragment dialog, final FeedContent feedContent,
											final String value, final String otherText) {
										// Builds the request from the slugified option label plus
										// the typed text, which is null for preset options. The
										// view and position go along so whoever handles the event
										// can find the list row.
										mBus.post(new HideFeedItemEvent(feedContent, new HideFeedItemRequest.MetaData(Utils.slugifyText(value), otherText),
															rootView, position));
									}
								}).show();

			// Marked handled once the dialog is shown, before the user picks anything.
			result = true;
			break;
		}

		return result;
	}

	/**
	 * After unparcelling the reference is null, so only a context that is itself a ZeeActivityBase
	 * can supply the activity.
	 */
	private ZeeActivityBase getActivity(Context context) {
		ZeeActivityBase activity = mActivityRef != null ? mActivityRef.get() : null;
		if (activity == null && context instanceof ZeeActivityBase) {
			activity = (ZeeActivityBase) context;
		}
		return activity;
	}

	/**
	 * A null or empty id gives a null URL rather than a request for a malformed URL.
	 */
	@Override
	public String getDeleteContentUrl(String contentId) {
		return TextUtils.isEmpty(contentId) ? null : mFeedUrls.getDeleteContentUrl(contentId);
	}

	@Override
	public boolean isAuthorFocusOfFeed(FeedAuthor author) {
		return false;
	}

	@Override
	public boolean shouldAddSocialOptionsToUGC() {
		return true;
	}

	@Override
	public Class<? extends FeedItemRepliesActivity> getRepliesActivityClass() {
		return FeedItemRepliesActivity.class;
	}

	/**
	 * Reads the same preference as getFeedOrder, so the best-of URL is always paired with the
	 * best-of order.
	 */
	@Override
	public String getUrl() {
		return mAppPreferences.isBestOfBeamlyEnabled() ? mFeedUrls.getBestOfBeamlyUrl() : mFeedUrls.getNewsUrl();
	}

	@Override
	public String getRepliesUrl(String parentContentId) {
		return mFeedUrls.getReplyUrl(parentContentId);
	}

	/**
	 * Posts whose parent room id is non-null are tracked under the TV rooms label; all others use
	 * the feeds label.
	 */
	@Override
	public String getGaFeatureClickFeature(FeedContent content) {
		return content.getParentRoomId() != null ? GaFeature.TV_ROOMS.getLabel() : GaFeature.FEEDS.getLabel();
	}

	@Override
	public GaLikeType getGaLikeType() {
		return GaLikeType.FEED_ITEM;
	}

	@Override
	public GaLocation getGaLocation() {
		return mGaLocation;
	}

	@Override
	public void addSocialCommentParams(Map<String, Object> params) {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes only the location, which the Parcel constructor reads back; injected services are
	 * injected again on restore.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeSerializable(mGaLocation);
	}

	/**
	 * Creates a new controller on every call and returns it together with the widget types it
	 * decides.
	 */
	@Override
	public Pair<EnumSet<RecommendationWidgetContext.WidgetType>, FeedCustomWidgetController> getWidgetsConfig(Context context) {
		// Setup custom widget.
		FeedCustomWidgetController customWidgetController = new FeedCustomWidgetController(context);
		// EnumSet drops duplicates, so if the controller's type is also USERS the set holds a
		// single type.
		EnumSet<RecommendationWidgetContext.WidgetType> widgetTypes = EnumSet.of(RecommendationWidgetContext.WidgetType.USERS,
				customWidgetController.getFeedWidgetType());
		return Pair.create(widgetTypes, customWidgetController);
	}
}
