package com.beldetro.android.caa.remotecontrol.devices;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.remotecontrol.RemoteControlManager;
import com.beldetro.android.caa.remotecontrol.RemoteProgramme;
import com.beldetro.android.caa.remotecontrol.RemoteProgrammeManager;
import com.beldetro.android.caa.remotecontrol.RemoteProgrammeSource;
import com.beldetro.android.caa.remotecontrol.discovery.DiscoveryService;
import com.beldetro.android.caa.remotecontrol.discovery.SSDPDiscoveryListener;
import com.beldetro.android.caa.sky.SkyRegion;
import com.beldetro.android.caa.utils.Logger;
import com.beldetro.android.caa.utils.comms.GsonZeeRequest;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import data.DataSource;

import epg.CurrentProviderManager;
import epg.EpgChannel;
import epg.EpgProgrammeStub;
import epg.EpgProvider;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import misc.AsyncTask;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.UPnP;
import org.cybergarage.upnp.event.EventListener;
import org.cybergarage.xml.Node;
import org.cybergarage.xml.Parser;

public class SkyPlusHDDevice extends SOAPDevice implements RemoteProgrammeSource
														 , EventListener
														 , DataSource.DataListener {

	public static final Pattern CHANNEL_PATTERN = Pattern.compile("\"xsi://([a-fA-F0-9]+)\"");

	private static final String REGIONS_URL = "http://epgservices.sky.com/5.1.1/api/2.0/regions/json";
	private static final String REGION_URL  = "http://epgservices.sky.com/5.1.1/api/2.0/region/json/%d/%d/";
	private static final String TAG 		= SkyPlusHDDevice.class.getSimpleName();

	/**
	 * Maps LCN to a lowercase hex XSI id and is used when sending channel changes. It is null
	 * until a region's channels load, and again after stop().
	 */
	private static HashMap<String, String>      channels;
	/**
	 * Maps an uppercase hex XSI id to its channel entry, turning event notifications back into an
	 * LCN. addChannelLoadedListener treats this map being non-null as "loaded".
	 */
	private static HashMap<String, SkyChannel> 	reverseChannels;
	/**
	 * Holds listeners queued until the next channel load finishes or fails. Access is guarded by
	 * synchronizing on the list itself.
	 */
	private static List<ChannelsLoadedListener> channelLoadedListeners = new ArrayList<SkyPlusHDDevice.ChannelsLoadedListener>();
	/**
	 * Region whose channels are in the maps; loadChannels compares it with the preference to
	 * decide whether to fetch again.
	 */
	private static SkyRegion loadedRegion 		= null;
	/**
	 * Assigned only in the constructor, yet used by the static loaders, so those need an instance
	 * to have been built first.
	 */
	private static VolleyRequestQueue mVolleyRequestQueue;

	/**
	 * Region lists split by isHD() and filled together by loadRegions. Both must be non-null for
	 * the cache to be reused.
	 */
	private static ArrayList<SkyRegion> regionsSD;
	private static ArrayList<SkyRegion> regionsHD;
	
	private boolean started = false;

	private UPnPDevice upnpDevice;
	private EpgChannel lastChannel;
	/**
	 * Uppercase XSI id from the latest event, or null when the event carried none; updateXSI reads
	 * it.
	 */
	private String lastXSI;
	private Timer nextProgrammeTimer;
	private Timer resubscribeTimer;
	/**
	 * SID of the current event subscription. Null means the next timer tick subscribes afresh, and
	 * events carrying any other SID are ignored.
	 */
	private String subscriptionID;

	/**
	 * Runs the listener at once if reverseChannels is filled; otherwise it queues the listener,
	 * skipping one already queued (by equals). The check and the add hold the same lock that
	 * notifyChannelsLoaded takes to drain the queue.
	 */
	static void addChannelLoadedListener(ChannelsLoadedListener listener) {
		synchronized( channelLoadedListeners ) {
			if( reverseChannels == null ) { // just in case this has been loaded already!
				if( !channelLoadedListeners.contains(listener) ) {
					channelLoadedListeners.add(listener);
				}
			} else {
				listener.onChannelsLoaded();
			}
		}
	}

	/**
	 * Takes the waiting listeners off the queue, then calls each once.
	 */
	private static void notifyChannelsLoaded() {
		List<ChannelsLoadedListener> waiting;
		synchronized( channelLoadedListeners ) {
			// Copying and clearing under the lock, then calling outside it, lets listeners
			// register again or be added from other threads while callbacks run, without a
			// ConcurrentModificationException.
			waiting = new ArrayList<ChannelsLoadedListener>( channelLoadedListeners );
			channelLoadedListeners.clear();
		}
		for( ChannelsLoadedListener listener : waiting ) {
			listener.onChannelsLoaded();
		}
	}

	/**
	 * Gson-filled entry of the region response. Index 0 of c is used as the XSI id and index 1 as
	 * the LCN, so c must hold at least two values.
	 */
	private class SkyChannel {

		// field name matches the JSON key
		ArrayList<Integer> c;
		
		public String getLCN() {
			// Locale.US keeps the digits ASCII so the result matches the LCN strings used as map
			// keys; for example, [2002, 101] gives "101".
			return String.format(Locale.US, "%d", c.get(1));
		}

	}

	/**
	 * The display name carries the UPnP friendly name, and the shared Volley queue the static
	 * loaders depend on is fetched here.
	 */
	public SkyPlusHDDevice(DiscoveryService discoverer, UPnPDevice upnpDevice) {
		super(discoverer, upnpDevice.getUniqueIdentifier(), "Sky+HD (SN: " + upnpDevice.getFriendlyName() + ")");
		this.upnpDevice = upnpDevice;
		mVolleyRequestQueue = BeldetroApplication.get(VolleyRequestQueue.class);
	}

	public SkyPlusHDDevice(DiscoveryService discoverer, Device device) throws MalformedURLException {
		// Wraps the discovered device with its SkyPlay:2 service, which carries SetAVTransportURI
		// and the events this class subscribes to.
		this(discoverer, new UPnPDevice(discoverer, device, device.getService("urn:schemas-nds-com:service:SkyPlay:2")));
	}

	@Override
	public String getFriendlyName() {
		// Adds the serial suffix only when more than one device of this type has been discovered,
		// so they can be told apart.
		return getDiscoverer().getDevicesOfType(SkyPlusHDDevice.class).size() > 1 ? ("Sky+HD (SN: " + upnpDevice.getFriendlyName() + ")") : "Sky+HD";
	}

	@Override
	public boolean changeChannelToLCN(String chan) {
		// An LCN the EPG does not know returns false without any network call.
		EpgChannel c = epg.getChannelByLCN(chan);
		return c != null ? changeChannel(c) : false;
	}

	@Override
	public boolean changeChannel(final EpgChannel channel) {
		loadChannels(new ChannelsLoadedListener() {
			@Override
			public void onChannelsLoaded() {
				try {
					if( channels != null ) {
						String id = channels.get(channel.getLCN());
						if( id != null ) {
							Logger.d( TAG, String.format("Changing channel to LCN: %s, XSI: %s", channel.getLCN(), id) );
							Action action = upnpDevice.getService().getAction("SetAVTransportURI");
							action.setArgumentValue("InstanceID", 0);
							action.setArgumentValue("CurrentURI", String.format("xsi://%s", id));
							action.setArgumentValue("CurrentURIMetaData", "NOT_IMPLEMENTED");
							action.postControlAction();
						} else {
							Logger.e( TAG, String.format("Changing channel to LCN: %s with unknown XSI!", channel.getLCN()) );
						}
					}
				} catch (Exception ex) {
					Logger.e( TAG, ex.toString() );
				}
			}
		});
		return true;
	}

	public static boolean isDiscoverable() {
		// Requires remote control enabled in preferences and the TVC preference equal to "uk",
		// ignoring case.
		return isSupported() && BeldetroApplication.get(AppPreferences.class).isRemoteControlSupported() && 
																				BeldetroApplication.get(AppPreferences.class).getTVC().equalsIgnoreCase("uk");
	}

	public static boolean isDiscoverableForProvider(EpgProvider provider) {
		return isDiscoverable();
	}

	@Override
	public boolean isControllable() {
		// start() checks this, so with any other provider id nothing is loaded or subscribed.
		return BeldetroApplication.get(CurrentProviderManager.class).getCurrentProviderId() == 3L;
	}

	@Override
	public boolean requiresPairing() {
		return false;
	}

	public static boolean isSupported() {
		return true;
	}

	public static void createManualDevice(final DiscoveryService discoverer, final String id, final String ip, final RemoteControlManager.CreateManualDeviceCallback callback) {
		
		// Runs on a network executor so the blocking XML fetch stays off the calling thread; the
		// callback is invoked on that background thread.
		new AsyncTask<Void, Void, Void>( AsyncTask.NETWORK_EXECUTOR_LO ) {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					// Fetches the description from a fixed port and path on the given IP, with
					// 5-second connect and read timeouts bounding the wait.
					URL location = new URL( "http", ip, 49153, "/player_avt.xml" );
					Parser parser = UPnP.getXMLParser();
					parser.setConnectTimeout(5000);
					parser.setReadTimeout(5000);

					Node rootNode = parser.parse(location);
					Node devNode = rootNode.getNode("device");

					// Construct the UPnP entry node.
					Device device = new Device(rootNode, devNode);
					device.setLocation( location.toString() );
					
					if (device != null) {
						callback.onSuccess(new SkyPlusHDDevice(discoverer, device));
						return null;
					}
				} catch (Exception e) {}
				callback.onError();
				return null;
			}
		}.execute();
	}
	
	/**
	 * Gson target types whose field names follow the JSON structure: a regions list, and
	 * init.channels for one region.
	 */
	private class RegionsResponse {
		List<SkyRegion> regions;
	}

	private class RegionResponse {
		Init init;
		
	}
	
	private class Init {
		List<SkyChannel> channels;
	}
	
	public interface RegionsLoadedListener {
		void onRegionsLoaded(ArrayList<SkyRegion> regions);
	}
	/**
	 * Fetches the region list once and caches it; later calls answer synchronously from the cache.
	 * The callback gets the HD or SD list according to the current provider's isUseHD, read at the
	 * moment of answering.
	 */
	public static void loadRegions(final RegionsLoadedListener callback) {		if( regionsSD == null || regionsHD == null ) {
			try {
				Response.Listener listener = new Response.Listener<RegionsResponse>() {
						@Override
						public void onResponse(RegionsResponse response) {
							regionsSD = new ArrayList<SkyRegion>();
							regionsHD = new ArrayList<SkyRegion>();

							for (SkyRegion r : response.regions) {
								if (r.isHD())
									regionsHD.add(r);
								else
									regionsSD.add(r);
							}
							
							// Hands the new lists to SkyRegion; onDataChanged repeats this with
							// the cached lists.
							SkyRegion.update(regionsHD, regionsSD);
							
							if (callback != null)
								callback.onRegionsLoaded(BeldetroApplication.get(CurrentProviderManager.class).isUseHD() ? regionsHD : regionsSD);
						}
					};
				mVolleyRequestQueue.add(
						new GsonZeeRequest<RegionsResponse>( TAG, Request.Priority.HIGH, Request.Method.GET, REGIONS_URL, RegionsResponse.class, listener, null ) );
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			if( callback != null ) {
				callback.onRegionsLoaded(BeldetroApplication.get(CurrentProviderManager.class).isUseHD() ? regionsHD : regionsSD);
			}
		}
	}
	
	public interface ChannelsLoadedListener {
		void onChannelsLoaded();
	}
	
	public static void loadChannels(final ChannelsLoadedListener callback) {
		// Reads the region from preferences on every call, so after setRegion the new region no
		// longer equals loadedRegion and a reload follows.
		final SkyRegion region = BeldetroApplication.get(AppPreferences.class).getSkyRemoteRegion();
		if( channels == null || !region.equals(loadedRegion) ) {
			try {
				// Region id and sub id fill the two %d slots of the template.
				String url = String.format(Locale.US, REGION_URL, region.getId(), region.getSubId());
				Logger.d( TAG, String.format("Loading XSIs for region: %d, sub: %d", region.getId(), region.getSubId()) );
				Response.Listener listener = new Response.Listener<RegionResponse>() {
						@Override
						public void onResponse(RegionResponse response) {
							// Fresh maps are built and assigned before notifying, so waiting
							// listeners see the new data. channels stores lowercase hex and
							// reverseChannels uppercase; for example, id 2002 becomes "7d2" and
							// "7D2".
							channels = new HashMap<String, String>();
							reverseChannels = new HashMap<String, SkyPlusHDDevice.SkyChannel>();
							
							for( SkyChannel c : response.init.channels ) {
								channels.put( c.getLCN(), String.format("%x",c.c.get(0)) );
								reverseChannels.put( String.format("%X",c.c.get(0)), c );
							}

							loadedRegion = region;

							// inform any listeners who've been waiting, each once
							notifyChannelsLoaded();

							if (callback != null) {
								callback.onChannelsLoaded();
							}
						}
					};
				mVolleyRequestQueue.add(
						new GsonZeeRequest<RegionResponse>( TAG, Request.Priority.NORMAL, Request.Method.GET, url, RegionResponse.class, listener, 
								new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										// On failure, waiting listeners and the callback are still
										// called, so they must cope with channels being null or
										// left from an earlier region.
										Logger.e( TAG, String.format("Loading XSIs failed: %s", error) );
										notifyChannelsLoaded();
										if (callback != null) {
											callback.onChannelsLoaded();
										}
									} }) );
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			// Cached map for the same region, so the callback runs synchronously on the caller's
			// thread.
			if( callback != null ) {
				callback.onChannelsLoaded();
			}
		}
	}

	@Override
	public void start() {
		// Does nothing when already started. When the device is disabled or not controllable,
		// started stays false, so a later start() tries again.
		if( !started ) {
			Logger.d(TAG, "start");
			
			if( isEnabled() && isControllable() ) {
				// Channels are requested only once the region list has answered, or straight away
				// when it is cached.
				loadRegions( new RegionsLoadedListener() {
					@Override
					public void onRegionsLoaded(ArrayList<SkyRegion> regions) {
						loadChannels( null );
					}
				});

				started = true;
				subscribe();
				// Registers as a DataListener so onDataChanged reapplies the cached region lists;
				// stop() unbinds.
				BeldetroApplication.get(AppPreferences.class).bind( this );
			}
		}
	}

	private void subscribe() {
		((SSDPDiscoveryListener)getDiscoverer()).setKeepAlive(true);
		((SSDPDiscoveryListener)getDiscoverer()).getControlPoint().addEventListener(this);
		// Cancels any previous timer so only one renewal loop runs per device.
		if( resubscribeTimer != null ) {
			resubscribeTimer.cancel();
			resubscribeTimer = null;
		}
		resubscribeTimer = new Timer();
		// First run after 5 seconds, then every 150,000 ms, half the 300-second subscription
		// requested, so renewal happens before expiry.
		resubscribeTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				// Renews with the stored SID. If renewal fails or there is no SID, it subscribes
				// anew and stores the service's SID, which eventNotifyReceived uses to filter
				// events.
				if( subscriptionID != null ) {
					if( !((SSDPDiscoveryListener)getDiscoverer()).getControlPoint().subscribe(upnpDevice.getService(), subscriptionID, 300) ) {
						subscriptionID = null;
					}
				}
				if( subscriptionID == null ) {
					if( ((SSDPDiscoveryListener)getDiscoverer()).getControlPoint().subscribe(upnpDevice.getService(), 300) ) {
						subscriptionID = upnpDevice.getService().getSID();
					}
				}
			}
		}, 5000, 150000);
	}

	/**
	 * Reverses subscribe and clears the SID, so the next subscribe starts a fresh subscription.
	 */
	private void unsubscribe() {
		((SSDPDiscoveryListener)getDiscoverer()).getControlPoint().removeEventListener(this);
		((SSDPDiscoveryListener)getDiscoverer()).setKeepAlive(false);
		if( resubscribeTimer != null ) {
			resubscribeTimer.cancel();
			resubscribeTimer = null;
		}
		subscriptionID = null;
	}

	@Override
	public void stop() {
		Logger.d(TAG, "stop");
		// Cancels every pending request tagged with TAG, including region and channel loads
		// started elsewhere, since all share this tag.
		mVolleyRequestQueue.cancelAll(TAG);
		if( nextProgrammeTimer != null ) {
			nextProgrammeTimer.cancel();
			nextProgrammeTimer = null;
		}
		unsubscribe();
		// Clears the static maps shared by all instances, so later channel changes and events wait
		// for a fresh load.
		channels = null;
		reverseChannels = null;
		started = false;
		BeldetroApplication.get(AppPreferences.class).unbind( this );
	}

	@Override
	public void eventNotifyReceived(String id, long seq, String event, String data) {
		// Events for other subscriptions are dropped. The listener runs at once if the maps are
		// loaded, or else is queued, so an early event is applied once channels arrive.
		if( id.equals(subscriptionID) ) {
			Logger.d(TAG, String.format("%s %d %s %s", id, seq, event, data) );

			Matcher m = CHANNEL_PATTERN.matcher(data);
			if( m.find() ) {
				// Uppercased to match the %X keys of reverseChannels.
				lastXSI = m.group(1).toUpperCase(Locale.getDefault());
			} else {
				lastXSI = null;
			}

			addChannelLoadedListener( new ChannelsLoadedListener() {
				@Override
				public void onChannelsLoaded() {
					updateXSI();
				}
			} );
		}
	}

	/**
	 * Resolves lastXSI to an EPG channel and notifies the programme manager and reschedules the
	 * end-of-programme timer only when the channel changes. A missing XSI, an unknown one or
	 * unloaded maps count as changing to no channel.
	 */
	private void updateXSI() {
		// try to work out what channel this is
		SkyChannel c = null;
		if( lastXSI != null && reverseChannels != null ) {
			c = reverseChannels.get( lastXSI );
			if( c == null ) {
				Logger.e(TAG, String.format("Unknown XSI: %s", lastXSI) );
			}
		}
		if( c != null ) {
			Logger.d(TAG, String.format("Found XSI: %s, LCN: %s", lastXSI, c.getLCN()) );
			final EpgChannel channel = epg.getChannelByLCN(c.getLCN());
			if( lastChannel == null || !lastChannel.equals(channel) ) {
				lastChannel = channel;
				BeldetroApplication.get(RemoteProgrammeManager.class).onRemoteUpdate( this );
				scheduleNextProgramme();
			}
		} else if( lastChannel != null ) {
			lastChannel = null;
			BeldetroApplication.get(RemoteProgrammeManager.class).onRemoteUpdate( this );
			scheduleNextProgramme();
		}
	}

	@Override
	public void finalize() {
		Logger.d(TAG, "finalize");
		if( started ) {
			stop();
		}
	}
	
	@Override
	public String getType() {
		return "skyplushd";
	}

	@Override
	public String getStatus() {
		return null;
	}

	@Override
	public ArrayList<RemoteProgramme> getCurrentProgrammes() {
		ArrayList<RemoteProgramme> programmes = new ArrayList<RemoteProgramme>();
		EpgProgrammeStub stub = epg.getCurrentProgrammeOnChannel(lastChannel);
		if( stub != null ) {
			programmes.add(new RemoteProgramme(this, lastChannel, stub));
		}
		return programmes;
	}

	@Override
	public void startSynchronisation(RemoteProgramme programme) {}

	@Override
	public void stopSynchronisation(RemoteProgramme programme) {}
	
	/**
	 * Cancels any pending timer, then schedules a refresh 1000 ms after the current programme's
	 * end time. The task reschedules itself, so refreshes chain from programme to programme. No
	 * timer is set if nothing is on or end + 1000 ms has already passed.
	 */
	private void scheduleNextProgramme() {
		if( nextProgrammeTimer != null ) {
			nextProgrammeTimer.cancel();
		}

		ArrayList<RemoteProgramme> programmes = getCurrentProgrammes();
		if( programmes.size() > 0 && programmes.get(0).getEndTime() + 1000 > new Date().getTime() ) { // in the future?
			nextProgrammeTimer = new Timer();
			nextProgrammeTimer.schedule( new TimerTask() {
												@Override
												public void run() {
													BeldetroApplication.get(RemoteProgrammeManager.class).onRemoteUpdate( SkyPlusHDDevice.this );
													scheduleNextProgramme();
												} },
					new Date(programmes.get(0).getEndTime() + 1000) );
		}
	}

	/**
	 * Saves the region and reloads channels; loadChannels sees it differs from loadedRegion and
	 * fetches again.
	 */
	public static void setRegion(SkyRegion region) {
		BeldetroApplication.get(AppPreferences.class).setSkyRemoteRegion(region);
		loadChannels( null );
	}

	@Override
	public boolean onDataChanged() {
		SkyRegion.update(regionsHD, regionsSD);
		return true;
	}

}
