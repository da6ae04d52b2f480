package com.beldetro.android.caa.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.entity.EntityFeedContext;
import com.beldetro.android.caa.entity.EntityType;
import com.beldetro.android.caa.entity.ui.EntityMasterDetailActivity;
import com.beldetro.android.caa.home.HomeActivity;
import com.beldetro.android.caa.home.tvpicks.TransparentFeedItemLoadingDialogFragment;
import com.beldetro.android.caa.openbox.Openbox;
import com.beldetro.android.caa.ui.feed.FeedContext;
import com.beldetro.android.caa.ui.feed.FeedItemRepliesActivity;
import com.beldetro.android.caa.ui.feed.TvRoomContext;
import com.beldetro.android.caa.ui.openbox.WebViewActivity;
import com.beldetro.android.caa.ui.profile.ProfileActivity;
import com.beldetro.android.caa.ui.profile.wall.WallContext;
import com.beldetro.android.caa.ui.programme.ProgrammeActivity;
import com.beldetro.android.caa.ui.settings.SettingsActivity;
import com.beldetro.android.caa.ui.tvrooms.TvRoomsRoomActivity;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.user.connector.user.CurrentUser;

import epg.EpgProgramme;

import images.ImageActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

import misc.Utils;

import tracking.easytracker.beldetro.GaLocation;

@Singleton
public class BeldetroURIRouter {

	/**
	 * Log tag for the errors getIntentForAction catches and logs.
	 */
	private static final String TAG = BeldetroURIRouter.class.getSimpleName();
	
	/**
	 * Routed by the home host branch of getIntentForAction to getHomeIntent.
	 */
	public static final String HOME_URI = "beamly://home";
	
	/**
	 * Path prefixes of the tv and user routes, written with a leading slash as Uri.getPath returns
	 * them.
	 */
	public static final String[] INTERNAL_PATHS = new String[] {
			"/tv/show",
			"/tv/shows",
			"/tv/room",
			"/tv/guide",
			"/tv/episode",
			"/tv/brand",
			"/tv/shows",
			"/tv/rooms",
			"/tv/feeds",
			"/user/id"
			};

	/**
	 * Supplies the signed-in user for wall contexts and UserID substitution; AppPreferences
	 * supplies the country code through getTVC and the anonymous uid used when no user is signed
	 * in.
	 */
	private final CurrentUserManager mCurrentUserManager;
	private final AppPreferences mAppPreferences;
	
	@Inject
	public BeldetroURIRouter(CurrentUserManager currentUserManager, AppPreferences appPreferences) {
		mCurrentUserManager = currentUserManager;
		mAppPreferences = appPreferences;
	}	
	
	/**
	 * Same routing with a null ref, so each route's default GaLocation applies and programme
	 * intents get no launchedFromGA extra.
	 */
	public Intent getIntentForAction(Context context, String action, boolean allowOpenWebUrl, DefaultIntentType defaultIntentType) {
		return getIntentForAction(context, action, allowOpenWebUrl, defaultIntentType, null);
	}
	
