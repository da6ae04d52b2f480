/*
 * Coordinates following and unfollowing of feeds, users and other followables. It builds Volley
 * requests from FollowUrls, sends them through the shared request queue, and reports outcomes
 * through its callback interfaces. A local FollowablesCache mirrors what the user follows. Follow,
 * unfollow, the followed-list fetches and user-status events update it, and changes go out on the
 * Otto bus as FollowablesChangedEvent or FollowablesLoadedEvent. Without saved credentials, follow
 * and unfollow change only the cache. The button setup methods fetch the current follow status,
 * show it, and then route check changes to follow or unfollow. start must run before user-status
 * events reach the instance.
 */
package com.beldetro.android.caa.follow;

import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.beldetro.android.caa.events.follow.FollowablesChangedEvent;
import com.beldetro.android.caa.events.follow.FollowablesLoadedEvent;
import com.beldetro.android.caa.follow.json.BatchFollowRequest;
import com.beldetro.android.caa.follow.json.FollowStatusesRequest;
import com.beldetro.android.caa.follow.json.PeopleFollowingResponse;
import com.beldetro.android.caa.follow.json.UserFollowSummary;
import com.beldetro.android.caa.follow.json.UserFollower;
import com.beldetro.android.caa.home.feed.FeedApi;
import com.beldetro.android.caa.home.feed.json.FeedDescriptor;
import com.beldetro.android.caa.home.feed.json.FeedItems;
import com.beldetro.android.caa.home.feed.json.FeedStatus;
import com.beldetro.android.caa.home.feed.json.FeedStatusExtended;
import com.beldetro.android.caa.home.feed.json.FeedStatusesResponse;
import com.beldetro.android.caa.home.feed.json.FeedSummary;
import com.beldetro.android.caa.home.feed.json.node.FeedNode;
import com.beldetro.android.caa.home.feed.json.node.FeedNodeTypeAdapter;
import com.beldetro.android.caa.ui.follow.FollowableViewHolder;
import com.beldetro.android.caa.ui.follow.ZFollowButton;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.user.UserStatusChangedEvent;
import com.beldetro.android.caa.user.connector.user.User;
import com.beldetro.android.caa.user.connector.user.UserManager;
import com.beldetro.android.caa.utils.Logger;
import com.beldetro.android.caa.utils.LoginChecker;
import com.beldetro.android.caa.utils.collections.Maps;
import com.beldetro.android.caa.utils.collections.Sets;
import com.beldetro.android.caa.utils.comms.GsonZeeRequest;
import com.beldetro.android.caa.utils.comms.RhetoricalZeeRequest;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;
import com.beldetro.android.caa.widget.ZCheckableButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import misc.DateUtilsISO8601;

import tracking.easytracker.beldetro.EasyTracker;
import tracking.easytracker.beldetro.GaLocation;
import tracking.easytracker.beldetro.event.GaFollowEvent;

/**
 * Singleton scope gives every injection point in the graph the same instance, so all callers share
 * one followables cache and one status map.
 */
@Singleton
public class FollowManager {
    private static final String TAG = FollowManager.class.getSimpleName();
    
    private final VolleyRequestQueue mVolleyRequestQueue;
    private final CurrentUserManager mCurrentUserManager;
    private final UserManager mUserManager;
    private final FeedApi mFeedManager;
    private final EasyTracker mEasyTracker;
    private final Bus         mBus;
    private final LoginChecker mLoginChecker;
    
    /**
     * Holds follow-status entries by feed id. getStatuses reads it to answer ids without a network
     * call, and updateFollowingStatus edits entries in place.
     */
    private final Map<String, FeedStatusExtended> mFeedStatusExtendedById = Maps.newHashMap();
    /**
     * Local record of followed entities. It answers lookups by id and by FollowableType, and it
     * supplies the set carried by every changed or loaded event this class posts.
     */
    private final FollowablesCache mFollowablesCache = new FollowablesCache();
    private Handler handler = new Handler();

    @Inject
    public FollowManager(final VolleyRequestQueue volleyRequestQueue, final CurrentUserManager currentUserManager,
            final UserManager userManager, final FeedApi feedManager, final EasyTracker easyTracker, Bus bus, LoginChecker loginChecker) {
        mVolleyRequestQueue = volleyRequestQueue;
        mCurrentUserManager = currentUserManager;
        mUserManager = userManager;
        mFeedManager = feedManager;
        mEasyTracker = easyTracker;
        mBus = bus;
        mLoginChecker = loginChecker;
    }
    
    /**
     * Registering makes Otto deliver UserStatusChangedEvent to onUserStatusChangedEvent. Until
     * this runs, login and logout do not refresh or clear the cache.
     */
    public void start() {
        mBus.register(this);
    }
    
