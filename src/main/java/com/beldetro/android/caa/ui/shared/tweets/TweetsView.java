/*
 * Shows a live tweet feed for a programme or topic page and switches between two feeds: sources
 * polled by TwitterManager and an HTS feed polled by HTSManager. Both managers push tweets, errors
 * and availability back through the listener methods here, and this view turns those calls into
 * adapter updates and visibility changes. onStart registers the listeners and resumes polling, and
 * onStop removes them and stops HTS polling, so the two calls must be paired. The loading, error,
 * no-tweets and login-reminder views are switched through setters; showing the error, no-tweets or
 * login-reminder view hides the others. The replay selector drives the HTS state through
 * onHtsReplayChanged, which clears the list and hands polling from one manager to the other.
 */
package com.beldetro.android.caa.ui.shared.tweets;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.ServerTime;
import com.beldetro.android.caa.externalnetworks.twitter.Tweet;
import com.beldetro.android.caa.externalnetworks.twitter.TweetSource;
import com.beldetro.android.caa.externalnetworks.twitter.TweetsListener;
import com.beldetro.android.caa.externalnetworks.twitter.TwitterManager;
import com.beldetro.android.caa.externalnetworks.twitter.hts.HTSManager;
import com.beldetro.android.caa.notifications.Alert;
import com.beldetro.android.caa.notifications.AlertManager;
import com.beldetro.android.caa.notifications.ToastManager;
import com.beldetro.android.caa.setup.SetupActivityLauncher;
import com.beldetro.android.caa.ui.programme.ProgrammeActivity;
import com.beldetro.android.caa.ui.programme.social.SocialPostActivity;
import com.beldetro.android.caa.ui.shared.HorizontalListView;
import com.beldetro.android.caa.ui.shared.ListViewWithAnimatedAdding;
import com.beldetro.android.caa.ui.shared.PageIndicator;
import com.beldetro.android.caa.ui.shared.SpinnerPageIndicator;
import com.beldetro.android.caa.ui.shared.TypefaceUtil;
import com.beldetro.android.caa.ui.shared.ViewUtils;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;
import com.beldetro.android.caa.ui.shared.ZeeFragmentBase;
import com.beldetro.android.caa.ui.shared.tweets.sources.TweetSourcesAdapter;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.utils.Logger;
import com.beldetro.android.caa.utils.LoginChecker;
import com.beldetro.android.caa.utils.BeldetroURIRouter;
import com.beldetro.android.caa.utils.collections.Lists;

