/*
 * Polls a zeetags service on a background thread and reports the results to listeners through a
 * Handler. Each cycle makes a blocking request, then sleeps 5 seconds. It starts from a built URL
 * and afterwards follows the href_next of each response. Delete events in a response become
 * deleteZeetag callbacks. New items and those held back earlier are then filtered: items
 * SpotSynchManager takes are withheld, items with a download whose merchant is not whitelisted are
 * dropped, and items whose offset is still ahead are kept pending for a later cycle. The remaining
 * items are sorted and prepended to mZeetags. Only the first completed cycle for a broadcast can
 * report an error or an empty result; later cycles report only non-empty batches.
 */
package com.beldetro.android.caa.zeetags;

import android.os.Handler;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppGlobals;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.config.TimeReference;
import com.beldetro.android.caa.openbox.OpenBoxTypeDeserializer;
import com.beldetro.android.caa.openbox.Openbox;
import com.beldetro.android.caa.utils.Logger;
import com.beldetro.android.caa.utils.comms.GsonZeeRequest;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;

import misc.Listeners;
import misc.Utils;

public class ZeetagManager implements SpotSynchManager.AdLifeCycleListener {

    private static final String TAG = ZeetagManager.class.getSimpleName();
    private static final boolean DEBUG = false;

    public static int adCounter = 0;

	/**
	 * Listeners are added with Listeners.REFTYPE_WEAK.
	 */
	private final Listeners<ZeetagsListener> mListeners = new Listeners<ZeetagsListener>();
	/**
	 * Newest accepted batch sits at the front. The poll thread writes this list while other
	 * threads read it through getZeetags, hence a Vector.
	 */
	private final List<ZeetagItem> mZeetags = new Vector<ZeetagItem>();

	private PollThread mPollThread;
	private String mBroadcastEventId;
	private String mUrl;
	/**
	 * Stays true until the first completed cycle for the current broadcast. It decides which
	 * callbacks fire and whether request failures are recorded.
	 */
	private boolean mIsFirstGet = true;
	/**
	 * Set when startPolling is given a different broadcast id. It makes startPolling() stop the
	 * old thread and clear the list, and makes the new thread rebuild mUrl.
	 */
	private boolean mIsRestarting = false;
	private String mServiceId;

	/**
	 * Items whose offset has not yet been reached; they are added back to the next response before
	 * filtering.
	 */
	private final List<ZeetagItem> mPendingTags = new Vector<ZeetagItem>();

	/**
	 * Bound to the Looper of the thread that constructs the manager; every listener notification
	 * from the poll thread is posted here.
	 */
	private final Handler mHandler = new Handler();
	private String mPreviewCode;

	private SpotSynchManager mSyncAdsManager = new SpotSynchManager(this, mHandler);

	/**
	 * Milliseconds on the same clock as timeReference.getCurrentTimeMillis, against which item
	 * offsets are measured.
	 */
	private long mProgrammeStartTime;
	/**
	 * This flag and mNoConnectionError are set only by failures on the first cycle. Both are
	 * cleared by startPolling and by any successful response.
	 */
	private boolean mErrorReceived;
	private boolean mNoConnectionError;

	private TimeReference timeReference;

	/**
	 * Volatile because the poll thread replaces it every cycle while stopPolling cancels it from
	 * another thread.
	 */
	private volatile RequestFuture<ZeetagsResponse> mZeetagFuture = RequestFuture.newFuture();

	/**
	 * Returns the live list, so callers see later changes from the poll thread.
	 */
	public List<ZeetagItem> getZeetags() {
		return mZeetags;
	}

	/**
	 * Read only when the URL is built, i.e. when a thread starts with mUrl null or after a
	 * broadcast change.
	 */
	public void setPreviewCode(String previewCode) {
		mPreviewCode = previewCode;
	}

	/**
	 * All four callbacks are invoked on the Handler's thread.
	 */
	public static interface ZeetagsListener {
		public void onGotZeetags(List<ZeetagItem> newZeetags);
		public void onZeetagsError();
		public void onNoZeetags();
		public void deleteZeetag(ZeetagItem target);
	}

	public ZeetagManager() {
	}