    /**
     * Detaches from the bus, so later user-status changes no longer touch the cache.
     */
    public void stop() {
        mBus.unregister(this);
    }
    
    /**
     * Setup a follow button, including visibility, and click-listeners.
     * @param button
     * @param followable
     * @param isFriendLookupRequired
     * @param gaFollowTemplate
     */
    public void setupFollowButton(final FollowableViewHolder button, final Followable followable,
                                  final boolean isFriendLookupRequired, final GaFollowEvent gaFollowTemplate) {
        // Same as the full overload with no brand id and no extra callback.
        setupFollowButton(button, followable, isFriendLookupRequired, gaFollowTemplate, null, null);
    }

    public void setupFollowButton(final FollowableViewHolder button, final Followable followable,
            final GaFollowEvent gaFollowTemplate, final String brandId, final FollowCallback callback) {
        // The friend lookup is skipped here, so the holder is wired immediately with the
        // followable's current state.
        setupFollowButton(button, followable, false, gaFollowTemplate, brandId, callback);
    }

	public void setupFollowButton(final FollowableViewHolder button, final Followable followable,
	        final GaFollowEvent gaFollowTemplate, final FollowCallback callback) {
        setupFollowButton(button, followable, false, gaFollowTemplate, null, callback);
	}

    /**
     * The current user's own id only marks the holder as the current user and wires no follow
     * action. With isFriendLookupRequired, wiring waits until the friend lookup answers, so the
     * holder stays unwired until then.
     */
    public void setupFollowButton(final FollowableViewHolder button, final Followable followable,
                                  final boolean isFriendLookupRequired,
                                  final GaFollowEvent gaFollowTemplate, final String brandId, final FollowCallback callback) {
        // Compares the followable's id with the signed-in user. On a match, neither a status
        // lookup nor a click handler is set up.
        if (mCurrentUserManager.isMe(followable.getId())) {
            button.setIsCurrentUser(true);
        } else if (!isFriendLookupRequired){
            doSetup(button, followable, gaFollowTemplate, brandId, callback);
        } else {
            Log.w("FOLLOW", "isFriendLookupRequired");
            mUserManager.getBeldetroFriend(followable.getId(),
                new UserManager.GetFriendAdapter() {
                    @Override
                    public void onGetFriendSuccess(User friend) {
                        Log.w("FOLLOW", "onGetFriendSuccess");
                        // A found friend counts as followed, so the state is forced to true before
                        // the holder is wired.
                        followable.setIsFollowing(true);
                        doSetup(button, followable, gaFollowTemplate, brandId, callback);
                    }
                    @Override
                    public void onGetFriendNotFound() {
                        Log.e("FOLLOW", "onGetFriendNotFound");
                        // FIXME : if they are not found, then what?
                        followable.setIsFollowing(followable.isFollowing());
                        // When no friend is found, the followable keeps the follow state it
                        // already had.
                        doSetup(button, followable, gaFollowTemplate, brandId, callback);
                    }
                });
        }
    }

    /**
     * Starts with a brand id, resolves it to a feed id through checkFeedAvailability, and then
     * fetches the follow status. The button stays disabled throughout. If the feed is unavailable,
     * it remains disabled and unchecked and never gets a listener.
     */
    public void setupFollowButton(final ZFollowButton button, final String brandId,
            final GaFollowEvent gaData) {
        // Disabling first blocks taps until the real follow state is known.
        button.setEnabled(false);
        mFeedManager.checkFeedAvailability(brandId, new FeedApi.FeedAvailabilityCallback() {
            @Override
            public void onFeedUnavailable() {
                button.setEnabled(false);
                button.setIsFollowingWithoutAnimation(false);
            }
            
            @Override
            public void onFeedAvailable(final String feedId) {
                checkFollowStatus(feedId, new FollowStatusCallback() {
                    @Override
                    public void onFollowStatusComplete(boolean isFollowing) {
                        handleFollowStatusComplete(isFollowing, button, feedId, gaData, brandId);
                    }
                });

            }
        });
    }
    
    /**
     * Variant for a known feed id, so there is no availability lookup. A null button is ignored
     * and no request is sent.
     */
    public void setupFollowButton(final ZFollowButton button, final String feedId, final String brandId,
            final GaFollowEvent gaData) {
        if (button != null){
            button.setEnabled(false);
            checkFollowStatus(feedId, new FollowStatusCallback() {
                @Override
                public void onFollowStatusComplete(boolean isFollowing) {
                    handleFollowStatusComplete(isFollowing, button, feedId, gaData, brandId);
                }
            });
        }
    }