import epg.EpgProgramme;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TweetsView extends RelativeLayout implements TweetsListener, TwitterManager.TweetSourcesListener,
		TweetKeywordSpannableFactory.TweetKeywordClickListener, TweetClickListener, HTSManager.HTSTweetsListener,
		HTSManager.HTSAvailabilityCallback {
	private static final String TAG = TweetsView.class.getSimpleName();
	/**
	 * Time allowed after the first HTS response for any HTS tweet to arrive before the view falls
	 * back to the OFF state.
	 */
	private static final int HTS_NO_TWEETS_TIMEOUT = 5000;// ms
	/**
	 * Request code used when starting SocialPostActivity from writeTweet.
	 */
	public static final int POSTTWEET_REQUEST_CODE = 444;
	private View mLoadingView;
	private TextView mErrorView;
	private View mScrollToLatestTweetsView;
	private TweetsHtsHeader mHtsHeader;
	private SpinnerPageIndicator mHtsReplaySelector;
	private TwitterLoginReminder mLoginReminder;
	private View mNoTweetsFoundView;
	private ImageView mTweetsBtnComment;
	private ListViewWithAnimatedAdding mTweetsList;
	private TweetAdapter mTweetAdapter;
	private HorizontalListView mSourcesList;
	private TweetSourcesAdapter mSourcesAdapter;
	private TwitterManager mTwitterManager;
	private HTSManager mHtsManager;
	/**
	 * Fresh tweets gathered in one onNewTweets call; they are handed to addGradually and cleared
	 * in that same call.
	 */
	private List<Tweet> mPendingTweets = Lists.newLinkedList();
	/**
	 * Set when leaving HTS mode so the next tweet batch skips the freshness split; onNewTweets
	 * resets it after one use.
	 */
	private boolean mShowAllTweetsInstantly;
	private boolean mShowComposeButton;
	private boolean mIsTopicPage;
	/**
	 * Starts true so the first onStart runs its setup; onStart does nothing again until onStop
	 * sets it back.
	 */
	private boolean mIsStopped = true;
	private CurrentUserManager mCurrentUserManager;
	private ToastManager mToastManager;
	/**
	 * -1 until a source is chosen; setSource compares against it so that re-selecting the current
	 * position does nothing.
	 */
	private int mCurrentSourcePosition = -1;
	/**
	 * Starts null, so the first replay selection is always applied even without forceState.
	 */
	private HTSManager.State mHtsLastState;
	/**
	 * Cleared by both onNoFTSAvailable callbacks; it gates the spinner in setTweetsMode and the
	 * login reminder in checkAndShowEmptyTwitterView.
	 */
	private boolean mIsFtsAvailable = true;
	private String mDefaultTweetText;
	private String mTweetLink;
	private EpgProgramme mProgramme;
	private BeldetroURIRouter mBeldetroURIRouter;
	private HTSManager.State mHtsCurrentState = HTSManager.State.OFF;
	/**
	 * Wall-clock time in ms of the first HTS response since HTS polling started; 0 means none yet.
	 */
	private long mFirstEmptyHtsResponse;
	private final Handler mHandler = new Handler();
	/**
	 * Re-queues itself through setHtsHeaderTime, giving a minute-by-minute tick while HTS is ON.
	 */
	private final Runnable mHtsHeaderTimeUpdater = new Runnable() {
		@Override
		public void run() {
			setHtsHeaderTime();
		}
	};
	/**
	 * Latches true once any HTS batch has contained tweets; only onHtsReplayChanged clears it,
	 * when HTS is switched ON.
	 */
	private boolean mHasHtsTweets;
	/**
	 * Non-null for 500 ms after a screen name, hashtag or URL click, and onTweetClick ignores taps
	 * while it is set.
	 */
	private Timer mBlockClickTimer;
	private ZeeActivityBase mActivity;
	private ZeeFragmentBase mTweetFragment;
	private View mHeader;
	private boolean mHtsAvailable;

	/**
	 * Does not call init or initHts; only the four-argument constructor inflates the children and
	 * fetches the managers.
	 */
	public TweetsView(Context context) {
		super(context);
	}

	public TweetsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TweetsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Fields must be assigned before init, which reads mIsTopicPage, mActivity and mTwitterManager
	 * and starts polling, and initHts must follow init because it uses the HTS header and replay
	 * selector.
	 */
	public TweetsView(ZeeActivityBase activity, ZeeFragmentBase tweetFragment, TwitterManager twitterPollMgr,
			boolean isTopicPage) {
		super(activity);
		mActivity = activity;
		mTweetFragment = tweetFragment;
		mTwitterManager = twitterPollMgr;
		mIsTopicPage = isTopicPage;
		// Topic pages start with FTS treated as unavailable, so the checkAndShowEmptyTwitterView
		// call in init can show the login reminder straight away.
		mIsFtsAvailable = !isTopicPage;
		mCurrentUserManager = BeldetroApplication.get(CurrentUserManager.class);
		mToastManager = BeldetroApplication.get(ToastManager.class);
		mBeldetroURIRouter = BeldetroApplication.get(BeldetroURIRouter.class);
		mHtsManager = BeldetroApplication.get(HTSManager.class);

		init();
		initHts();
	}

	private void init() {
		// Inflates R.layout.tweets with this view as the parent, so the findViewById calls below
		// search its children.
		inflate(getContext(), R.layout.tweets, this);

		mHeader = findViewById(R.id.tweets_header);

		// tweets sources
		mSourcesAdapter = new TweetSourcesAdapter(getContext());
		mSourcesList = (HorizontalListView) findViewById(R.id.tweets_sources);
		mSourcesList.setAdapter(mSourcesAdapter);
		mSourcesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setSource(position);
			}
		});

		ImageView commentBtn = (ImageView) findViewById(R.id.tweets_btncomment);
		// Installs the layout's own button as the compose button; setCommentButton can later swap
		// in another one.
		setCommentButton(commentBtn);
		if (mIsTopicPage) {
			commentBtn.setVisibility(GONE);
		}

		mTweetsList = (ListViewWithAnimatedAdding) findViewById(R.id.tweets_tweetslist);
		mTweetAdapter = new TweetAdapter(mActivity, this, this);

		mScrollToLatestTweetsView = findViewById(R.id.tweets_latesttweets);
		mScrollToLatestTweetsView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Scrolls back to the newest tweet, hides the banner and calls notifyAddingThread
				// on the adapter.
				mTweetsList.smoothScrollToPosition(0);
				mScrollToLatestTweetsView.setVisibility(GONE);
				mTweetAdapter.notifyAddingThread();
			}
		});

		mLoadingView = findViewById(R.id.loading_spinner);
		mNoTweetsFoundView = findViewById(R.id.tweets_nonefound);
		mErrorView = (TextView) findViewById(R.id.tweets_error);
		mErrorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry only works when the user is logged in to Twitter; otherwise tapping the
				// error view does nothing.
				if (mCurrentUserManager != null && mCurrentUserManager.isLoggedInToTwitter()) {
					setLoadingViewVisibility(VISIBLE);
					setErrorViewVisibility(GONE);
					mTwitterManager.refresh();
				}
			}
		});

		mLoginReminder = (TwitterLoginReminder) findViewById(R.id.twitter_login_reminder);
		setLoginReminderViewVisibility(GONE);
		mLoginReminder.setOnLoginClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLoginToTwitterButtonClicked();
			}
		});

		mHtsHeader = (TweetsHtsHeader) findViewById(R.id.tweets_hts_header);
		mHtsReplaySelector = (SpinnerPageIndicator) findViewById(R.id.tweets_hts_replay_selector);
		String[] items = getResources().getStringArray(R.array.tweets_replay);
		mHtsReplaySelector.initialize(Lists.newArrayList(items), new PageIndicator.OptionSelectedListener() {

			@Override
			public void onOptionSelected(int position) {
				mHtsReplaySelector.setCurrentPage(position);
				// The list position is used directly as an HTSManager.State ordinal, so the order
				// of R.array.tweets_replay must match the enum order.
				HTSManager.State state = HTSManager.State.values()[position];
				onHtsReplayChanged(state, false);
			}
		});

		if (mIsTopicPage) {
			checkAndShowEmptyTwitterView(true);
		}

        TypefaceUtil.setRobotoMedium((TextView) findViewById(R.id.tweets_nonefound_header));
        TypefaceUtil.setRobotoMedium((TextView) findViewById(R.id.tweets_latesttweetstext));
        TypefaceUtil.setRobotoRegular((TextView) findViewById(R.id.tweets_nonefound_body));
        TypefaceUtil.setRobotoMedium(mErrorView);

		// Twitter polling starts here, at construction, before onStart registers this view as a
		// tweets listener.
		setTweetsMode();
	}

	/**
	 * A null button is ignored. A previous button is hidden, and the new one takes its visibility
	 * from the compose flag, which starts false until a tweet callback turns it on.
	 */
	public void setCommentButton(ImageView button) {
		if (button == null) {
			return;
		}

		if (mTweetsBtnComment != null) {
			mTweetsBtnComment.setVisibility(GONE);
		}

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				writeTweet();
			}
		});

		button.setVisibility(shouldShowComposeButton() ? VISIBLE : GONE);
		mTweetsBtnComment = button;
	}

	/**
	 * Returns null when the stub is absent; inflating a ViewStub removes it from the hierarchy, so
	 * a second call finds nothing and returns null.
	 */
	public View inflateTitleLayout(int layoutResId) {
		ViewStub titleStub = (ViewStub) findViewById(R.id.tweets_title_stub);
		if (titleStub == null)
			return null;

		titleStub.setLayoutResource(layoutResId);
		return titleStub.inflate();
	}

	public void setProgramme(EpgProgramme programme) {
		mProgramme = programme;
	}

	private void setSource(int position) {
		// Ignores the current position and any index out of range; with 3 sources, positions 3 and
		// -1 are both dropped.
		if (position != mCurrentSourcePosition && position >= 0 && position < mSourcesAdapter.getCount()) {
			Logger.v(TAG, "TweetsView setSource() position: " + position);
			TweetSource source = mSourcesAdapter.getItem(position);
			mTwitterManager.setActiveSource(source);

			mSourcesList.setSelection(position);

			mCurrentSourcePosition = position;
		}
	}

	// Called on user changes replay selection list or HTS availability
	private void onHtsReplayChanged(HTSManager.State state, boolean forceState) {
		if (mHtsLastState == state && !forceState)
			return;

		mHtsCurrentState = state;
		mHtsLastState = state;
		// The HTS header and the sources strip are shown one at a time: ON shows the header, OFF
		// shows the sources.
		mHtsHeader.setVisibility(state == HTSManager.State.ON ? VISIBLE : GONE);
		mSourcesList.setVisibility(state == HTSManager.State.ON ? GONE : VISIBLE);

		// tweets mode and reset the tweets
		mTweetAdapter.clear();

		setLoginReminderViewVisibility(GONE);

		setLoadingViewVisibility(VISIBLE);

		// Hands polling to HTSManager and resets the HTS flags so that the no-tweets timeout
		// counts from this switch.
		if (state == HTSManager.State.ON) {
			mHtsManager.startPolling();
			mTwitterManager.stopPolling();
			mHasHtsTweets = false;
			mFirstEmptyHtsResponse = 0;
			setHtsHeaderTime();
		} else {
			mHtsManager.stopPolling();
			mHandler.removeCallbacks(mHtsHeaderTimeUpdater);
			// Removes and re-adds the tweets listener, then re-activates the stored source so
			// Twitter polling resumes where it was.
			mTwitterManager.removeTweetsListener(this);

			mTwitterManager.addTweetsListener(this, true);
			TweetSource source = mSourcesAdapter.getItem(mCurrentSourcePosition);
			mTwitterManager.setActiveSource(source);
			// The first batch after leaving HTS is added all at once instead of being split by
			// age.
			mShowAllTweetsInstantly = true;
		}
	}

	/**
	 * Every call posts one more tick 60 s ahead, and the ticks continue until OFF or onStop
	 * removes the callback.
	 */
	private void setHtsHeaderTime() {
		long offsetInShow = mHtsManager.computeTimeOffsetInCurrentBroadcast();
		mHtsHeader.setTime(offsetInShow);
		mHandler.postDelayed(mHtsHeaderTimeUpdater, 60000L); // update time in minute resolution
	}

	private void setTweetsMode() {
		setErrorViewVisibility(GONE);
		setNoTweetsViewVisibility(GONE);
		mScrollToLatestTweetsView.setVisibility(GONE);

		mTweetsList.setAdapter(mTweetAdapter);
		mTweetsList.setPausable(mTweetAdapter);
		ViewUtils.addOrSetOnScrollListener(mTweetsList, new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The banner is only updated once scrolling settles: it shows whenever the list is
				// not at the top.
				if (scrollState == SCROLL_STATE_IDLE) {
					if (!mTweetsList.isListAtTop()) {
						mScrollToLatestTweetsView.setVisibility(VISIBLE);
					} else {
						mScrollToLatestTweetsView.setVisibility(GONE);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		// The spinner is shown only while FTS is treated as available and the list is empty;
		// otherwise the login reminder path decides what shows.
		if (mIsFtsAvailable && mTweetsList.getCount() == 0) {
			setLoadingViewVisibility(VISIBLE);

		}
		// Row taps go through the adapter's TweetClickListener, so no list item click listener is
		// kept.
		mTweetsList.setOnItemClickListener(null);
		mTwitterManager.startPolling();
	}

	private void checkAndShowEmptyTwitterView(boolean showEmptyView) {
		// All four conditions must hold: not logged in to Twitter, empty adapter, caller wants the
		// empty view, and FTS unavailable.
		if (!mCurrentUserManager.isLoggedInToTwitter() && mTweetAdapter.getCount() == 0 && showEmptyView && !mIsFtsAvailable) {
			setLoginReminderViewVisibility(VISIBLE);
			setComposeButtonVisibility(false);
			setErrorViewVisibility(GONE);
			setLoadingViewVisibility(GONE);
		}
	}

	public boolean shouldShowComposeButton() {
		return mShowComposeButton;
	}

	/**
	 * Only acts on a change of state; it relies on mTweetsBtnComment, which init always sets.
	 */
	private void setComposeButtonVisibility(boolean visible) {
		if (visible != mShowComposeButton) {
			mShowComposeButton = visible;
			mTweetsBtnComment.setVisibility(visible ? VISIBLE : GONE);
		}
	}

	private void showTweetActivity(Tweet tweet) {
		Intent intent = new Intent(mActivity, TweetActivity.class);
		// The broadcast event id is only added when the hosting activity can supply the programme.
		if (mActivity instanceof TweetsFragment.TweetsFragmentConsumer) {
			intent.putExtra("broadcastEventId",
					((TweetsFragment.TweetsFragmentConsumer) mActivity).getProgramme().getBroadcastEventId());
		}
		intent.putExtra("tweet", tweet);
		mTweetFragment.startActivityForResult(intent, 0);
	}

	/**
	 * Guarded by mIsStopped so that repeated onStart calls do not register the listeners twice.
	 */
	public void onStart() {
		if (mIsStopped) {
			mIsStopped = false;

			resetTweetsList();

			// The source type requested depends on the page: topic pages ask for TWITTER sources,
			// programme pages for FTS.
			mTwitterManager.addTweetsListener(this, true);
			mTwitterManager.addSourcesListener(this, true, mIsTopicPage ? TwitterManager.TweetSourceType.TWITTER
					: TwitterManager.TweetSourceType.FTS);
			mTweetAdapter.start();
			mHtsManager.addPollListener(this);
			// Resumes HTS polling and the header clock only if HTS was ON when the view stopped.
			if (mHtsCurrentState == HTSManager.State.ON) {
				mFirstEmptyHtsResponse = 0;
				mHtsManager.startPolling();
				setHtsHeaderTime();
			}
		}
	}

	private void resetTweetsList() {
		setLoadingViewVisibility(VISIBLE);
		setNoTweetsViewVisibility(GONE);
		setErrorViewVisibility(GONE);
		mScrollToLatestTweetsView.setVisibility(GONE);
		mPendingTweets.clear();
		mTweetAdapter.clear();
	}

	public void setTweetInfo(String tweetLink, String defaultTweetText) {
		mTweetLink = tweetLink;
		mDefaultTweetText = defaultTweetText;

	}

	/**
	 * Opens the compose screen only when the login check reports Twitter connections; otherwise
	 * nothing happens.
	 */
	public void writeTweet() {
		LoginChecker loginChecker = BeldetroApplication.get(LoginChecker.class);
		LoginChecker.LoginCheckerCallback onLoginCheckerCallback = new LoginChecker.LoginCheckerCallback() {
			@Override
			public void onUserHasConnections() {
				Intent intent = new Intent(mActivity, SocialPostActivity.class);
				if (mProgramme != null) {
					intent.putExtra("origin", 0);
					intent.putExtra("broadcastEventId", mProgramme.getBroadcastEventId());
				}
				// A topic page or a missing programme overwrites origin with 1, so origin stays 0
				// only for a programme page that has a programme.
				if (mIsTopicPage || mProgramme == null) {
					intent.putExtra("origin", 1);
				}
				intent.putExtra("mode", 1);
				intent.putExtra("link", mTweetLink);
				intent.putExtra("defaultText", mDefaultTweetText);

				mTweetFragment.startActivityForResult(intent, POSTTWEET_REQUEST_CODE);
			}

			@Override
			public void onUserDoesNotHaveConnections() {
			}
		};

        loginChecker.checkUserHasTwitter(mActivity, onLoginCheckerCallback);
	}

	@Override
	public void onNewQuery() {
		Logger.v(TAG, "TweetsView onNewQuery()");
		resetTweetsList();
	}

	@Override
	public void onNewTweets(List<Tweet> tweets, boolean showAllInstantly) {
		Logger.v(TAG, "TweetsView onNewTweets() " + (tweets != null ? tweets.size() : 0) + " " + showAllInstantly);
		if (tweets != null && tweets.size() > 0) {
			setLoginReminderViewVisibility(GONE);

			List<Tweet> instantAdd = Lists.newLinkedList();

			// Non-short-circuit OR, so both flags are always read; either one sends the whole
			// batch straight to the adapter.
			if (showAllInstantly | mShowAllTweetsInstantly) {
				// we're loading up a new tab, add all the tweets immediately
				instantAdd.addAll(tweets);
				mShowAllTweetsInstantly = false;
			} else {
				/**
				 * otherwise check the new tweets against existing tweets This is
				 * because the timing on the tweets could be slightly odd
				 * depending on the time gap between polls if the tweet is
				 * already in our list, we don't want to try and add it again as
				 * it will looks wrong if it moves slightly (e.g. the old version
				 * of it is old enough to go into instant add, the new version
				 * may be too fresh)
				 */
				long cutoff = ServerTime.getInstance().getNow() - 60000L;
				// Walking from the end and inserting at index 0 keeps both lists in the same order
				// as the incoming batch.
				for (int index = tweets.size() - 1; index >= 0; index--) {
					Tweet tweet = tweets.get(index);
					if (!mTweetAdapter.contains(tweet)) {
						if (tweet.getCreatedAt().getTime() < cutoff) {
							// this tweet late enough in the past to just be
							// added there and then
							instantAdd.add(0, tweet);
						} else {
							// otherwise, this tweet is too fresh, prep it to
							// slowly
							// sidle into our lives
							mPendingTweets.add(0, tweet);
						}
					}
				}
			}

			if (instantAdd.size() > 0) {
				mTweetAdapter.addInstantly(instantAdd);
			}

			if (mPendingTweets.size() > 0) {
				// The pending list is cleared right after being handed over, so each batch starts
				// with it empty.
				mTweetAdapter.addGradually(mPendingTweets);
				mPendingTweets.clear();
			}
		}

		// Runs even for a null or empty batch, so an empty poll still hides the spinner and the
		// no-tweets view.
		setLoadingViewVisibility(GONE);
		setNoTweetsViewVisibility(GONE);

		turnOnComposeButton();
	}

	@Override
	public void onNoTweetsFound() {
		Logger.v(TAG, "TweetsView onNoTweetsFound()");
		setNoTweetsViewVisibility(VISIBLE);

		turnOnComposeButton();
	}

	@Override
	public void onTweetsNoInternetConnectionError() {
		Logger.v(TAG, "TweetsView onTweetsNoInternetConnectionError()");
		setErrorViewVisibility(VISIBLE);
		mToastManager.showNoInternetConnectionError();
	}

	/**
	 * Unlike the no-internet and server-error cases, this only shows an error state when the list
	 * is empty.
	 */
	@Override
	public void onTweetsError() {
		Logger.v(TAG, "TweetsView onTweetsError()");
		setLoadingViewVisibility(GONE);

		turnOnComposeButton();

		// Only show an error state if there are no tweets in the list yet
		if (mTweetAdapter.getCount() == 0) {
			if (!mCurrentUserManager.isLoggedInToTwitter()) {
				// Show login to twitter if not logged in
				setLoginReminderViewVisibility(VISIBLE);
				setNoTweetsViewVisibility(GONE);
			} else {
				setErrorViewVisibility(VISIBLE);
			}
		}
	}

	@Override
	public void onServerError() {
		Logger.v(TAG, "TweetsView onServerError()");
		setErrorViewVisibility(VISIBLE);
		mToastManager.showTwitterServerError();
	}

	@Override
	public void onRateLimited() {
		Logger.v(TAG, "TweetsView onRateLimited()");
		setErrorViewVisibility(VISIBLE);

		// A user connected to Twitter gets a short toast; anyone else gets an alert whose action
		// opens the Twitter connect flow.
		if (mCurrentUserManager.getCurrentUser() != null && mCurrentUserManager.getCurrentUser().isConnectedToTwitter()) {
			Toast.makeText(getContext(), R.string.alert_twitter_rate_limit_logged_in_title, Toast.LENGTH_SHORT).show();
		} else {
			new Alert().setTitle(R.string.alert_twitter_rate_limit_logged_out_title)
					.setMessage(R.string.alert_twitter_rate_limit_logged_out_message)
					.setCallToActionVerb(R.string.alert_verb_login).setIconResId(R.drawable.ic_alert_warning)
					.setClickRunnable(new AlertManager.AlertRunnable() {
						@Override
						public void run(Context context) {
							SetupActivityLauncher.startConnect(getContext(),
									SetupActivityLauncher.RequiredSocialNetwork.TWITTER, null);
						}
					}).show();
		}
	}

	@Override
	public void onNotAuthorizedError() {
		Logger.v(TAG, "TweetsView onNotAuthorizedError()");
		setLoadingViewVisibility(GONE);

		turnOnComposeButton();

		// The error view is shown only when checkAndShowEmptyTwitterView did not bring up the
		// login reminder.
		checkAndShowEmptyTwitterView(true);
		if (mLoginReminder.getVisibility() != VISIBLE) {
			setErrorViewVisibility(VISIBLE);
		} else {
			setErrorViewVisibility(GONE);
		}
	}

	@Override
	public void onNewSources(List<TweetSource> sources, int selectedIndex) {
		Logger.v(TAG, "TweetsView onNewSources()");
		mSourcesAdapter.setSources(sources);

		// Index choice: one source while HTS has tweets picks 0, selectedIndex -1 picks 0, and an
		// index past the end, such as 5 with 3 sources, changes nothing.
		if (sources.size() == 1 && mHasHtsTweets) {
			// only one available source while HTS has tweets
			setSource(0);
		} else if (selectedIndex == -1) {
			setSource(0);
		} else if (selectedIndex < sources.size()) {
			setSource(selectedIndex);
		}

		// The header visibility depends on the source count, so it is refreshed after every source
		// update.
		updateHeaderVisibility();
	}

	/**
	 * Only one timer runs at a time. Its task runs on the Timer thread and clears the field after
	 * 500 ms, which ends the block.
	 */
	private void blockItemClick() {
		if (mBlockClickTimer == null) {
			mBlockClickTimer = new Timer();
			mBlockClickTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					mBlockClickTimer = null;
				}
			}, 500);
		}
	}

	@Override
	public void onScreennameClicked(final String screenname) {
		blockItemClick();
		TwitterProfileActivity.startForTwitterScreenName(getContext(), screenname);
	}

	@Override
	public void onHashtagClicked(final String hashtag) {
		blockItemClick();

		LoginChecker loginChecker = BeldetroApplication.get(LoginChecker.class);
		// After the login check, the feed is reset and polling switches to the clicked hashtag.
		loginChecker.checkUserHasTwitter(mActivity, new LoginChecker.LoginCheckerCallback() {

			@Override
			public void onUserHasConnections() {
				resetTweetsList();
				setLoginReminderViewVisibility(GONE);
				mTwitterManager.setHashtagPoller(hashtag);
				mTwitterManager.startPolling();
			}

			@Override
			public void onUserDoesNotHaveConnections() {
			}
		});
	}

	@Override
	public void onUrlClicked(final String url) {
		if (url != null) {
			blockItemClick();
            Intent intent = mBeldetroURIRouter.getIntentForAction(getContext(), url, false,
                    BeldetroURIRouter.DefaultIntentType.WEBVIEW);
			// Any exception from starting the routed intent is printed and ignored, so a URL with
			// no handling activity does not crash the view.
			try {
                mTweetFragment.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Clears the HTS header tick and stops HTS polling; Twitter polling is not stopped here, only
	 * its listeners are removed.
	 */
	public void onStop() {
		mIsStopped = true;

		mTweetAdapter.stop();
		mTwitterManager.removeTweetsListener(this);
		mTwitterManager.removeSourcesListener(this);

		mHandler.removeCallbacks(mHtsHeaderTimeUpdater);

		mHtsManager.removePollListener(this);
		mHtsManager.stopPolling();
	}

	public void turnOnComposeButton() {
		// Topic pages never show the compose button, which matches init hiding it there.
		if (!mIsTopicPage) {
			setComposeButtonVisibility(true);
		}
	}

	@Override
	public void onTweetClick(final Tweet tweet) {
		// Taps that arrive within 500 ms of a name, hashtag or URL click are dropped, so that
		// click does not also open the tweet.
		if (mBlockClickTimer == null) {
			LoginChecker loginChecker = BeldetroApplication.get(LoginChecker.class);
			loginChecker.checkUserHasTwitter(mActivity, new LoginChecker.LoginCheckerCallback() {

				@Override
				public void onUserHasConnections() {
					showTweetActivity(tweet);
				}

				@Override
				public void onUserDoesNotHaveConnections() {
				}
			});
		}
	}

	@Override
	public void onNoFTSAvailableAndUserIsNotLoggedIn() {
		Logger.v(TAG, "TweetsView onNoFTSAvailableAndUserIsNotLoggedIn()");
		mIsFtsAvailable = false;

		setLoadingViewVisibility(GONE);

		// Show the login reminder unless HTS is on
		setLoginReminderViewVisibility(mHtsCurrentState != HTSManager.State.ON ? VISIBLE : GONE);
		setComposeButtonVisibility(false);
	}

	private void setLoadingViewVisibility(int visibility) {
		// Showing the spinner is a request: it is skipped while the login reminder is up or tweets
		// exist, but hiding always happens.
		if (visibility == VISIBLE) {
			// Only show the loading view while the login reminder is hidden and no tweets are in the adapter
			if (mLoginReminder.getVisibility() != VISIBLE && mTweetAdapter.getCount() < 1) {
				mLoadingView.setVisibility(visibility);
			}
		} else {
			mLoadingView.setVisibility(visibility);
		}
	}

	private void setErrorViewVisibility(int visibility) {
		if (visibility == VISIBLE) {
			// When showing Error view, hide loading view, loginReminder, and NoTweetsFound view
			mLoadingView.setVisibility(GONE);
			mLoginReminder.setVisibility(GONE);
			mNoTweetsFoundView.setVisibility(GONE);
		}

		mErrorView.setVisibility(visibility);
	}

	private void setNoTweetsViewVisibility(int visibility) {
		if (visibility == VISIBLE) {
			// When showing NoTweetsFound view, hide error view, loading view, and loginReminder
			mLoadingView.setVisibility(GONE);
			mErrorView.setVisibility(GONE);
			mLoginReminder.setVisibility(GONE);
		}

		mNoTweetsFoundView.setVisibility(visibility);
	}

	private void setLoginReminderViewVisibility(int visibility) {
		if (visibility == VISIBLE) {
			// When showing LoginReminder view, hide error view, loading view
			// and NoTweetsFound view
			mLoadingView.setVisibility(GONE);
			mErrorView.setVisibility(GONE);
			mNoTweetsFoundView.setVisibility(GONE);
		}

		mLoginReminder.setVisibility(visibility);
	}

	public void onLoginToTwitter() {
		mTwitterManager.setTwitterLoginState(true);

		setLoginReminderViewVisibility(GONE);
		setLoadingViewVisibility(VISIBLE);

		// Falls back to the first source when the list reports no valid selection, for example -1.
		int selected = mSourcesList.getSelectedItemPosition();
		if (selected >= 0 && selected < mSourcesAdapter.getCount()) {
			setSource(selected);
		} else {
			setSource(0);
		}
	}

	public void onLoggedOutFromTwitter() {
		// Only a TWITTER-type feed is cleared, because its tweets depend on the logged-in account.
		if (mTwitterManager.getTweetSourceType() == TwitterManager.TweetSourceType.TWITTER) {
			mTweetAdapter.clear();
		}
		mTwitterManager.onTwitterLogout();
		mTwitterManager.setTwitterLoginState(false);

		checkAndShowEmptyTwitterView(true);
	}

	@Override
	public void onNoFTSAvailableAndUserIsLoggedIn() {
		Logger.v(TAG, "TweetsView onNoFTSAvailableAndUserIsLoggedIn()");
		mIsFtsAvailable = false;
	}

	@Override
	public void onFTSAnsweringButNoTweets() {
		Logger.v(TAG, "TweetsView onFTSAnsweringButNoTweets()");
		setLoginReminderViewVisibility(GONE);
	}

	private void onLoginToTwitterButtonClicked() {
		LoginChecker loginChecker = BeldetroApplication.get(LoginChecker.class);

		LoginChecker.LoginCheckerCallback onLoginCheckerCallback = new LoginChecker.LoginCheckerCallback() {

			@Override
			public void onUserHasConnections() {
				// User already connected, not possible
			}

			@Override
			public void onUserDoesNotHaveConnections() {
				setLoginReminderViewVisibility(VISIBLE);
				setLoadingViewVisibility(GONE);
				mToastManager.showTwitterLoginFail();
			}
		};
		loginChecker.checkUserHasTwitter(mActivity, onLoginCheckerCallback);
	}

	@Override
	public void onNewHTSTweets(List<Tweet> tweets, boolean showAllInstantly) {
		Logger.v(TAG, "TweetsView onNewHTSTweets()");
		setLoginReminderViewVisibility(GONE);
		setNoTweetsViewVisibility(GONE);
		// Latches on the first batch with tweets, so later empty batches do not bring the spinner
		// back.
		if (!mHasHtsTweets) {
			mHasHtsTweets = tweets.size() > 0;
		}
		setLoadingViewVisibility(mHasHtsTweets ? GONE : VISIBLE);
		long now = System.currentTimeMillis();

		// The timeout clock starts on the first response since HTS was switched on or resumed,
		// whether that response is empty or not.
		if (mFirstEmptyHtsResponse == 0) {
			mFirstEmptyHtsResponse = now;
		}

		// Example: first response at 10000 ms and another empty one at 16000 ms gives 6000 > 5000,
		// so the view falls back to OFF and hides the replay selector.
		boolean htsTimedOut = (now - mFirstEmptyHtsResponse > HTS_NO_TWEETS_TIMEOUT);

		if (!mHasHtsTweets && htsTimedOut) {
			setLoadingViewVisibility(GONE);
			mHtsReplaySelector.setVisibility(GONE);
			onHtsReplayChanged(HTSManager.State.OFF, true);
		}

		// The batch still reaches the adapter after a fallback; an instant batch replaces the
		// list, and any other batch is added gradually.
		if (showAllInstantly) {
			mTweetAdapter.clear();
			mTweetAdapter.addInstantly(tweets);
		} else {
			mTweetAdapter.addGradually(tweets);
		}
	}

	@Override
	public void onHTSTweetsError() {
		Logger.v(TAG, "TweetsView onHTSTweetsError()");
		// The no-tweets view is shown only when the list is empty, so tweets already on screen
		// stay visible after an HTS error.
		if (mTweetAdapter.getCount() == 0) {
			setNoTweetsViewVisibility(VISIBLE);
		}
	}

	private void initHts() {
		setHtsAvailability(false);
		// HTS is only checked on non-topic pages hosted by ProgrammeActivity, and the answer comes
		// back through onHTSAvailable or onHTSUnavailable.
		if (mIsTopicPage || !(mActivity instanceof ProgrammeActivity)) {
			return;
		}

		ProgrammeActivity programmeActivity = (ProgrammeActivity) mActivity;
		mHtsManager.setTimeReference(programmeActivity.getTimeReference());
		mHtsManager.checkAvailability(programmeActivity, this);
	}

	@Override
	public void onHTSAvailable() {
		Logger.v(TAG, "HTS available");
		setHtsAvailability(true);

		// if the view has started, switch to ON state
		if (!mIsStopped) {
			HTSManager.State state = HTSManager.State.ON;
			mHtsReplaySelector.setCurrentPage(state.ordinal());
			onHtsReplayChanged(state, true);
		}
	}

	@Override
	public void onHTSUnavailable() {
		Logger.v(TAG, "HTS unavailable");
		setHtsAvailability(false);
	}

	private void setHtsAvailability(boolean available) {
		mHtsAvailable = available;
		mHtsHeader.setVisibility(available ? VISIBLE : GONE);
		mHtsReplaySelector.setVisibility(available ? VISIBLE : GONE);
		updateHeaderVisibility();
	}

	private void updateHeaderVisibility() {
		// The header is hidden only when HTS is unavailable and there is at most one source,
		// because then it has nothing to choose between.
		if (!mHtsAvailable && mSourcesAdapter.getCount() <= 1) {
			mHeader.setVisibility(GONE);
		} else {
			mHeader.setVisibility(VISIBLE);
		}
	}
}
