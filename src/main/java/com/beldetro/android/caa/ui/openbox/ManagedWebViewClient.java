/*
 * Intercepts link loads in an in-app web view and turns custom-scheme links into native actions.
 * handleUrlLoading sends valid deep links to the superclass and rewrites a leading openbox to
 * beamly. It opens YouTube http(s) links outside the app and leaves other http(s) links to the
 * page. Every other link goes to getOpenboxAction, which dispatches on the URI host and returns
 * either an Intent for handleUrlLoading to start or true when the action already ran in place,
 * such as a popup, login check, bus event or remote control call. Returned intents also get
 * selected query parameters through addParamsToIntent, and show-hide works only after
 * setOpenboxCallback has been called.
 */
package com.beldetro.android.caa.ui.openbox;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;

import com.squareup.otto.Bus;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.events.openbox.FocusPanelEvent;
import com.beldetro.android.caa.externalnetworks.facebook.FacebookAccountController;
import com.beldetro.android.caa.openbox.Openbox;
import com.beldetro.android.caa.remotecontrol.RemoteControlManager;
import com.beldetro.android.caa.showtime.ShowtimeManager;
import com.beldetro.android.caa.showtime.model.ShowtimeComment;
import com.beldetro.android.caa.showtime.model.ShowtimeTweet;
import com.beldetro.android.caa.ui.profile.wall.MyWallPostActivity;
import com.beldetro.android.caa.ui.programme.live.ShowtimeShareLauncher;
import com.beldetro.android.caa.ui.programme.show.ShowtimeTweetPopup;
import com.beldetro.android.caa.ui.programme.social.SocialPostActivity;
import com.beldetro.android.caa.ui.tvrooms.TvRoomsRoomActivity;
import com.beldetro.android.caa.utils.LoginChecker;
import com.beldetro.android.caa.utils.BeldetroURIRouter;
import com.beldetro.android.caa.utils.collections.Lists;

import epg.ScheduleActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;

public class ManagedWebViewClient extends ZeeWebViewClient {

	protected static final String ACTION_BOOK_TO_WATCH = "book-to-watch";
	protected final static String ACTION_FOCUS = "focus";
	protected static final String ACTION_LAUNCH_COMMENT = "launch-comment";
	protected static final String ACTION_LAUNCH_POST = "launch-post";
	protected static final String ACTION_LAUNCH_OVERLAY = "launch-overlay";
	protected static final String ACTION_LAUNCH_LIGHTBOX = "launch-lightbox";
	protected static final String ACTION_LAUNCH_EXTERNAL_URL = "launch-external-url";
	protected final static String ACTION_LAUNCH_LOGIN = "launch-login";
	protected static final String ACTION_SHARE = "share";
	protected static final String ACTION_SHOW_HIDE = "show-hide";
	protected static final String ACTION_LAUNCH_TWEET = "launch-tweet";
	protected static final String ACTION_LAUNCH_ROOM = "launch-room";
	protected static final String ACTION_LAUNCH_SPECIAL_TWEET = "launch-special-tweet";
	protected static final String ACTION_REMOTE_TUNE = "remote-tune";
	protected static final String ACTION_REMOTE_PLAY = "remote-play";
	protected static final String ACTION_GO_TO_PIP = "tv";

	private final BeldetroURIRouter beldetroURIRouter = BeldetroApplication.get(BeldetroURIRouter.class);
	private final LoginChecker mLoginChecker = BeldetroApplication.get(LoginChecker.class);
	/**
	 * Receives show-hide requests; while it is null, show-hide links are still reported handled
	 * but change nothing.
	 */
	private ShowtimeManager.OpenboxCallback mOpenboxCallback;
    private final FacebookAccountController mFacebookAccountController = BeldetroApplication.get(FacebookAccountController.class);

	public ManagedWebViewClient(ManagedWebView zeeWebView) {
		super(zeeWebView);
	}

	public void setOpenboxCallback(final ShowtimeManager.OpenboxCallback openboxCallback) {
		mOpenboxCallback = openboxCallback;
	}