	/**
	 * This method takes a URL for the app in beamly or beldetro protocol and returns an intent to
	 * route this.
	 * 
	 * <br>
	 * <br><h1>Currently Supported links</h1>
	 * <br><br>The proto can be beldetro or beamly and can have an optional country code like <pre>beamlyae</pre>
	 * <br>* Show Pages:	<pre>beamly://tv/show/{broadcasteventid}?tab={tab}&focus={tab}</pre>
	 * <br>* Rooms:		<pre>beamly://tv/rooms/{roomname}?invite={invite_id}</pre>
	 * <br>* Channel Pages:	<pre>N/A</pre>
	 * <br>* Openboxes: 	<pre>openweburl/http://</pre>
	 * <br>* Programme:	<pre>beamly://tv/episode/{episodeid}?be={broadcasteventid}&mb={masterbrandid}&tab={tab}</pre>
	 * <br>* M Page Links:	<pre>http://*.beamly.com/account/alerts opens the alert settings, others get the default intent</pre>
	 * <br>* Profile Page:	<pre>beamly://user/id/{userid}</pre>
	 * <br>* Feeds Page:	<pre>beamly://tv/feeds/{feedid}</pre>
	 * <br>* Feeds (Item):	<pre>beamly://tv/feeds/{feedid}/item/{itemid}</pre>
	 * 
	 * <br>
	 * <br><h1>Reply Links</h1>
	 * Reply links for rooms and users follow the same format as the above, appended with /post/{postid}
	 * 
	 * <br>
	 * <br><h1>Open web url parameters</h1>
	 * <br>-allowOpenWebUrl boolean flag decides whether openweboverlay or openweburl are handled.
	 * <br>-defaultIntentType sets an intent to return at the end of the switch when no other action could be found. 
	 * Set to NULL when an Intent cannot be used (e.g. callback).
	 */
	@SuppressWarnings("deprecation")
	public Intent getIntentForAction(Context context, String action, boolean allowOpenWebUrl, DefaultIntentType defaultIntentType, TvRoomsRoomActivity.IRef ref) {
		// Kept as received because the fallback intents, the YouTube intent and the image viewer
		// use this form, not the rewritten link.
		String originalAction = action;
		Intent intent = null;
		// Any exception below, including the unsupported-protocol one, is caught at the end,
		// logged and turned into a null return.
		try {

			// Runs before the protocol check, so the check and every later step see the converted
			// string.
			action = Utils.convertBeldetroToBeamly(action);
			// check our protocol is ok - if not throw exception
			if (!isASupportedProtocol(action)) {
				throw new IllegalArgumentException("action not understood:"+action);
			}

			String PROTO = "beamly";
			String beldetroAction = rewriteCountryCodeIfNeeded(action, PROTO);
			
			if(beldetroAction.startsWith(PROTO)){

				// check our action relates to this app or another version and then rewrite if not.
				String potential = beldetroAction.substring(PROTO.length(), beldetroAction.indexOf(":"));// chop off a potential country code
				if(shouldBumpToDifferentApp(mAppPreferences, potential, beldetroAction)){
					return new Intent(Intent.ACTION_VIEW, Uri.parse(beldetroAction)); // return here rather than modify further.
				}
				
				// chop off the country code if present.
				beldetroAction = PROTO + ":" +beldetroAction.substring(beldetroAction.indexOf(":") + 1); // chop off any detected country code
			}
		
			beldetroAction = rewriteBeldetroComURLIfNeeded(beldetroAction);
			
			// finally see what type of action is it.
			if(beldetroAction.startsWith("mailto:")){
				
				// Handed to the system unchanged, with no extras added.
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(beldetroAction));
					
			}
			else if (beldetroAction.startsWith(PROTO)) {

				Uri uri = Uri.parse(beldetroAction);
				
				String host = uri.getHost();
				if (host.contentEquals("tv")) {
					List<String> path = null;
					int length = 0;
					String segment1 = null;
					String segment2 = null;
					String segment3 = null;
					String segment4 = null;

					path = uri.getPathSegments();

					// Up to four segments are read; a null segment means the path is shorter,
					// which is why each route tests segments for null before comparing.
					length = (path == null ? 0 : path.size());

					if (length > 0) {
						segment1 = path.get(0);

						if (length > 1) {
							segment2 = path.get(1);

							if (length > 2) {
								segment3 = path.get(2);

								if (length > 3) {
									segment4 = path.get(3);
								}
							}
						}

					}

					if (segment1 != null && segment1.contentEquals("show")) {
						intent = getShowPageIntent(context, segment2, uri.getQueryParameter("tab"), ref);
					}
					else if (segment1 != null && segment2 != null && segment1.contentEquals("brand")) {
						intent = getBrandIntent(context, segment2, uri.getQueryParameter("tab"), ref);
					}
					else if (segment1 != null && segment1.contentEquals("shows") && segment3 != null) {
						String brandID = (length > 2 ? path.get(2) : null);

						if (brandID != null) {
							intent = getBrandIntent(context, brandID, uri.getQueryParameter("tab"), ref);
						}
					}
					else if (segment1 != null && segment2 != null && segment1.contentEquals("episode")) {
						// The be and mb query values become the broadcasteventid and masterbrand
						// extras, or null when absent.
						intent = getEpisodeIntent(context, segment2, uri.getQueryParameter("be"), uri.getQueryParameter("mb"), uri.getQueryParameter("tab"), ref);
					}
					else if (segment1 != null && segment1.contentEquals("rooms")) {
						if (length > 3 && segment3 != null && segment3.contentEquals("post")){
							//format is beamly://tv/rooms/{room_name}/post/{post_id}
							FeedContext feedContext = new TvRoomContext(segment2, getLocationFromRef(ref, GaLocation.TV_ROOM));
							intent = getFeedItemReplyActivityIntent(context, feedContext, path.get(3));
						} else {
							intent = new TvRoomsRoomActivity.IntentBuilder(context, segment2, ref).setInviteId(uri.getQueryParameter("invite")).getIntent();
						}
					} else if (segment1 != null && segment1.contentEquals("feeds")){
						// Exactly two segments means a feed page; the item and articleview forms
						// need a fourth segment holding the post id.
						if (segment2 != null && length == 2){
							//format is beamly://tv/feeds/{feed_id}
							intent = getFeedIntent(context, segment2, ref);
						}
						else if (length > 3 && segment2 != null && segment3 != null) { //Format for navigating to a feed item or article view
							if (segment3.contentEquals("item") && segment4 != null) {
								//format is beamly://tv/feeds/{feed_id}/item/{post_id}
								FeedContext feedContext = new EntityFeedContext(segment2, getLocationFromRef(ref, GaLocation.FEED));
								intent = getFeedItemReplyActivityIntent(context, feedContext, segment4);
							}
							else if (segment3.contentEquals("articleview") && segment4 != null && context instanceof FragmentActivity){
								//format is beamly://tv/feeds/{feed_id}/articleview/{post_id}
								FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
								// The articleview case builds no intent: it shows a loading dialog
								// on the current activity, removing any dialog under the same tag
								// in the same transaction, and intent stays null so the default
								// intent below still applies.
								FragmentTransaction ft = fm.beginTransaction();
								Fragment prev = fm.findFragmentByTag(TransparentFeedItemLoadingDialogFragment.TAG);
								if (prev != null) {
									ft.remove(prev);
								}
								DialogFragment newFragment = TransparentFeedItemLoadingDialogFragment.newInstance(segment2, segment4, getLocationFromRef(ref, GaLocation.FEED));
								newFragment.show(ft, TransparentFeedItemLoadingDialogFragment.TAG);
							}
						}
					}

					// default tab param for the route
					String focusTab = uri.getQueryParameter("focus");
					// focus overrides tab because putExtra replaces the value:
					// tab=info&focus=replies leaves default_tab as replies. Only routes that
					// produced an intent receive it.
					if(intent != null && !TextUtils.isEmpty(focusTab)) intent.putExtra("default_tab", focusTab);
					
				} else if (allowOpenWebUrl && (host.contentEquals("openweburl") || host.contentEquals("openweboverlay"))) {

					// Reached only when allowOpenWebUrl is true; otherwise these hosts fall
					// through to the default intent. Everything after the first openweburl/ or
					// openweboverlay/ is taken verbatim, including the target's own scheme and
					// query, and both hosts open the same web view with redirections permitted.
					String url;
					if (host.contentEquals("openweburl")) {
						url = beldetroAction.substring(beldetroAction.indexOf("openweburl/") + "openweburl/".length());
					} else {
						url = beldetroAction.substring(beldetroAction.indexOf("openweboverlay/") + "openweboverlay/".length());
					}

					intent = getWebViewIntent(context, url, true);
				}else if (host.contentEquals("home")) {
					intent = getHomeIntent(context);
				}else if (host.contentEquals("user")) {
					List<String> path = uri.getPathSegments();
					if (path.size() >= 2 && path.get(0).contentEquals("id")) {
						String userID = path.get(1);
						if(path.size() > 3 && path.get(2).contentEquals("post")) {
							boolean isCurrentUser = mCurrentUserManager.isMe(userID);
							FeedContext feedContext;
							if (ref instanceof GaLocation){
								feedContext = new WallContext(userID, isCurrentUser, (GaLocation) ref);
							} else feedContext = new WallContext(userID, isCurrentUser);
							//Format is beamly://user/id/{user_id}/post/{post_id}
							intent = getFeedItemReplyActivityIntent(context, feedContext, path.get(3));
						} else {
							intent = ProfileActivity.getLaunchIntent(context, userID, null);
						}
					}
				}
				
				// Reached for unmatched hosts and paths and for routes that built nothing, such as
				// articleview.
				if(intent == null){
					intent = getDefaultIntent(context, originalAction, defaultIntentType);
				}
				
				// Runs after the fallback so extras reach whichever intent was chosen; a null
				// intent from DefaultIntentType.NULL is skipped inside.
				addParamsToIntent(intent, uri);
			} else if(beldetroAction.startsWith("http://") || beldetroAction.startsWith("https://")) {

				Uri uri = Uri.parse(beldetroAction);
				String host = uri.getHost();
				
				// Matches these hosts and their subdomains by suffix; only paths starting with
				// /account/alerts map to a screen here.
				if (host.endsWith("beamly.com") || host.endsWith("beldetro.com")) {
					String path = uri.getPath();
						if (path.startsWith("/account/alerts")) {
							intent = SettingsActivity.createIntent(context, SettingsActivity.Section.ALERTS);
						}
				}
				
				if(intent == null){
					// Both checks use originalAction, not the rewritten link. The image test looks
					// at the end of the whole string, so a query or fragment after .jpg stops the
					// match.
					if (host.equals("m.youtube.com") || host.equals("www.youtube.com") || host.equals("youtube.com") || host.equals("youtu.be")) {
						// Youtube App
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse(originalAction));
					} else if (beldetroAction.endsWith(".png") || beldetroAction.endsWith(".jpg") || beldetroAction.endsWith(".jpeg")) {
						// Image Activity
						intent = new ImageActivity.IntentBuilder(context, originalAction).getIntent();
					}
				}
				
				// default intent type based on def param.
				if(intent == null){
					intent = getDefaultIntent(context, originalAction, defaultIntentType);
				}
			} 
		} catch (Throwable t) {
			// Only the throwable's toString is logged; the null return tells callers no route
			// exists, whatever the defaultIntentType.
			Logger.e(TAG, t.toString());
			return null;
		}
		
		if (intent != null && intent.getComponent() != null && intent.getData() == null) {
			intent.setData(Uri.parse("beamly://" + System.currentTimeMillis()));
		}
		
		return intent;
	}
	
	private Intent getDefaultIntent(Context context, String originalAction, DefaultIntentType defaultIntentType){
		Intent intent = null;
		
		// HOME returns the home intent, WEBVIEW opens the original action in the web view with
		// redirections permitted, and NULL yields null for callers that cannot use an intent.
		switch (defaultIntentType) {
		case HOME:
			intent = getHomeIntent(context);
			break;
		case WEBVIEW:
			intent = getWebViewIntent(context, originalAction, true);
			break;
		case NULL:
		default:
			break;
		}
		
		return intent;
	}

	public boolean isAValidHelpUrl(String link){
		// A plain substring test, not URL parsing: either brand name and help may appear anywhere,
		// in the host, path or query.
		return (link.contains("beldetro") || link.contains("beamly")) && link.contains("help") ;
	}
	
	private boolean isASupportedProtocol(String action){
		// return whether we have an app link, a web link, or a mail call.
		return action.startsWith("beldetro") || action.startsWith("beamly") || 
			   action.startsWith("openbox:") ||
			   action.startsWith("http:") || action.startsWith("https:") ||
			   action.startsWith("mailto:");
	}
	
	/*
	 * this method finds baseName://{country code}/ (au, uk or us) in the url and re-writes it to
	 * baseName{country code}:// to keep the country code
	 */		
	private String rewriteCountryCodeIfNeeded(String link, String baseName){
		String BEAMLY_BASE = baseName +"://";
		int bmy_index = link.indexOf(BEAMLY_BASE);
		if(bmy_index > -1){
			
			String linkWithBaseRemoved = link.substring(BEAMLY_BASE.length() + bmy_index);
			
			if(linkWithBaseRemoved.contains("/")){
				
				String potentialCountryCode = linkWithBaseRemoved.substring(0, linkWithBaseRemoved.indexOf("/"));
				if(potentialCountryCode.equals("au") || potentialCountryCode.equals("uk") || potentialCountryCode.equals("us")){
					link = baseName + potentialCountryCode + ":/" + linkWithBaseRemoved.substring(linkWithBaseRemoved.indexOf("/"));
				}
			}
		}
		
		return link;
	}
	
	/* 
	 *  This method finds a URL like beamly.com/tv and does the necessary replacements to
	 *  put it back into beamly://tv form.
	 */
	private String rewriteBeldetroComURLIfNeeded(String link){
		String BEAMLY_BASE = "beamly.com/tv";
		int zb_index = link.indexOf(BEAMLY_BASE);
		return zb_index > -1 ? "beamly://tv" + link.substring(BEAMLY_BASE.length() + zb_index) : link;
	}
	
	// pass in extra params here like openbox params, preview codes and so on
	// add new ones in here when we pick up any.
	private void addParamsToIntent(Intent intent, Uri uri){
	
		// openbox display params
		if(intent != null){
			// Each value is copied only when present, under a renamed key, e.g. openbox-params
			// becomes openboxparams.
			String openparams = uri.getQueryParameter("openbox-params");
			String preview_code = uri.getQueryParameter("preview-code");
			String commentid = uri.getQueryParameter("comment_id");
			
			if(openparams != null) intent.putExtra("openboxparams", openparams);
			if(preview_code != null) intent.putExtra("previewcode", preview_code);
			if(commentid != null) intent.putExtra("deeplinkcomment", commentid);
			
			// support passing a url through..
			String url = uri.getQueryParameter("url");
			// The url value has its c=UserID placeholder, after ? or &, filled with the signed-in
			// user's id, or the anonymous uid when none is signed in: c=UserID becomes c=42 for
			// user 42. autoopenwebview is set alongside it.
			if(url != null){
				
				CurrentUser user = mCurrentUserManager.getCurrentUser();
				String uid = null;
				if(user != null){
					uid = user.getUserId();
				}else{
					uid = mAppPreferences.getAnonUid();
				}
				
				url = url.replace("?c=UserID", String.format("?c=%s", uid));
				url = url.replace("&c=UserID", String.format("&c=%s", uid));
				
				intent.putExtra("url", url);
				intent.putExtra("autoopenwebview", true);
			}
			
		}
		
	}
	
	private boolean shouldBumpToDifferentApp(AppPreferences config, String potential, String url){
		// True only for a non-empty code that differs, ignoring case, from getTVC() and isn't uk,
		// so uk and the unprefixed scheme always stay in this app.
		return potential != null && potential.length() != 0 &&
			   !config.getTVC().equalsIgnoreCase(potential) &&
			   !potential.equalsIgnoreCase("uk");
	}
	
	/**
	 * Home Page link
	 */
	public Intent getHomeIntent(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClass(context, HomeActivity.class);
		// NEW_TASK allows starting from a non-activity context; CLEAR_TOP with SINGLE_TOP reuses
		// an existing HomeActivity, closing the activities above it, instead of stacking a new
		// one.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}
	
	/**
	 * Programme and Channel Page Launchers.
	 * 
	 */
	
	public Intent getShowPageIntent(Context context, String broadcastEventId, String tab, TvRoomsRoomActivity.IRef ref) {
		// Used by /tv/show routes; the id goes under the broadcasteventid extra.
		return getProgrammeActivityIntent(context, "broadcasteventid", broadcastEventId, tab, ref);
	}
	

	/**
	 * Openbox Launchers.
	 */

	public enum DefaultIntentType {
		/**
		 * Chooses what getDefaultIntent returns when no route matches.
		 */
		HOME,
		NULL,
		WEBVIEW;		
	}
	
	public Intent getWebViewIntent(Context activity, String url, boolean areRedirectionsPermitted, Openbox.OpenboxType openboxType, boolean fullscreen, boolean showSubtitle, EpgProgramme programme) {		
		
		// Placeholder substitution happens only when redirections are not permitted; the calls in
		// this class all pass true, so routed web views keep their URL as given.
		if (!areRedirectionsPermitted && url.contains("c=UserID")) {
			
			String uid = null;

			try {
				// Lookup failures are swallowed, leaving uid null.
				CurrentUser user = mCurrentUserManager.getCurrentUser();
				if(user != null){
					uid = user.getUserId();
				}else{
					uid = mAppPreferences.getAnonUid();
				}			} catch (Throwable t) {}

			try {
				// The whole URL is decoded before the replacement, so a percent-encoded
				// placeholder is matched too.
				url = URLDecoder.decode(url, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// Do nothing
			}

			url = url.replace("c=UserID", String.format("c=%s", uid));
		}
		
		// The shorter overloads default to UNMANAGED, not full screen, subtitle shown and no
		// programme.
		return new WebViewActivity.IntentBuilder(activity, url)
			.setRedirectionPermitted(areRedirectionsPermitted)
			.setOpenboxType(openboxType)
			.setFullScreen(fullscreen)
			.setShowSubtitle(showSubtitle)
			.setProgramme(programme)
			.getIntent();
	}

	public Intent getWebViewIntent(Context activity, String url, boolean areRedirectionsPermitted) {
		return getWebViewIntent(activity, url, areRedirectionsPermitted, Openbox.OpenboxType.UNMANAGED);
	}

	public Intent getWebViewIntent(Context activity, String url, boolean areRedirectionsPermitted, Openbox.OpenboxType openboxType) {
		return getWebViewIntent(activity, url, areRedirectionsPermitted, openboxType, false, true, null);
	}
	
	/**
	 * Common Launchers.
	 */
	
	private Intent getBrandIntent(Context context, String brandId, String tab, TvRoomsRoomActivity.IRef ref) {
		// Opens the entity master-detail screen for a brand; the location is FEED_ITEM unless ref
		// is itself a GaLocation.
		return new EntityMasterDetailActivity.IntentBuilder(context, EntityType.BRAND, brandId, getLocationFromRef(ref, GaLocation.FEED_ITEM)).getIntent();
	}


	private Intent getFeedIntent(Context context, String feedId, TvRoomsRoomActivity.IRef ref){
		// Same screen as brands but with EntityType.FEED and the feed id.
		return new EntityMasterDetailActivity.IntentBuilder(context, EntityType.FEED, feedId, getLocationFromRef(ref, GaLocation.FEED_ITEM)).getIntent();
	}
	
	private Intent getEpisodeIntent(Context context, String episodeId, String broadcastEventID, String masterBrandID, String tab, TvRoomsRoomActivity.IRef ref) {
		// Reuses the programme intent keyed by episodeid and adds the broadcast event and master
		// brand ids, which may be null.
		Intent intent = getProgrammeActivityIntent(context, "episodeid", episodeId, tab, ref);
		intent.putExtra("broadcasteventid", broadcastEventID);
		intent.putExtra("masterbrand", masterBrandID);
		return intent;
	}
	

	private Intent getProgrammeActivityIntent(Context context, String key, String value, String tab, TvRoomsRoomActivity.IRef ref) {
		Intent intent = new Intent(context, ProgrammeActivity.class);
		// The key is broadcasteventid or episodeid, chosen by the caller; default_tab and
		// launchedFromGA are added only when tab or ref is non-null.
		intent.putExtra(key, value);
		if(tab != null) intent.putExtra("default_tab", tab);
		if(ref != null) intent.putExtra("launchedFromGA", ref.getLabel());
		return intent;
	}

	private Intent getFeedItemReplyActivityIntent(Context context, FeedContext feedContext, String postId){
		return new FeedItemRepliesActivity.IntentBuilder(context, feedContext, postId).getIntent();
	}

	private GaLocation getLocationFromRef(TvRoomsRoomActivity.IRef ref, GaLocation defaultLocation){
		// A ref that is itself a GaLocation overrides the route's default; any other ref, or null,
		// gives the default.
		return (ref instanceof GaLocation) ? (GaLocation) ref : defaultLocation;
	}

}