	/**
	 * Replays the current state at once on the caller's thread. It reports an error if one is
	 * flagged, otherwise the list or onNoZeetags once a first cycle has completed. Before that,
	 * the listener waits for the poll thread's dispatch.
	 */
	public void addListener(ZeetagsListener listener) {
		if (listener != null) {
			mListeners.add(listener, Listeners.REFTYPE_WEAK);
            if (mErrorReceived || mNoConnectionError) {
				listener.onZeetagsError();
            } else if (!mIsFirstGet) {
                if (mZeetags.size() > 0) {
                    listener.onGotZeetags(mZeetags);
                } else {
                    listener.onNoZeetags();
                }
            }
		}
	}

	public void removeListener(ZeetagsListener listener) {
		mListeners.remove(listener);
	}

	/**
	 * A repeated broadcast id keeps the list, mUrl and mIsFirstGet. A new id marks a restart. For
	 * example, switching from "A" to "B" clears the list and rebuilds the URL. broadcastEventId
	 * must be non-null because equals is called on it.
	 */
	public void startPolling(String broadcastEventId, String serviceId, TimeReference timeReference, long startTime) {
        mErrorReceived = false;
        mNoConnectionError = false;
		mSyncAdsManager.setStartTime(startTime, timeReference);
		if (broadcastEventId.equals(mBroadcastEventId)) {
			mIsRestarting = false;
		}else {
			mIsRestarting = true;
			mIsFirstGet = true;
		}
		mBroadcastEventId = broadcastEventId;
		mServiceId = serviceId;
		mProgrammeStartTime = startTime;
		this.timeReference = timeReference;
		mPendingTags.clear();	//flush tags still waiting for their offset

		startPolling();
	}

	/**
	 * A new thread starts only when none is running, so repeated calls for the same broadcast do
	 * not create duplicate pollers.
	 */
	public void startPolling() {
		if (mIsRestarting) {
			stopPolling();
			mZeetags.clear();
		}
		if (mPollThread == null) {
			mPollThread = new PollThread();
			mPollThread.start();
		}
	}

	public boolean isAlreadyPollingForThisBroadcast(String broadcastEventId){
		return broadcastEventId.equals(mBroadcastEventId) && mPollThread != null && mPollThread.mKeepPolling;
	}

	/**
	 * Interrupting the thread wakes it from its sleep or blocking get. Cancelling the latest
	 * future cancels its request.
	 */
	public void stopPolling() {
		if (mPollThread != null) {
			mPollThread.stopPolling();
			mPollThread = null;
			mZeetagFuture.cancel(true);
		}
	}
	
	/**
	 * The id is unchanged, so startPolling treats this as a resume: the list and mUrl are kept and
	 * the new thread continues from the last href_next.
	 */
	public void refresh() {
		stopPolling();
		startPolling(mBroadcastEventId, mServiceId, timeReference, mProgrammeStartTime);
	}

	private class PollThread extends Thread {
		private boolean mKeepPolling = true;


		@Override
		public void run() {

			nameThread();


			// The URL is built once. Later cycles use href_next from responses. A restart clears
			// the list and builds the URL again for the new broadcast.
			if (mUrl == null) {
				mUrl = buildUrl();
			} else if (mIsRestarting){
				mZeetags.clear();
				mUrl = buildUrl();
				mIsRestarting = false;
			}
			while (mKeepPolling) {

				BeldetroApplication.getInstance().waitIfAppPaused();

				// blocking
				final RequestFuture<ZeetagsResponse> future = RequestFuture.newFuture();
				// The future is both the success and the error listener. get() therefore either
				// returns the parsed response or throws ExecutionException wrapping the
				// VolleyError.
				GsonZeeRequest<ZeetagsResponse> searchZeetags = new GsonZeeRequest<ZeetagsResponse>(TAG, Request.Priority.HIGH, Request.Method.GET, mUrl, ZeetagsResponse.class, future, future);
				future.setRequest(searchZeetags);
				// Published so stopPolling can cancel the in-flight request.
				mZeetagFuture = future;
				searchZeetags.registerGsonTypeAdapter(ZeetagItem.ZeetagIcon.class, new ZeetagIconDeserializer());
				searchZeetags.registerGsonTypeAdapter(Openbox.OpenboxType.class, new OpenBoxTypeDeserializer());
				BeldetroApplication.get(VolleyRequestQueue.class).add(searchZeetags);

				ZeetagsResponse response = null;
				try {
					// On interruption the response stays null, and the mKeepPolling checks below
					// decide what happens next.
					response = future.get();
				} catch (InterruptedException e) {} catch (ExecutionException e) {
                    VolleyError cause = (VolleyError) e.getCause();
                    // Failures after the first cycle are not recorded; the next cycle simply
                    // retries the same mUrl.
                    if (mIsFirstGet) {
                        if (cause instanceof NoConnectionError) {
							mNoConnectionError = true;
						} else {
							mErrorReceived = true;
						}
					}
				}

				// Skips all handling if stopPolling ran during the request.
				if (mKeepPolling) {
					List<ZeetagItem> newZeetags = null;
					if (response != null) {
						handleEvents(response);
						newZeetags = handleResponse(response);
					}

					// On the first cycle, no connection or another error wins. Otherwise a
					// non-empty batch gives onGotZeetags and an empty or failed one gives
					// onNoZeetags. For example, a response whose only item is due in 60 s still
					// yields onNoZeetags.
					if (mIsFirstGet) {
						if (mNoConnectionError) {
							notifyListenersOfError();
						} else if (mErrorReceived) {
							notifyListenersOfError();
						} else if (newZeetags != null && newZeetags.size() > 0) {
							notifyListenersOfNewZeetags(newZeetags);
						} else {
							notifyListenersOfNoZeetags();
						}
					} else {
						if (newZeetags != null && newZeetags.size() > 0) {
							notifyListenersOfNewZeetags(newZeetags);
						}
					}
					// Cleared even after a failed first cycle, so later errors are never reported.
					mIsFirstGet = false;
				}

				if (mKeepPolling) {
					try {
						final int POLL_TIME = 5000;
						Thread.sleep(POLL_TIME);
					} catch (InterruptedException e) {
						if (mKeepPolling) {
							Logger.e(TAG, "Poller interrupted unexpectedly");
						}
					}
				}
			}
		}