	/**
	 * Returns true when the link was acted on here and false when it was left alone; for example a
	 * plain https page link returns false, while a youtu.be link starts an ACTION_VIEW intent and
	 * returns true.
	 */
	@Override
	protected boolean handleUrlLoading(WebView view, String linkURL) {

		boolean result = false;

		if (isValidDeepLink(linkURL)) {
			result = super.handleUrlLoading(view, linkURL);
		} else {

			// rewrite openbox:// links to beamly://
			linkURL = rewriteOpenboxToBeamlyIfNeeded(linkURL);

			final Uri uri = Uri.parse(linkURL);

			if(isPlainOldHttpOrHttpsUri(uri)) {
				String host = uri.getHost();
				// Only these four exact host names match; any other http(s) host keeps result
				// false so the page loads it itself.
				if(host != null && (host.equals("m.youtube.com") || host.equals("www.youtube.com") || host.equals("youtube.com") || host.equals("youtu.be"))) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkURL));
					view.getContext().startActivity(intent);
					result = true;
				}
			}
			// all beamly:// openbox:// are handled here, others go to WebView
			else {
				// A null here leaves result false, which is how the login-status action of
				// PrivilegedWebViewClient comes back unhandled.
				final Object intentOrBoolean = getOpenboxAction(view.getContext(), linkURL, uri, mOpenboxCallback);

				if (intentOrBoolean != null) {
					if (intentOrBoolean instanceof Intent) {
						//silently fail if no activities can handle this
						try{
							view.getContext().startActivity((Intent) intentOrBoolean);
						} catch (Exception e){
							// If startActivity throws, for example when no activity matches the
							// intent, the method returns false instead of crashing.
							return result;
						}
					}
					// A non-Intent result means the action already ran inside getOpenboxAction.
					result = true;
				}
			}
		}

		return result;
	}

	/**
	 * Checks whether the link's scheme is one handled inside the app.
	 *
	 * @param uri Uri for the link
	 * @return true for beamly*, beldetro*, openbox, http and https schemes.
	 */
	protected boolean isProtocolSupported(final Uri uri) {
		String scheme = uri.getScheme();
		// startsWith admits any scheme that begins with beamly or beldetro, while openbox, http
		// and https must match exactly; a null scheme gives false.
		return scheme != null
				&& (scheme.startsWith("beamly")
				|| scheme.startsWith("beldetro")
				|| scheme.equals("openbox")
				|| scheme.equals("http")
				|| scheme.equals("https"))
		;
	}

	/**
	 * Matches only the two web schemes exactly, so a link with no scheme gives false.
	 */
	protected boolean isPlainOldHttpOrHttpsUri(Uri uri) {
		String scheme = uri.getScheme();
		return scheme != null
				&& (scheme.equals("http")
				|| scheme.equals("https"));
	}

	/**
	 * For an unsupported scheme the URI is wrapped in an ACTION_VIEW intent so another app can
	 * open it. The result is never null: a supported link with no host, an unknown host, or a
	 * branch whose router lookup yielded null all end as true.
	 */
	protected Object getOpenboxAction(final Context context, String linkURL, final Uri uri,
									  final ShowtimeManager.OpenboxCallback openboxCallback) {
		Object action;

		if (!isProtocolSupported(uri)) {
			// return beamly-ized linkURL
			action = new Intent(Intent.ACTION_VIEW, uri);
		} else {
			// Valid Openbox Actions

			final String host = uri.getHost();

			if (host == null) {
				action = true;
			} else if (host.equals(ACTION_LAUNCH_LIGHTBOX)) {

				final String lightboxUrl = uri.getQueryParameter("url");
				String width = uri.getQueryParameter("width");
				String height = uri.getQueryParameter("height");
				Openbox.OpenboxType mOpenboxType = Openbox.OpenboxType.parse(uri.getQueryParameter("type"));

				boolean finishAfterExit = Boolean.parseBoolean(uri.getQueryParameter("mobileFullScreen"));

				// Missing or empty sizes fall back to these strings, which are passed on unparsed;
				// width=600 with no height gives 600 and 500.
				if (width == null || "".equals(width)) {
					width = "940";
				}
				if (height == null || "".equals(height)) {
					height = "500";
				}

				// When the supports_lightboxes resource is true the page is shown in a Lightbox;
				// otherwise it opens in a web view activity, unless it is a Facebook dialog URL
				// that isFacebookPostAttempt has already taken over.
				if(context.getResources().getBoolean(R.bool.supports_lightboxes)){
					// generic Lightbox action
					new Lightbox(context, lightboxUrl, mProgramme, width, height, mOpenboxType).show();
					// the Lightbox shows itself, nothing to launch
					action = true;
				}
				else{
					if (!isFacebookPostAttempt(context,lightboxUrl)) {
						action = beldetroURIRouter.getWebViewIntent(context, lightboxUrl, true, mOpenboxType, finishAfterExit, false, mProgramme);
					}
					else{
						action = true;
					}
				}

			} else if (host.equals(ACTION_LAUNCH_OVERLAY)) {

				final String overlayUrl = uri.getQueryParameter("url");
				// Overlays always open as UNMANAGED web views that do not finish after exit, with
				// the same Facebook dialog exception as lightboxes.
				if (!isFacebookPostAttempt(context, overlayUrl)) {
					action = beldetroURIRouter.getWebViewIntent(context, overlayUrl, true, Openbox.OpenboxType.UNMANAGED,
							false, false, mProgramme);
				}
				else{
					action = true;
				}

			} else if (host.equals(ACTION_LAUNCH_COMMENT)) {

				launchComment(context, uri);
				action = true;

			} else if (host.equals(ACTION_LAUNCH_POST)) {
				launchPost(context, uri);
				action = true;
			} else if (host.equals(ACTION_LAUNCH_TWEET)) {
				launchShowTimeTweetPopup(context, new ShowtimeTweet(uri, false));
				action = true;
			} else if (host.equals(ACTION_LAUNCH_SPECIAL_TWEET)) {
				launchShowTimeTweetPopup(context, new ShowtimeTweet(uri, true));
				action = true;
			} else if (host.equals(ACTION_LAUNCH_EXTERNAL_URL)) {

				String urlToLoad = uri.getQueryParameter("url");

				action = beldetroURIRouter.getIntentForAction(context, urlToLoad, true, BeldetroURIRouter.DefaultIntentType.NULL);
				if (action == null) {
					// we don't have an intent fo this url so just fall
					// back to launching in the browser.
					final Uri urlToLoadUri = Uri.parse(urlToLoad);
					action = new Intent(Intent.ACTION_VIEW, urlToLoadUri);
				}

			} else if (host.equals(ACTION_BOOK_TO_WATCH)) {

				bookToWatch(context, uri);
				action = true;

			} else if (host.equals(ACTION_SHOW_HIDE)) {
				// Without a callback the link is still reported handled. Each dimension stays -1
				// when absent or not an integer, and a missing visible gives false, so
				// visible=true&width=abc calls showHide(true, -1, -1, -1).
				if (openboxCallback != null) {
					String visible = uri.getQueryParameter("visible");
					String width = uri.getQueryParameter("width");
					String height = uri.getQueryParameter("height");
					String insetTop = uri.getQueryParameter("insetTop");

					int intWidth = -1;
					if (!TextUtils.isEmpty(width)) {
						try {
							intWidth = Integer.parseInt(width);
						} catch (NumberFormatException e) {
						}
					}
					int intHeight = -1;
					if (!TextUtils.isEmpty(height)) {
						try {
							intHeight = Integer.parseInt(height);
						} catch (NumberFormatException e) {
						}
					}
					int intInsetTop = -1;
					if (!TextUtils.isEmpty(insetTop)) {
						try {
							intInsetTop = Integer.parseInt(insetTop);
						} catch (NumberFormatException e) {
						}
					}
					openboxCallback.showHide(Boolean.valueOf(visible), intWidth, intHeight, intInsetTop);
				}
				action = true;

			} else if (host.equals(ACTION_SHARE)) {

				launchSharePopup(context, uri);
				action = true;

			} else if (host.equals(ACTION_LAUNCH_LOGIN)) {

				final String networksToConnectTo = uri.getQueryParameter("networks");
				launchLogin(context, networksToConnectTo);
				action = true;

			} else if (host.equals(ACTION_FOCUS)) {
				final String focusedTab = uri.getQueryParameter("focus");
				focus(focusedTab);
				action = true;

			} else if (host.equals(ACTION_LAUNCH_ROOM)) {
				final String roomID = uri.getQueryParameter("roomID");
				// The room intent is returned rather than started, so handleUrlLoading starts it
				// after addParamsToIntent has added its extras.
				action = new TvRoomsRoomActivity.IntentBuilder(context,
						roomID,
						TvRoomsRoomActivity.Ref.UNKNOWN)
						.setInviteId(uri.getQueryParameter("inviteCode"))
						.getIntent();
			} else if (linkURL.contains("tv") && linkURL.contains("episode") /* e.g. beamly://tv/episode */) {

				action = beldetroURIRouter.getIntentForAction(context, linkURL, true, BeldetroURIRouter.DefaultIntentType.NULL);

			} else if (host.equals(ACTION_REMOTE_TUNE)) {
				final String serviceId = uri.getQueryParameter("service");
				BeldetroApplication.get(RemoteControlManager.class).changeChannelToService(serviceId);
				action = true;
			} else if (host.equals(ACTION_REMOTE_PLAY)) {
				final String assetID = uri.getQueryParameter("asset");
				// Playback is requested only when an asset id is given, but the link is consumed
				// either way.
				if (assetID != null) {
					BeldetroApplication.get(RemoteControlManager.class).playVOD(assetID);
				}
				action = true;
			} else {
				action = true;
			}

			// Intents get the shared query parameters; a null from any branch becomes true,
			// meaning the link is handled with nothing to start.
			if (action != null) {
				if (action instanceof Intent) {
					addParamsToIntent((Intent)action, uri);
				}
			} else {
				// handled without an intent to launch
				action = true;
			}
		}
		return action;
	}

	/**
	 * Returns true as soon as the URL contains both substrings, before the Facebook check has
	 * answered, so the caller skips opening a web view. If the user has a Facebook connection, the
	 * post dialog opens one second later through a Handler bound to the calling thread's looper;
	 * without a connection nothing more happens here.
	 */
	public boolean isFacebookPostAttempt(final Context context, final String uriString) {
		boolean isFacebookFeedPost = false;

		if (uriString.contains("facebook") && uriString.contains("dialog")){
			final Uri uri = Uri.parse(uriString);
			mLoginChecker.checkUserHasFacebook(context, new LoginChecker.LoginCheckerCallback() {
				@Override
				public void onUserHasConnections() {
					// show the Facebook post dialog after a short delay
					Handler delayHandler = new Handler();
					delayHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if(uri != null) {
								mFacebookAccountController.showFBPostDialog(uri, context, null);
							}
						}
					}, 1000);

				}

				@Override
				public void onUserDoesNotHaveConnections() {

				}
			});
			isFacebookFeedPost = true;
		}
		return isFacebookFeedPost;
	}

	/**
	 * The tweet popup appears only when the Twitter check reports a connection; otherwise the link
	 * is consumed silently.
	 */
	private void launchShowTimeTweetPopup(final Context context, final ShowtimeTweet showtimeTweet) {
		mLoginChecker.checkUserHasTwitter(context, new LoginChecker.LoginCheckerCallback() {
			@Override
			public void onUserHasConnections() {
				final ShowtimeTweetPopup showTimeTweetPopup = new ShowtimeTweetPopup(context);
				showTimeTweetPopup.sendTweet(showtimeTweet).show();
			}

			@Override
			public void onUserDoesNotHaveConnections() {

			}
		});
	}

	/**
	 * Maps the text, network, link and image query parameters onto the share launcher; any that
	 * are missing are passed as null.
	 */
	private synchronized void launchSharePopup(Context context, Uri params) {
		String title = params.getQueryParameter("text");
		String network = params.getQueryParameter("network");
		String url = params.getQueryParameter("link");
		String imgUrl = params.getQueryParameter("image");
		new ShowtimeShareLauncher(context, title, network, url, imgUrl).launch();
	}

	/**
	 * The comment is built from the URI before the login check, and SocialPostActivity receives it
	 * with mode 0 plus the programme's broadcast event id when a programme is set.
	 */
	private void launchComment(final Context context, final Uri params) {
		final ShowtimeComment showtimeComment = new ShowtimeComment(params);
		mLoginChecker.checkUserConnected(context, new LoginChecker.LoginCheckerCallback() {
			@Override
			public void onUserHasConnections() {
				final Intent intent = new Intent(context, SocialPostActivity.class);
				intent.putExtra("showtimeComment", showtimeComment);
				intent.putExtra("mode", 0);
				if (mProgramme != null) {
					intent.putExtra("broadcastEventId", mProgramme.getBroadcastEventId());
				}
				context.startActivity(intent);
			}

			@Override
			public void onUserDoesNotHaveConnections() {

			}
		});
	}

	/**
	 * Opens MyWallPostActivity with a text/plain ACTION_SEND intent carrying the link's message
	 * and url, only once the user is connected.
	 */
	private void launchPost(final Context context, final Uri uri) {
		mLoginChecker.checkUserConnected(context, new LoginChecker.LoginCheckerCallback() {
			@Override
			public void onUserHasConnections() {
				final Intent wallPostIntent = new Intent(Intent.ACTION_SEND);
				wallPostIntent.setType("text/plain");
				wallPostIntent.setClass(context, MyWallPostActivity.class);

				wallPostIntent.putExtra(Intent.EXTRA_TEXT, uri.getQueryParameter("message"));
				wallPostIntent.putExtra("url", uri.getQueryParameter("url"));
				context.startActivity(wallPostIntent);
			}

			@Override
			public void onUserDoesNotHaveConnections() {

			}
		});
	}

	/**
	 * brands=current uses the current programme's brand id, if any; any other value is split on
	 * commas, so brands=a,b lists a and b. The schedule opens only for a non-empty list, so a
	 * missing parameter or no current brand does nothing.
	 */
	private void bookToWatch(final Context context, final Uri uri) {
		String brands = uri.getQueryParameter("brands");

		final ArrayList<String> showList = Lists.newArrayList();

		if (brands != null) {
			if (brands.equals("current")) {
				final String showID = mProgramme != null ? mProgramme.getBrandId() : null;
				if (!TextUtils.isEmpty(showID)) {
					showList.add(showID);
				}
			} else {
				final String[] arr = brands.split(",");
				showList.addAll(Arrays.asList(arr));
			}
		}

		if (!showList.isEmpty()) {
			new ScheduleActivity.IntentBuilder(context, ScheduleActivity.ScheduleType.SHOW, showList).startActivity();
		}
	}

	/**
	 * Picks the narrowest check: facebook alone checks Facebook, twitter alone checks Twitter, and
	 * both, neither or an empty value use the general connection check. For example
	 * networks=facebook,twitter sets both flags and so calls checkUserConnected. Unknown tokens
	 * are ignored, and the callback itself does nothing.
	 */
	private void launchLogin(final Context context, final String networksToConnectTo) {
		// decide which networks need to be asked for
		boolean needsFb = false;
		boolean needsTwtt = false;

		if (!TextUtils.isEmpty(networksToConnectTo)) {
			StringTokenizer tokens = new StringTokenizer(networksToConnectTo, ",");

			while (tokens.hasMoreTokens()) {
				String network = tokens.nextToken();
				if ("facebook".equals(network)) {
					needsFb = true;
				} else if ("twitter".equals(network)) {
					needsTwtt = true;
				}
			}
		}

		LoginChecker.LoginCheckerCallback callback = new LoginChecker.LoginCheckerCallback() {
			@Override
			public void onUserHasConnections() {

			}

			@Override
			public void onUserDoesNotHaveConnections() {

			}
		};
		if (needsFb && !needsTwtt) {
			mLoginChecker.checkUserHasFacebook(context, callback);
		} else if (needsTwtt && !needsFb) {
			mLoginChecker.checkUserHasTwitter(context, callback);
		} else {
			mLoginChecker.checkUserConnected(context, callback);
		}
	}

	/**
	 * An empty or missing focus value posts no event.
	 */
	private void focus(final String focusedTab) {
		if (!TextUtils.isEmpty(focusedTab)) {
			BeldetroApplication.get(Bus.class).post(new FocusPanelEvent(focusedTab));
		}
	}

	protected String rewriteOpenboxToBeamlyIfNeeded(String link) {
		String result;
		String OPEN_BOX = "openbox";
		if (link.startsWith(OPEN_BOX)) {
			String rest = link.substring(OPEN_BOX.length());
			result = "beamly" + rest;
		} else {
			result = link;
		}
		return result;
	}

	/**
	 * Copies openbox-params, preview-code and url from the link into the extras openboxparams,
	 * previewcode and url; a url containing openweburl or /tv?url= also sets autoopenwebview to
	 * true. For launch-external-url this copies the outer link's url parameter, not the resolved
	 * target.
	 */
	private void addParamsToIntent(Intent intent, Uri uri) {

		if (intent != null) {
			String openboxParams = uri.getQueryParameter("openbox-params");
			if (openboxParams != null) {
				intent.putExtra("openboxparams", openboxParams);
			}

			String previewcode = uri.getQueryParameter("preview-code");
			if (previewcode != null) {
				intent.putExtra("previewcode", previewcode);
			}

			String urlToLoad = uri.getQueryParameter("url");
			if (urlToLoad != null) {
				intent.putExtra("url", urlToLoad );
				if (urlToLoad.contains("openweburl") || urlToLoad.contains("/tv?url=")) {
					intent.putExtra("autoopenwebview", true);
				}
			}
		}
	}
}