    /**
     * Runs once the status is known. It enables and shows the button, sets its state, and installs
     * the listener that turns later check changes into follow or unfollow requests for feedId.
     */
    private void handleFollowStatusComplete(boolean isFollowing, final ZFollowButton button, final String feedId,
            final GaFollowEvent gaData, final String brandId) {
        button.setEnabled(true);
        if (button.getVisibility() != View.VISIBLE) {
            button.setVisibility(View.VISIBLE);
        }
        // The state is set without animation so that showing the server's answer does not look
        // like a user action.
        button.setIsFollowingWithoutAnimation(isFollowing);
        button.setOnCheckedChangeListener(new ZCheckableButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ZCheckableButton buttonView, final boolean isChecked) {
                Logger.d(TAG, "onCheckedChanged from handleFollowStatusComplete: " + isChecked);
                // A check change goes to the server only when the login checker reports
                // connections. Otherwise nothing is sent, and the button keeps the checked state
                // the user just gave it.
                mLoginChecker.checkUserConnected(buttonView.getContext(), new LoginChecker.LoginCheckerCallback() {
                    
                    @Override
                    public void onUserHasConnections() {
                        
                        FollowCallback callback = new FollowCallback() {
                            @Override
                            public void onFollowComplete(boolean isFollowing) {
                                // Re-syncs the button when the server disagrees with the tap. For
                                // example, the user checks (isChecked true), the follow comes back
                                // unsubscribed (isFollowing false), and the button is reset to
                                // unchecked. When they agree, the button already shows the right
                                // state.
                                if (isChecked != isFollowing) {
                                    button.setIsFollowing(isFollowing);
                                }
                            }
                        };

                        // A bare descriptor carrying only the feed id is enough to serve as the
                        // followable for the follow and unfollow URLs.
                        FeedDescriptor feedItem = new FeedDescriptor();
                        feedItem.setId(feedId);
                        if (isChecked) {
                            follow(feedItem, gaData, brandId, callback);
                        } else {
                            unfollow(feedItem, gaData, brandId, callback);
                        }
                    }
                    
                    @Override
                    public void onUserDoesNotHaveConnections() {
                        
                    }
                });
                
            }
        });
    }

	/**
	 * Wraps the caller's callback. Every completion first updates the followable and the holder,
	 * reloads friends, and caches the followable, and only then forwards the result. The holder
	 * gets this manager and the wrapper, so its clicks come back through follow or unfollow.
	 */
	private void doSetup(final FollowableViewHolder buttonHolder, final Followable followable,
            final GaFollowEvent gaData, final String brandId, final FollowCallback callback) {
        FollowCallback callbackWrapper = new FollowCallback() {
            
            @Override
            public void onFollowComplete(boolean isFollowing) {
                followable.setIsFollowing(isFollowing);
                buttonHolder.setIsFollowing(isFollowing);
                
                // Reloads friends with a null listener, so nothing waits for or reacts to the
                // reload.
                mUserManager.loadBeldetroFriends(null);
                mFollowablesCache.add(followable); // FIXME : remove?
                // The caller's callback is optional. The wrapper still updates state when it is
                // null.
                if (callback != null) {
                    callback.onFollowComplete(isFollowing);
                }
            }
        };
		buttonHolder.setupFollowButton(this, followable, gaData, brandId, callbackWrapper);
	}

    /**
     * The requestTag value builds the status URL, while the queued request itself is tagged with
     * TAG. A null response, an unsubscribed response and a network error all report false, so a
     * failed check shows the item as not followed.
     */
    private void checkFollowStatus(String requestTag, final FollowStatusCallback callback) {
        String url = FollowUrls.getFollowStatusUrl(requestTag);
        // HIGH priority puts status checks for visible buttons ahead of NORMAL-priority requests
        // such as the batch status lookup.
        GsonZeeRequest<FeedStatus> request = new GsonZeeRequest<FeedStatus>(TAG, Request.Priority.HIGH, Request.Method.GET, url, FeedStatus.class, new Response.Listener<FeedStatus>() {
            @Override
            public void onResponse(FeedStatus response) {
                if (response != null && response.isSubscribed()){
                    callback.onFollowStatusComplete(true);
                } else {
                    callback.onFollowStatusComplete(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFollowStatusComplete(false);
            }
        });
        mVolleyRequestQueue.add(request);
    }
    
    private interface FollowStatusCallback {
        void onFollowStatusComplete(boolean isFollowing);
    }
    
    /**
     * Fetches the user's follow summary at IMMEDIATE priority. A null parsed body is reported
     * through the same error callback as a network failure.
     */
    public void getUserFollowSummary(final UserFollowSummaryCallback callback) {
    	String url = FollowUrls.getUserFollowSummaryUrl();
    	GsonZeeRequest<UserFollowSummary> request = new GsonZeeRequest<UserFollowSummary>(TAG, Request.Priority.IMMEDIATE, Request.Method.GET, url, UserFollowSummary.class, new Response.Listener<UserFollowSummary>() {

            @Override
            public void onResponse(UserFollowSummary response) {
                if (response == null) {
                    callback.onUserFollowSummaryError();
                } else {
                    callback.onUserFollowSummaryLoaded(response);
                }
            }
    		
    	}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
                callback.onUserFollowSummaryError();
			}
		});
    	
    	mVolleyRequestQueue.add(request);
    }

	/**
	 * Followers and following differ only in URL. Both are parsed as UserFollower.UserFollow by
	 * getUserFollow.
	 */
	public void getUserFollowers(final String userId, final UserFollowCallback callback) {
		String url = FollowUrls.getUserFollowersUrl(userId);
		getUserFollow(url,callback);
	}

	public void getUserFollowing(final String userId, final UserFollowCallback callback) {
		String url = FollowUrls.getUserFollowingUrl(userId);
		getUserFollow(url,callback);
	}
    
	/**
	 * Another user's followed people are passed to the callback but never cached, because isMe is
	 * false.
	 */
	public void getUserFollowingPeople(final String userId, final String marker, final PeopleFollowCallback callback) {
	    String url = FollowUrls.getUserFollowingPeopleUrl(userId, marker);
	    getPeopleFollow(url, callback, false);
	}
	
	/**
	 * The current user's list passes isMe true, so celebrities in each loaded page are also added
	 * to the followables cache.
	 */
	public void getMeFollowingPeople(final String marker, final PeopleFollowCallback callback) {
        String url = FollowUrls.getMeFollowingPeopleUrl(marker);
        getPeopleFollow(url, callback, true);
    }
	
	/**
	 * Shared fetch for follower and following lists. A null body or a network error calls
	 * onUserFollowError, and success passes only response.getFollowers() to the callback.
	 */
	private void getUserFollow(final String url, final UserFollowCallback callback) {
		GsonZeeRequest<UserFollower.UserFollow> request = new GsonZeeRequest<UserFollower.UserFollow>(TAG, Request.Priority.IMMEDIATE, Request.Method.GET, url, UserFollower.UserFollow.class, new Response.Listener<UserFollower.UserFollow>() {

            @Override
            public void onResponse(UserFollower.UserFollow response) {
                if (response == null) {
                    callback.onUserFollowError();
                } else {
                    callback.onUserFollowLoaded(response.getFollowers());
                }
            }
    		
    	}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
                callback.onUserFollowError();
			}
		});
    	
    	mVolleyRequestQueue.add(request);
    }

    /**
     * Fetches a page of followed people. When isMe is set, celebrity rows are cached before the
     * callback runs, but no bus event is posted for them.
     */
    private void getPeopleFollow(final String url, final PeopleFollowCallback callback, final boolean isMe) {
        GsonZeeRequest<PeopleFollowingResponse> request = new GsonZeeRequest<PeopleFollowingResponse>(TAG, Request.Priority.IMMEDIATE, Request.Method.GET, url, PeopleFollowingResponse.class, new Response.Listener<PeopleFollowingResponse>() {

            @Override
            public void onResponse(final PeopleFollowingResponse response) {
                if (response == null) {
                    callback.onPeopleFollowError();
                } else {
                    if (isMe) {
                        // Runs before onPeopleFollowLoaded, so the callback already sees the
                        // celebrities in getCachedFollowedEntities.
                        addFollowedCelebs(response.getRows());
                    }
                    callback.onPeopleFollowLoaded(response);
                }
            }
            
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                callback.onPeopleFollowError();
            }
        });
        
        // The container adapter turns each row into the right FollowablePersonContainer subtype,
        // which addFollowedCelebs relies on to find CelebFollowing rows. All three adapters are
        // registered before the request is queued, so they are in place when the response is
        // parsed.
        request.registerGsonTypeAdapter(PeopleFollowingResponse.FollowablePersonContainer.class, new PeopleFollowingResponse.PeopleFollowingTypeAdapter());
        // Date adapter
        request.registerGsonTypeAdapter(Date.class, new DateUtilsISO8601.Deserializer());
        // FeedNode adapter
        request.registerGsonTypeAdapter(FeedNode.class, new FeedNodeTypeAdapter());
        
        mVolleyRequestQueue.add(request);
    }
    
    
    /**
     * Fetch a summary of the shows the user is following from the server.
     * @param callback to be notified of success/failure.
     */
    public void getFollowedShowsSummary(final FollowedShowsSummaryCallback callback) {
        // A null parsed body is treated the same as a network error.
        String url = FollowUrls.getFollowedShowsSummaryUrl();
        GsonZeeRequest<FeedSummary> request = new GsonZeeRequest<FeedSummary>(TAG, Request.Priority.IMMEDIATE, Request.Method.GET, url, FeedSummary.class, new Response.Listener<FeedSummary>() {
            @Override
            public void onResponse(FeedSummary response) {
                if (response == null) {
                    callback.onFollowedShowsSummaryError();
                } else {
                    callback.onFollowedShowsSummaryLoaded(response);
                }
            }
            
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFollowedShowsSummaryError();
            }
        });
        
        mVolleyRequestQueue.add(request);
    }
    
    /**
     * Fetches the shows that the user is following
     * 
     * @param marker
     * @param callback
     */
    public void getFollowedShows(String marker,
            final FeedApi.FeedCallback callback) {
        // Shows, genres and games share getFollowables and differ only in URL and in which
        // FollowableType's cache entries a load replaces.
        String showsUrl = FollowUrls.getFollowedShowsUrl(marker);
        getFollowables(showsUrl, callback, FollowableType.SHOW);
    }

    /**
     * Fetches the genres that the user is following
     * 
     * @param marker
     * @param callback
     */
    public void getFollowedGenres(String marker,
            final FeedApi.FeedCallback callback) {
        String genresUrl = FollowUrls.getFollowedGenresUrl(marker);
        getFollowables(genresUrl, callback, FollowableType.GENRE);
    }
    
    /**
     * Fetches the games that the user is following
     * 
     * @param marker
     * @param callback
     */
    public void getFollowedGames(String marker,
            final FeedApi.FeedCallback callback) {
        String gamesUrl = FollowUrls.getFollowedGamesUrl(marker);
        getFollowables(gamesUrl, callback, FollowableType.GAME);
    }
    
    /**
     * Loads one followed list through the feed API. Each successful load drops every cached entry
     * of followableType and adds only the returned descriptors, so the cache holds just the latest
     * loaded list for that type. The callback may be null.
     */
    private void getFollowables(String url, final FeedApi.FeedCallback callback, final FollowableType followableType) {
        mFeedManager.getFeeds(url, new FeedApi.FeedCallback() {

            /**
             * feed loaded successfully
             * @param feedItems
             */
            @Override
            public void onFeedLoaded(FeedItems feedItems) {
                List<FeedDescriptor> feedDescriptors = feedItems.getItems();
                // A null item list counts as an error, and the cache is left unchanged.
                if (feedDescriptors == null) {
                    if (callback != null) {
                        callback.onFeedError();
                    }
                } else {
                    // JSON fetch doesn't say that these are followed, but they are.
                    for (FeedDescriptor descriptor : feedDescriptors) {
                        descriptor.setIsFollowing(true);
                    }
                    
                    // Removing the type's entries first means items the user no longer follows
                    // disappear, instead of piling up with the new ones.
                    mFollowablesCache.removeAllForType(followableType);
                    mFollowablesCache.addAll(feedDescriptors);
                    // The loaded event goes out before the caller's callback, so bus subscribers
                    // already see the new cache when the caller continues.
                    notifyListenersFollowablesLoaded();
                    // Null here when the load comes from onUserStatusChangedEvent.
                    if (callback != null) {
                        callback.onFeedLoaded(feedItems);
                    }
                }

            }

            @Override
            public void onFeedError() {
                if (callback != null) {
                    callback.onFeedError();
                }
            }
            
        });
    }
    
    /**
     * Follow a Followable.
     * @param followable
     * @param gaData
     * @param callback
     */
    public void follow(final Followable followable, final GaFollowEvent gaData, 
            final String brandId, final FollowCallback callback) {
    	
        // Without saved credentials no request is sent. The followable is cached, listeners are
        // told, and the callback gets true at once.
        if (!mCurrentUserManager.hasSavedCredentials()){
        	mFollowablesCache.add(followable);
            notifyListenersFollowablesChanged();
            
            if (callback != null){
                callback.onFollowComplete(true);
            }
        } else {
        
	        String url = FollowUrls.getFollowUnfollowUrl(followable);
	        GsonZeeRequest<FeedStatus> request = new GsonZeeRequest<FeedStatus>(TAG, Request.Priority.HIGH, Request.Method.PUT, url, FeedStatus.class, new Response.Listener<FeedStatus>() {
	            @Override
	            public void onResponse(FeedStatus response) {
	                // Tracked on every successful response, even one that reports the item as not
	                // subscribed.
	                mEasyTracker.getFollowTracker().trackFollow(gaData, followable, brandId);
	                
	                // A USER follow counts as done on any successful response. Other types trust
	                // isSubscribed, and only FeedDescriptor instances are cached. For example, a
	                // show follow whose response says unsubscribed is not cached and reports
	                // false.
	                if (followable.getFollowableType() == FollowableType.USER) {
	                	mFollowablesCache.add(followable);
	                	notifyListenersFollowablesChanged();
	                	if (callback != null){
	                	    callback.onFollowComplete(true);
	                	}
	                	
	                } else {
	                    boolean isFollowing = (response != null && response.isSubscribed());
                        if (isFollowing && followable instanceof FeedDescriptor) {
				            mFollowablesCache.add(followable);
		                    notifyListenersFollowablesChanged();
		                }
		                
		                if (callback != null){
		                    callback.onFollowComplete(isFollowing);
		                }
	                }
	            }
	        }, new Response.ErrorListener() {
	            @Override
	            public void onErrorResponse(VolleyError error) {
	                // A failed request reports false and leaves the cache untouched, so a button
	                // that was checked optimistically is reset.
	                if (callback != null){
	                    callback.onFollowComplete(false);
	                }
	            }
	        });
	        // The tracking location is attached only when both the template and its location are
	        // present.
	        if (gaData != null && gaData.getLocation() != null) {
	            request.setLocation(gaData.getLocation());
	        }
	        mVolleyRequestQueue.add(request);
        }
    }
    
    /**
     * Dismiss this item from the suggestion list
     * @param followable
     */
    public void dismiss(final Followable followable) {
        // Sends the dismissal without reporting anything back. Success and failure are both
        // ignored, and the cache is not touched.
        String url = FollowUrls.getDismissSuggestionUrl(followable);
        GsonZeeRequest<FeedStatus> request = new GsonZeeRequest<FeedStatus>(TAG, Request.Priority.HIGH, Request.Method.PUT, url, FeedStatus.class, new Response.Listener<FeedStatus>() {
            @Override
            public void onResponse(FeedStatus response) {
                // Do nothing here? 
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Do nothing here?
            }
        });
        
        mVolleyRequestQueue.add(request);
        
    }
    
    /**
     * UnFollow a Followable.
     * @param followable
     * @param gaFollowTemplate
     * @param callback
     */
    public void unfollow(final Followable followable, final GaFollowEvent gaFollowTemplate,
            final String brandId, final FollowCallback callback) {
    	
        // Mirror of the signed-out follow path: the entry is dropped from the cache, and false is
        // reported without a request.
        if (!mCurrentUserManager.hasSavedCredentials()) {
        	mFollowablesCache.remove(followable);
            notifyListenersFollowablesChanged();
            
            if (callback != null){
                callback.onFollowComplete(false);
            }
        } else {
        
	        String url = FollowUrls.getFollowUnfollowUrl(followable);
	        GsonZeeRequest<FeedStatus> request = new GsonZeeRequest<FeedStatus>(TAG, Request.Priority.HIGH, Request.Method.DELETE, url, FeedStatus.class, new Response.Listener<FeedStatus>() {
	            @Override
	            public void onResponse(FeedStatus response) {
	                // Server can return 200, but not have removed the subscription (!)
	                mEasyTracker.getFollowTracker().trackUnFollow(gaFollowTemplate, followable, brandId);
	            	
	            	// Any successful response removes a USER, whatever the body says.
	            	if (followable.getFollowableType() == FollowableType.USER) {
	            		mFollowablesCache.remove(followable);
	                	notifyListenersFollowablesChanged();
	                	if (callback != null){
	                	    callback.onFollowComplete(false);
	                	}
	            	} else {
	            	    boolean isFollowing = response == null || response.isSubscribed(); // If there's no response, assume still following.
    	                // The cache and listeners change only when the server confirms the
    	                // subscription is gone.
    	                if (!isFollowing) {
    	                    mFollowablesCache.remove(followable);
    	                    notifyListenersFollowablesChanged();
    	                }
    	                if (callback != null){
    	                    callback.onFollowComplete(isFollowing);
    	                }
	            	}
	            }
	        }, new Response.ErrorListener() {
	            @Override
	            public void onErrorResponse(VolleyError error) {
	                // A failed unfollow reports true, so the button returns to the followed state
	                // and the cache keeps the entry.
	                if (callback != null) {
	                    callback.onFollowComplete(true);
	                }
	            }
	        });
            if (gaFollowTemplate != null && gaFollowTemplate.getLocation() != null) {
                request.setLocation(gaFollowTemplate.getLocation());
            }
            mVolleyRequestQueue.add(request);
        }
    }
    
    /**
     * Subscribe to a list of followables.
     * @param entities
     * @param gaLocation
     */
    public void batchFollow(final Collection<Followable> entities, GaLocation gaLocation) {
        // Posts the ids of all entities in one request. A response only posts a
        // FollowablesChangedEvent with the cache as it stands, because the entities are not added
        // to the cache here. The error listener is null, so failures are not reported.
        String url = FollowUrls.getBatchFollowUrl();
        RhetoricalZeeRequest request = new RhetoricalZeeRequest(TAG, Request.Priority.HIGH, Request.Method.POST, url, new RhetoricalZeeRequest.RhetoricalListener() {
            @Override
            public void onResponse() {
                notifyListenersFollowablesChanged();
            }
        }, null);
        // The set drops duplicate ids, and null followables or null ids are skipped. For example,
        // three entities where two share an id and one has a null id send one id.
        Set<String> followedIds = Sets.newHashSet(); 
        Followable followable = null;
        for (Iterator<Followable> iterator = entities.iterator(); iterator.hasNext();) {
            followable = iterator.next();
            if (followable != null && followable.getId() != null) {
                followedIds.add(followable.getId());
            }
        }

        BatchFollowRequest body = new BatchFollowRequest();
        body.addFollowingIds(followedIds);
        
        request.setBody(body);
        if (gaLocation != null){
            request.setLocation(gaLocation);
        }
        
        mVolleyRequestQueue.add(request);
    }

    @Subscribe
    public void onUserStatusChangedEvent(UserStatusChangedEvent statusChangedEvent) {
        // On CONNECTED, followed shows are reloaded from the first page with no callback. This
        // refills the SHOW entries and posts a loaded event. Any other status empties the whole
        // cache without posting an event.
        switch (statusChangedEvent.getUserStatus()) {
            case CONNECTED:
            	getFollowedShows(null, null);
                break;
            default:
            	mFollowablesCache.removeAll();
                break;
        }
    }
    
    /**
     * Let listeners know that the cached followables list has changed.
     */
    private void notifyListenersFollowablesChanged() {
    	// Every changed event carries the full cached set, not just the entity that changed.
    	Set<Followable>followables = getCachedFollowedEntities();
        mBus.post(new FollowablesChangedEvent(followables));
    }

    /**
     * Let listeners know that the cached followables list has been loaded.
     */
    private void notifyListenersFollowablesLoaded() {
    	Set<Followable>followables = getCachedFollowedEntities();
        mBus.post(new FollowablesLoadedEvent(followables));
    }
    
    /**
     * Return the followed entities that are cached locally
     * @return
     */
    public Set<Followable> getCachedFollowedEntities(){
    	// The returned set comes from FollowablesCache.getFollowables.
    	return mFollowablesCache.getFollowables();
    }
    
    /**
     * Return the followed entities of a specific type that are cached locally
     * @return
     */
    public Set<Followable> getCachedFollowedEntitesByType(FollowableType followableType){
    	return mFollowablesCache.getFollowablesForType(followableType);
    }

    /**
     * Returns whether the item is currently present in the set of things the local user is followed.
     * @param followableId the entity in question.
     * @return True if the entity is in the set of things followed.
     */
    public boolean isCachedFollowing(String followableId) {
    	// Answers from the local cache only and never calls the server, so it reflects the last
    	// follow, unfollow or load.
    	return mFollowablesCache.isFollowing(followableId);
    }
    
    /**
     * Only CelebFollowing rows are cached, and other person types are skipped. The list must not
     * be null, since it is iterated directly.
     */
    private void addFollowedCelebs(List<PeopleFollowingResponse.FollowablePersonContainer> peopleFollowings) {
        for (PeopleFollowingResponse.FollowablePersonContainer peopleFollowing : peopleFollowings) {
            if (peopleFollowing instanceof PeopleFollowingResponse.CelebFollowing) {
                Followable entity = peopleFollowing.getEntity();
                mFollowablesCache.add(entity);
            }
        }
    }

	/**
	 * Clears the cache for a followableType.
	 */
	public void clearCachedFollowedEntitiesByType(FollowableType followableType) {
		// Unlike resetCachedPeople, this also tells bus listeners that the cache changed.
		mFollowablesCache.removeAllForType(followableType);
        notifyListenersFollowablesChanged();
	}

	
	// callbacks
	public interface UserFollowSummaryCallback {
	    public void onUserFollowSummaryError();
	    public void onUserFollowSummaryLoaded(UserFollowSummary summary);
	}

	public interface UserFollowCallback {
	    
	    public void onUserFollowError();
	    
	    public void onUserFollowLoaded(List<UserFollower> items);
	}
	
	public interface PeopleFollowCallback {
        public void onPeopleFollowError();
        public void onPeopleFollowLoaded(final PeopleFollowingResponse response);
    }


    public interface FollowCallback {
        
        /**
         * Called once the follow attempt has completed
         * @param isFollowing the outcoming state of the follow
         * 
         */
        public void onFollowComplete(boolean isFollowing);
    }
    
    /**
     * Callback for getStatuses. The map is keyed by feed id.
     */
    public interface FollowStatusesCallback {

        /**
         * get results of the request
         * @param results
         */
        void onFollowStatusesResponse(Map<String, FeedStatusExtended> results);

        /**
         * get error if any
         * @param error
         */
        void onResponseError(VolleyError error);

    }
    
    public interface FollowedShowsSummaryCallback {
        void onFollowedShowsSummaryError();
        void onFollowedShowsSummaryLoaded(final FeedSummary summary);
    }


    /**
     * Replaces every cached celebrity and user with the given list and posts no event. Items of
     * other types in the list are added too, without their type being cleared first.
     */
    public void resetCachedPeople(List<Followable> followablesList) {
        mFollowablesCache.removeAllForType(FollowableType.CELEBRITY);
        mFollowablesCache.removeAllForType(FollowableType.USER);
        mFollowablesCache.addAll(followablesList);
    }
    

    
    /* GET FOLLOW STATUSES BATCH */
    
    public void getStatuses(String requestTag, final List<String> feedIds, final FollowStatusesCallback callback){
        // When the user is not logged in, nothing is sent and the callback is never called.
        if (mCurrentUserManager.isLoggedIn()) {
            final Map<String, FeedStatusExtended> results = new HashMap<String, FeedStatusExtended>();
            
            // The loop iterates a copy because it removes ids from feedIds, and removing from the
            // list being iterated would throw ConcurrentModificationException. The caller's list
            // is changed: afterwards it holds only the ids not found in the status map, so it must
            // be mutable. For example, ["a","b"] with "a" cached gives results {a} and leaves
            // feedIds as ["b"].
            List<String> feedIdsCopy = new ArrayList<String>(feedIds);
            for (String feedId : feedIdsCopy) {
                final FeedStatusExtended feedStatus = mFeedStatusExtendedById.get(feedId);
                if (feedStatus != null) {
                    results.put(feedId, feedStatus);
                    feedIds.remove(feedId);
                }
            }
            
            // When every id is already known, the callback runs at once on the calling thread with
            // no request.
            if (feedIds.isEmpty()) {
                callback.onFollowStatusesResponse(results);
                return;
            }
            
            String url = FollowUrls.getFollowStatusesByIds();
            // The pending request holds the callback only weakly, so it does not keep the callback
            // alive. If the callback has been collected, the result is dropped.
            final WeakReference<FollowStatusesCallback> callbackReference = new WeakReference<FollowStatusesCallback>(callback);
            GsonZeeRequest<FeedStatusesResponse> request = new GsonZeeRequest<FeedStatusesResponse>(requestTag, Request.Priority.NORMAL, Request.Method.POST, url, FeedStatusesResponse.class, new Response.Listener<FeedStatusesResponse>() {
                @Override
                public void onResponse(FeedStatusesResponse response) {
                    // A null, status-less or empty response calls neither onFollowStatusesResponse
                    // nor onResponseError.
                    if (response != null && response.getStatuses() != null && !response.getStatuses().isEmpty()) {
                        List<FeedStatusExtended> feedStatuses = response.getStatuses();
                        for (FeedStatusExtended feedStatusExtended : feedStatuses) {
                            // Fetched statuses are merged into the same map as the cached ones,
                            // keyed by getFeedId. They are not stored in mFeedStatusExtendedById.
                            results.put(feedStatusExtended.getFeedId(), feedStatusExtended);
                        }
    
                        FollowStatusesCallback followStatuses = callbackReference.get();
                        if (followStatuses != null) {
                            followStatuses.onFollowStatusesResponse(results);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    FollowStatusesCallback followStatuses = callbackReference.get();
                    if (followStatuses != null) {
                        followStatuses.onResponseError(volleyError);
                    }
                }
            });
            // The body holds only the ids still missing after the status-map pass.
            request.setBody(new FollowStatusesRequest(feedIds));
            mVolleyRequestQueue.add(request);
        }
    }
    
    /**
     * Cancels queued requests with this tag. Only getStatuses tags requests with a caller's value;
     * every other request here uses TAG.
     */
    public void cancelRequest(String requestTag) {
        mVolleyRequestQueue.cancelAll(requestTag);
    }
    
    /**
     * Changes only an entry already in the status map, and an unknown id is ignored. The entry
     * object is edited in place, so any results map that already holds it sees the new value.
     */
    public void updateFollowingStatus(String id, boolean isFollowing) {
        FeedStatusExtended feedStatusExtended = mFeedStatusExtendedById.get(id);
        if (feedStatusExtended != null) {
            feedStatusExtended.getStatus().setIsSubscribed(isFollowing);
        }
    }
    
    
}