		/**
		 * Only DELETE_ZEETAG actions are handled; other events are ignored.
		 */
		private void handleEvents(ZeetagsResponse response) {
			List<ZTAEvent> events = response.getEvents();
			if (events != null) {
				for (ZTAEvent event : events) {
					if (ZTAEvent.DELETE_ZEETAG.equals(event.getAction())) {
						removeZeetag(event.getContent().getZeetagId());
					}
				}
			}

		}

		/**
		 * Iterates under the Vector's own lock. It notifies listeners about the first item with a
		 * matching id and leaves mZeetags unchanged.
		 */
		private void removeZeetag(String zeetagId) {
			synchronized (mZeetags) {
			for (final ZeetagItem item : mZeetags) {
				if (item.getId().equals(zeetagId)) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mListeners.dispatch(new Listeners.Event<ZeetagsListener>() {
								@Override
								protected void dispatch(ZeetagsListener listener) {
									listener.deleteZeetag(item);
								}
							});
						}});
					break;
				}
			}
			}
		}

		/**
		 * A successful response clears both error flags. Pending items are merged in before
		 * filtering. For example, 2 new items plus 1 pending gives 3 candidates. If 1 of them is
		 * still due later, it goes back to pending and the other 2 are prepended and returned.
		 */
		public List<ZeetagItem> handleResponse(ZeetagsResponse response) {
            mErrorReceived = false;
            mNoConnectionError = false;

			List<ZeetagItem> newZeetags = response.getZeetags();
			if(newZeetags==null){
				newZeetags = new ArrayList<ZeetagItem>();
			}
			Logger.d(TAG, (newZeetags.size() + " new, " + (mPendingTags.size()) + " pending"));
			newZeetags.addAll(mPendingTags);
			mPendingTags.clear();

			if (newZeetags.size() > 0) {

				ArrayList<ZeetagItem> zeetagsToBeAddedNow = filtersZeetagsForAdsAndTimed(newZeetags);
				sortZeetags(zeetagsToBeAddedNow);

				mZeetags.addAll(0, zeetagsToBeAddedNow);

				newZeetags = zeetagsToBeAddedNow;
			}

			// Without href_next the same URL is requested again next cycle.
			if (response.getHrefNext() != null) {
				mUrl = response.getHrefNext();
			}

			return newZeetags;
		}

		/**
		 * Sorts by descending offset, so offsets 10, 30 and 0 become 30, 10 and 0.
		 */
		private void sortZeetags(ArrayList<ZeetagItem> zeetagsToBeAddedNow) {
			Collections.sort(zeetagsToBeAddedNow, new Comparator<ZeetagItem>() {
				@Override
				public int compare(ZeetagItem lhs, ZeetagItem rhs) {
					return rhs.getOffsetSeconds()-lhs.getOffsetSeconds();
				}
			});
		}

		/**
		 * Removes from a copy so the loop can iterate the original. Each item is first stamped
		 * with the current broadcast id. Items taken by mSyncAdsManager are withheld. The
		 * whitelist check and the due-later check apply only to the others.
		 */
		private ArrayList<ZeetagItem> filtersZeetagsForAdsAndTimed(List<ZeetagItem> newZeetags) {
			ArrayList<ZeetagItem> zeetagsToBeAdded = new ArrayList<ZeetagItem>(newZeetags);

			for (ZeetagItem item : newZeetags) {
				item.setBroadcastEventId(mBroadcastEventId);
				if(!SpotSynchManager.DISABLE_SPOT_SYNCH && mSyncAdsManager.addAndConditionallyRun(item)){
					zeetagsToBeAdded.remove(item);
				}else{
					if (!itemIsAcceptable(item)) {
						zeetagsToBeAdded.remove(item);
					} else if (dueLater(item)) {
						zeetagsToBeAdded.remove(item);
						mPendingTags.add(item);
					}
				}
			}
			return zeetagsToBeAdded;
		}

		/**
		 * Zero or negative offsets are never held back. For example, with start 1,000,000 and
		 * offset 30, the due time is 1,030,000. At time 1,020,000 the item waits; at 1,030,001 it
		 * is shown.
		 */
		public boolean dueLater(ZeetagItem item) {
			return nonZeroOffset(item) && offsetLater(item);
		}

		private boolean offsetLater(ZeetagItem item) {
			return mProgrammeStartTime + item.getOffsetSeconds() * 1000 >  timeReference.getCurrentTimeMillis();
		}

		private boolean nonZeroOffset(ZeetagItem item) {
			return item.getOffsetSeconds() > 0;
		}

		/**
		 * Items without a download are always accepted.
		 */
		private boolean itemIsAcceptable(ZeetagItem item) {
			return item.getDownload() == null || AppGlobals.ZEETAGS_MERCHANT_WHITELIST.contains(item.getDownload().getMerchant());
		}

		/**
		 * Combines broadcast, service, the stored ad region and the preview code.
		 */
		private String buildUrl() {
			String area = BeldetroApplication.get(AppPreferences.class).getAdRegion();
			return BeldetroApplication.get(ServiceUrls.class).getZeetagsUrl(mBroadcastEventId, mServiceId, area, mPreviewCode);
		}

        private void nameThread(){
            Thread.currentThread().setName(Utils.generateThreadName(null, ZeetagManager.this,  this));
        }

		/**
		 * The flag is set before the interrupt so the woken thread sees it and leaves its loop.
		 */
		public void stopPolling() {
			mKeepPolling = false;
			interrupt();
		}

	}

	/**
	 * Posting to mHandler moves dispatch off the poll thread. The two notifiers below work the
	 * same way.
	 */
	private void notifyListenersOfNewZeetags(final List<ZeetagItem> newZeetags) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mListeners.dispatch(new Listeners.Event<ZeetagsListener>() {
					@Override
					protected void dispatch(ZeetagsListener listener) {
						listener.onGotZeetags(newZeetags);
					}
				});
			}
		});
	}

	private void notifyListenersOfNoZeetags() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mListeners.dispatch(new Listeners.Event<ZeetagsListener>() {
					@Override
					protected void dispatch(ZeetagsListener listener) {
						listener.onNoZeetags();
					}
				});
			}
		});
	}

	private void notifyListenersOfError() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mListeners.dispatch(new Listeners.Event<ZeetagsListener>() {
					@Override
					protected void dispatch(ZeetagsListener listener) {
						listener.onZeetagsError();
					}
				});
			}
		});
	}

	public SpotSynchManager getSyncAdsManager() {
		return mSyncAdsManager;
	}

	@Override
	public void onAdStarted(ZeetagItem ad) {}

	@Override
	public void onAdFinished(ZeetagItem formerAd) {
		if(formerAd != null){
			mZeetags.add(0, formerAd);
            List<ZeetagItem> zeetagAdList = new Vector<ZeetagItem>();
            zeetagAdList.add(formerAd);
			notifyListenersOfNewZeetags(zeetagAdList);
		}
	}

	/**
	 * Stops the poll thread and shuts down mSyncAdsManager.
	 */
	public void destroy() {
		stopPolling();
		mSyncAdsManager.destroy();
	}

}
