/*
 * Manages the programme guide kept under a per-app-version cache directory. The constructor
 * removes directories left by other versions, creates the genres, index, fingerprints,
 * chunk-updater and lookup components, and chains their change events: an index change restarts
 * fingerprints, and a fingerprint change feeds the chunk updater and restarts it. start and stop
 * bring the components up and down in a fixed order. As a listener, onDataChanged rebuilds
 * everything when the guide provider or environment differs from the one recorded at start, then
 * posts the guide settings to the server. Programme requests are answered from a downloaded chunk
 * when the lookup finds the id locally, and otherwise by a remote TmsChannelBroadcastFetcher.
 */
package epg;

import com.beldetro.android.caa.authentication.AuthenticationFacade;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.config.Environment;
import com.beldetro.android.caa.config.ServerTime;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.utils.Logger;
import com.beldetro.android.caa.utils.collections.Maps;
import com.beldetro.android.caa.utils.comms.RhetoricalZeeRequest;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import data.DataSource.DataListener;
import data.DiskCache;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.inject.Inject;
import javax.inject.Singleton;

import com.android.volley.Request;

import misc.Utils;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class Epg implements DataListener {

    /**
     * Formats chunk date ids at day granularity (four-digit year, then month, then day).
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd", Locale.US);

    static {
        // The zone is fixed to UTC so that parse and format agree on day boundaries whatever the
        // device zone is; a parsed id always gives midnight UTC.
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private final static String TAG = Epg.class.getSimpleName();

    /**
     * Tag for guide log lines, kept apart from TAG, which tags network requests.
     */
    private static final String EPG_TAG = "zepg";

    private final AppPreferences mAppPreferences;

    private final ServiceUrls mServiceUrls;

    private final CurrentProviderManager mCurrentProviderManager;

    private final VolleyRequestQueue mVolleyRequestQueue;

    /**
     * Directory named "epg" plus the app version code under DiskCache.rootInternal; getFilePath
     * resolves component file names against it.
     */
    private File mRoot;

    /**
     * Makes start and stop idempotent; it is set only when a provider id was found.
     */
    private boolean mHasStarted;

    /**
     * Environment recorded by start, compared in onDataChanged to detect a switch.
     */
    private Environment.Tier mEnvironment;

    /**
     * Provider id recorded by start; it stays null if no provider was available.
     */
    private String mEpgId;

    private EpgIndex mIndex;

    private EpgGenres mGenres;

    private EpgLookup mLookup;

    private EpgChunksUpdater mChunksUpdater;

    private EpgFingerprints mFingerprints;

    /**
     * Directory setup, cleanup-thread launch and component wiring all run here, at injection time.
     */
    @Inject
    public Epg(AppPreferences appPreferences, ServiceUrls serviceUrls,
               CurrentProviderManager currentProviderManager, VolleyRequestQueue volleyRequestQueue) {
        mAppPreferences = appPreferences;
        mServiceUrls = serviceUrls;
        mCurrentProviderManager = currentProviderManager;
        mVolleyRequestQueue = volleyRequestQueue;
        init();
    }

    private void init() {

        final int version = Utils.getAppVersionCode();
        // For example, version code 57 gives the directory "epg57", and any sibling such as
        // "epg56" is scheduled for deletion.
        final String epgDirname = "epg" + version;
        removeOtherEpgDirs(epgDirname);
        mRoot = new File(DiskCache.rootInternal, epgDirname);
        // The result of mkdirs is not checked.
        if (!mRoot.exists()) {
            mRoot.mkdirs();
        }
        // Each component receives this Epg and calls back into it, for example for getFilePath.
        mGenres = new EpgGenres(this);
        mIndex = new EpgIndex(this);
        mFingerprints = new EpgFingerprints(this);
        mChunksUpdater = new EpgChunksUpdater(this);
        mLookup = new EpgLookup(this);
        // Wiring runs only after every component exists, because the listeners below call
        // mFingerprints, mChunksUpdater and mLookup.
        bind();
    }

    private void bind() {

        // A new index can change the channel set, so fingerprints are stopped and restarted with
        // the force flag.
        mIndex.bind(new DataListener() {
            @Override public boolean onDataChanged() {
                Logger.d(EPG_TAG, "Index changed so restarting fingerprints...");
                mFingerprints.stop();
                mFingerprints.start(true);
                return true;
            }
        });

        // On new fingerprints, the chunk updater is stopped first so that it does not run while
        // its inputs are replaced. It is then given the new fingerprints and restarted with the
        // force flag.
        mFingerprints.bind(new DataListener() {
            @Override public boolean onDataChanged() {
                Logger.d(EPG_TAG, "Fingerprints changed so restarting chunks...");
                mChunksUpdater.stop();
                final EpgFingerprints.Data data = (EpgFingerprints.Data) mFingerprints.getCurrentData();
                mChunksUpdater.processFingerprints(data.fingerprints);

                // The consistency check runs only when lookup data is already in memory, and in
                // invalidate-only mode.
                if (mLookup.hasDataInMemory()) {
                    mChunksUpdater.dataConsistencyCheck((EpgLookup.Data) mLookup.getCurrentData(), true);
                }
                mChunksUpdater.start(true);
                return true;
            }
        });

        mFingerprints.setDependsOn(mIndex);
    }

	/**
	 * If no provider id is available, nothing starts and mHasStarted stays false, so a later call
	 * tries again. The lookup is not started here, and components start non-forced in the order
	 * genres, index, fingerprints, chunks.
	 */
	public void start() {
		if (!mHasStarted) {
            mEnvironment = mAppPreferences.getEnvironment();
            mEpgId = mCurrentProviderManager.getEpgProvider();
            if (mEpgId != null) {
                mHasStarted = true;
                mGenres.start(false);
                mIndex.start(false);
                mFingerprints.start(false);
                mChunksUpdater.start(false);
            }
		}
	}

                               /**
                                * Shutdown runs in roughly the reverse order, with chunks first.
                                * Pending lookup changes are committed before fingerprints and the
                                * index stop, and clearing the flag lets start run again.
                                */
                               public void stop() {
		if (mHasStarted) {
			mChunksUpdater.stop();
			mLookup.commitChangesIfNecessary();
			mFingerprints.stop();
			mIndex.stop();
			mGenres.stop();
            mHasStarted = false;
		}
	}

	/**
	 * Deletes downloads and destroys the fingerprint, index and lookup data between stop and
	 * start, so start reads the new provider and environment. Genres are kept. If no provider is
	 * available afterwards, the guide stays stopped with its data already destroyed.
	 */
	private void reloadEpg() {
		stop();
		mChunksUpdater.removeAllDownloads();
		mFingerprints.destroy();
		mIndex.destroy();
		mLookup.destroy();
		start();
	}

    public String getEpgId() {
        return mEpgId;
    }

	/**
	 * Package-private so that components place their files inside mRoot.
	 */
	String getFilePath(String filename) {
		return new File(mRoot.getAbsolutePath(), filename).getAbsolutePath();
	}

	private void removeOtherEpgDirs(final String wanted) {
	    
		// File.list returns null when the directory cannot be listed, and in that case there is
		// nothing to clean.
		final String[] cacheFiles = DiskCache.rootInternal.list();
		if (cacheFiles == null) {
			return;// No files to delete
		}

		// Check for files to delete
		for (String cacheFile : cacheFiles) {
			if (cacheFile.startsWith("epg")) {
			    
				// Only directories whose names start with "epg" and differ from the wanted name
				// are removed; plain files are left alone.
				if (!wanted.equals(cacheFile)) {
                    final File unwanted = new File(DiskCache.rootInternal, cacheFile);
                    if (unwanted.isDirectory()) {
                        // Each unwanted directory gets its own minimum-priority thread, so the
                        // constructor does not wait for the deletions to finish.
                        Thread cleaner = new Thread() {
                            @Override
                            public void run() {
                                Utils.removeDirectory(unwanted);
                            }
                        };
                        cleaner.setPriority(Thread.MIN_PRIORITY);
                        cleaner.start();
                        
                    }
				}
			}
		}		
	}

    public void bindIndex(final DataListener dataListener) {
        mIndex.bind(dataListener);
    }

    public void unbindIndex(final DataListener dataListener) {
        mIndex.unbind(dataListener);
    }

    public void bindLookup(final DataListener dataListener) {
        mLookup.bind(dataListener);
    }

    public void unbindLookup(final DataListener dataListener) {
        mLookup.unbind(dataListener);
    }

	/**
	 * Returns null in three cases: no index, no current data, or data without channels. Each case
	 * logs one error, because the channels case returns before reaching the second log line.
	 */
	EpgIndex.Data getCurrentIndexData() {
		EpgIndex.Data data = null;
        if (null != mIndex) {
            data = (EpgIndex.Data) mIndex.getCurrentData();
            if (data != null) {
                if (data.channels == null) {
                    Logger.e(EPG_TAG, "EPG channels not available for fingerprints");
                    data = null;
                }
                return data;
            }
        }
        Logger.e(EPG_TAG, "EPG index not available for fingerprints");
		return null;
	}

	/**
	 * Counters are reset and then recounted through the lookup at the current server time, so the
	 * returned genres reflect only what is on now.
	 */
	public List<EpgGenres.Genre> getGenres() {
        mGenres.resetGenreCounters();
        mLookup.countGenresForTime(ServerTime.getInstance().getNow());
        return mGenres.getGenres();
    }

    public void resetGenreCounters() {
        mGenres.resetGenreCounters();
    }

    public void bumpGenreCount(final byte genreId) {
		mGenres.bumpGenreCount(genreId);
	}

	public String getGenreName(final int genreId) {
		return mGenres.getGenreName(genreId);
	}
	
	public int getNumChannels() {
		return mIndex.getNumChannels();
	}

	public EpgChannel getChannelByChannelServiceId(final String channelServiceId) {
		return mIndex.getChannelByChannelServiceId(channelServiceId);
	}

	public EpgChannel getChannelByMasterbrandId(final String masterbrandId) {
		return mIndex.getChannelByMasterbrandId(masterbrandId);
	}

	/**
	 * The stubs returned depend on the user's HD preference.
	 */
	public List<EpgChannelStubs> getChannelStubsFromIndex() {
		final boolean isUseHD = mCurrentProviderManager.isUseHD();
		return mIndex.getChannelStubs(isUseHD);
	}

	public void startChunksUpdater(final boolean forceUpdate) {
		mChunksUpdater.start(forceUpdate);
	}

	public void dataConsistencyCheck(EpgLookup.Data data, boolean invalidateOnly) {
        mChunksUpdater.dataConsistencyCheck(data, invalidateOnly);
    }

	/**
	 * The index list is already chosen by the HD preference, and getHDSDFilteredList then applies
	 * the rules noted inside it.
	 */
	public List<EpgChannel> getChannels() {
		final boolean isUseHD = mCurrentProviderManager.isUseHD();
		List<EpgChannel> allChannelsList = mIndex.getChannels(isUseHD);
		// drop channels that have an HD alternative
		// and HD-only channels unless the user watches HD
		allChannelsList = getHDSDFilteredList(isUseHD, allChannelsList);
		return allChannelsList;
	}

	/**
	 * A channel is kept only if it has no alternate HD channel and the user uses HD, it is not HD,
	 * or it is both HD and SD. For example, an HD-only channel is dropped when isUseHD is false,
	 * and any channel flagged with an HD alternative is dropped in every case.
	 */
	private List<EpgChannel> getHDSDFilteredList(boolean isUseHD, List<EpgChannel> allChannelsList) {
		List<EpgChannel> filteredChannelsList = new ArrayList<EpgChannel>();

		for (EpgChannel epgChannel : allChannelsList) {
			if (!epgChannel.hasAlternateHDChannel() &&
					(isUseHD || !epgChannel.isHD() || epgChannel.isBothHDAndSD()))
				filteredChannelsList.add(epgChannel);
		}
		return filteredChannelsList;
	}

	/**
	 * The single-argument form passes createIfMissing as true.
	 */
	public EpgChannelStubs getChannelStubs(final String channelServiceId) {
		return getChannelStubs(channelServiceId, true);
	}

	public EpgChannelStubs getChannelStubs(final String channelServiceId, boolean createIfMissing) {
		return mLookup.getChannelStubs(channelServiceId, createIfMissing);
	}
	
	public void countGenresForTime(final long time) {
		mLookup.countGenresForTime(time);
	}

	public boolean isLookupDeserializationPending() {
		return mLookup.isDeserializationPending();
	}

	public void removeLookupChunk(final String channelServiceId, final String dateId) {
		mLookup.removeChunk(channelServiceId, dateId);
	}
	
	public void updateLookupWithChunk(final EpgChunk chunk) {
		mLookup.updateWithChunk(chunk);
	}

	public void commitLookupChangesIfNecessary() {
		mLookup.commitChangesIfNecessary();
	}

	/**
	 * Stops chunk notifications for this listener and cancels any enrichment in progress; it does
	 * nothing if the listener has no connection.
	 */
	public void unbindProgramme(final LoadProgrammeListener listener) {
		final ProgrammeConnection programmeConnection = mProgrammeConnections.remove(listener);
		if (programmeConnection != null) {
			programmeConnection.unbind();
		}
	}

    public void bindProgramme(final String broadcastEventId, final LoadProgrammeListener listener) {
        bindProgramme(broadcastEventId, listener, false);
    }

    public void bindProgramme(final String broadcastEventId, final LoadProgrammeListener listener, boolean wantEnriched) {
        bindProgramme(broadcastEventId, null, null, listener, wantEnriched);
    }

    /**
     * A non-numeric id or a lookup exception is logged and then handled like a miss. On a miss, a
     * null id, or a hit whose chunk is not downloaded, the request goes to the remote fetcher,
     * even with a null id.
     */
    public void bindProgramme(final String broadcastEventId, final String masterbrandId, final String channelServiceID, final LoadProgrammeListener listener, boolean wantEnriched) {
		if (broadcastEventId != null) {
			EpgLookup.SearchResult hit = null;
			try {
                final int intbroadcastEventId = Integer.parseInt(broadcastEventId);
                hit = mLookup.lookup(intbroadcastEventId, masterbrandId, channelServiceID);
			} catch (Exception e) {
				Logger.e(EPG_TAG, "Cannot lookup broadcase event " + broadcastEventId, e);
			}
			if (hit != null && bindProgrammeByStub(hit.channelServiceId, hit.programmeStub, listener, wantEnriched)) {
				return;
			}
		}
		final TmsChannelBroadcastFetcher cbFetcher
                = new TmsChannelBroadcastFetcher(mServiceUrls, mCurrentProviderManager, listener, wantEnriched);
		cbFetcher.lookupByBroadcastEventId(broadcastEventId, masterbrandId);
    }

    /**
     * Follows the same local-then-remote path as bindProgramme, keyed by episode id and
     * masterbrand.
     */
    public void bindProgrammeByEpisodeId(final String episodeId, final String masterbrandId, final LoadProgrammeListener listener, boolean wantEnriched) {
        if (episodeId != null) {
            EpgLookup.SearchResult hit = null;
            try {
                final int intEpisodeId = Integer.parseInt(episodeId);
                hit = mLookup.lookup(intEpisodeId, masterbrandId);
            } catch (Exception e) {
                Logger.e(EPG_TAG, "Cannot lookup episode id " + episodeId, e);
            }
            if (hit != null && bindProgrammeByStub(hit.channelServiceId, hit.programmeStub, listener, wantEnriched)) {
                return;
            }
        }
        final TmsChannelBroadcastFetcher cbFetcher
                = new TmsChannelBroadcastFetcher(mServiceUrls, mCurrentProviderManager, listener, wantEnriched);
        cbFetcher.lookupByEpisodeId(episodeId, masterbrandId);
    }

    /**
     * Always goes to the remote fetcher, with no local lookup first.
     */
    public void bindProgrammeByEpisodeIdAtTime(final String episodeId, final Date time, final LoadProgrammeListener listener, boolean wantEnriched) {

        final TmsChannelBroadcastFetcher cbFetcher
                    = new TmsChannelBroadcastFetcher(mServiceUrls, mCurrentProviderManager, listener, wantEnriched);
        cbFetcher.lookupByEpisodeIdAtTime(episodeId, time);
    }

    /**
     * Also always remote, matching by brand.
     */
    public void bindProgrammeByBestMatchFromBrand(final String brandId, final LoadProgrammeListener listener, boolean wantEnriched) {

        final TmsChannelBroadcastFetcher cbFetcher
                = new TmsChannelBroadcastFetcher(mServiceUrls, mCurrentProviderManager, listener, wantEnriched);
        cbFetcher.lookupByBrandId(brandId);
    }

	/**
	 * Watches one chunk and, each time the chunk changes, delivers the programme whose broadcast
	 * event id matches.
	 */
	private static class ProgrammeConnection implements DataListener {

		EpgEpisodeEnricher epgEpisodeEnricher;

		EpgChunk chunk;
		
		int broadcastEventId;
		
		LoadProgrammeListener loadProgrammeListener;

		boolean wantEnrichedInfo;

		public ProgrammeConnection(EpgChunk chunk, int broadcastEventId,
				LoadProgrammeListener loadProgrammeListener, boolean wantEnrichedInfo) {
			this.chunk = chunk;
			this.broadcastEventId = broadcastEventId;
			this.loadProgrammeListener = loadProgrammeListener;
            this.wantEnrichedInfo = wantEnrichedInfo;
		}
		
		void bind() {
			chunk.bind(this);
		}
		
		/**
		 * Cancelling with true may interrupt an enrichment that is already running.
		 */
		void unbind() {
			chunk.unbind(this);
			if (epgEpisodeEnricher != null) {
				epgEpisodeEnricher.cancel(true);
			}
		}

		/**
		 * Only the first matching programme is delivered. If none matches, the listener hears
		 * nothing, because onProgrammeNotFound is not called here. Each delivery of a programme
		 * that is not enriched, when enrichment is wanted, creates a new enricher and replaces the
		 * stored one.
		 */
		@Override public boolean onDataChanged() {
			final List<EpgProgramme> programmes = chunk.getProgrammes();
			for (EpgProgramme programme : programmes) {
				if (broadcastEventId == programme.getBroadcastEventIdInt()) {
					loadProgrammeListener.onProgrammeLoaded(programme);

                    if(wantEnrichedInfo && !programme.isEnriched()){
                        epgEpisodeEnricher = new EpgEpisodeEnricher(programme, loadProgrammeListener);
                    }
					break;
				}
			}
			return true;
		}
		
	}
	
    /**
     * Keyed by listener, so each listener has at most one active connection; bindProgrammeByStub
     * unbinds the old one first.
     */
    private final Map<LoadProgrammeListener, ProgrammeConnection> mProgrammeConnections = Maps.newHashMap();

	/**
	 * The chunk key combines the channel service id with the UTC day of the stub's start. If that
	 * chunk is not downloaded, the method returns false, and the bindProgramme variants then fall
	 * back to the remote fetcher.
	 */
	public boolean bindProgrammeByStub(final String channelServiceId, final EpgProgrammeStub stub, final LoadProgrammeListener listener, boolean wantEnrichedInfo) {
		unbindProgramme(listener);
        boolean bound;
		// The day is taken in UTC, so a stub starting at 23:30 UTC falls in that day's chunk even
		// where local time is already the next day.
		final String dateId = getChunkDateIdFromDateValue(stub.getStartTime());
        final EpgChunk chunk = (EpgChunk) mChunksUpdater.getDownloadById(mChunksUpdater.makeKey(channelServiceId, dateId));
		if (chunk == null) {
            bound = false;
		}else {
            final ProgrammeConnection programmeConnection = new ProgrammeConnection(
                    chunk, stub.getBroadcastEventIdInt(), listener, wantEnrichedInfo);
            mProgrammeConnections.put(listener, programmeConnection);
            programmeConnection.bind();
            bound = true;
        }
        return bound;
	}

	public EpgChannel getChannelByLCN(String lcn) {
		return mIndex.getChannelByLCN(lcn);
	}
	
	/**
	 * Uses getChannelStubs, which creates the entry if it is missing. It returns null for a null
	 * channel, or when nothing is found at the current server time.
	 */
	public EpgProgrammeStub getCurrentProgrammeOnChannel(EpgChannel channel) {
	    EpgProgrammeStub stub = null;
		if (channel != null) {
			EpgChannelStubs stubs = getChannelStubs(channel.getServiceId());
            if(stubs != null){
                stub = stubs.findStubForTime(ServerTime.getInstance().getNow());
            }
		}
		return stub;
	}
    
    public EpgChunkStubs getChunkStubsForProgrammeStub(final EpgChannel channel, final EpgProgrammeStub programmeStub) {
       EpgChannelStubs channelStubs = getChannelStubs(channel.getServiceId());
       return channelStubs == null ? null : channelStubs.getChunkStubs(programmeStub);
    }

    /**
     * Turns a day id into milliseconds at midnight UTC. An unparsable id is rethrown as a
     * RuntimeException, so callers must pass valid ids; getChunkDateIdFromDateValue of the result
     * gives the same id back.
     */
    public static long getChunkDateIdValue(final String dateId) {
        try {
            return DATE_FORMAT.parse(dateId).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public static String getChunkDateIdFromDateValue(final long dateValue) {
        return DATE_FORMAT.format(new Date(dateValue));
    }

    /**
     * Returns a new list, which is empty when the lookup has no data, so callers can change it
     * freely.
     */
    public List<EpgChannelStubs> getAllChannelStubs() {
        List<EpgChannelStubs> list = new ArrayList<EpgChannelStubs>();
        EpgLookup.Data data = (EpgLookup.Data) mLookup.getCurrentData();
        if(null != data) {
            list.addAll(data.allChannelStubs.values());
        }
        return list;
    }

    /**
     * Both bounds are inclusive: the programme must start at or after the minimum and end at or
     * before the maximum.
     */
    public static boolean isIn7DayEPG(long startTime, long endTime) {
        return startTime >= ServerTime.minEpgTime
                && endTime <= ServerTime.maxEpgTime;
    }


    /**
     * Reloads when no provider was recorded, when the provider changed, or when a recorded
     * environment changed. Because && binds tighter than ||, the environment test applies only
     * when mEnvironment is set. While mEpgId is null, every call reloads and sends the settings.
     */
    @Override
    public boolean onDataChanged() {
        if(null == mEpgId || !mEpgId.equals(mCurrentProviderManager.getEpgProvider())
                || null != mEnvironment && !mEnvironment.equals(mAppPreferences.getEnvironment())){
            Logger.d(EPG_TAG, "data changed. " + mEnvironment + ":" + mEpgId
                    + " -> " + mAppPreferences.getEnvironment() + ":" + mCurrentProviderManager.getEpgProvider());
            reloadEpg();
            sendEpgConfig();
        }
        return true;
    }

    /**
     * Sends nothing without an access token. Otherwise it POSTs
     * {"epg":{"epg_id","region","provider"}} at high priority, with region and provider as decimal
     * strings; with org.json, a null mEpgId leaves epg_id out. A JSON error is printed and no
     * request is queued.
     */
    public void sendEpgConfig(){
        String oAuthToken = AuthenticationFacade.getAccessToken();
        if (oAuthToken != null) {
            try {
                final JSONObject json = new JSONObject();
                final JSONObject epgSettings = new JSONObject();
                json.put("epg", epgSettings);
                epgSettings.put("epg_id", mEpgId);
                epgSettings.put("region", Long.toString(mAppPreferences.getUserRegionId()));
                epgSettings.put("provider", Long.toString(mAppPreferences.getUserProviderId()));

                final String url = mServiceUrls.getConnectorMeSettingsUrl();
                final RhetoricalZeeRequest request = new RhetoricalZeeRequest(TAG, Request.Priority.HIGH, Request.Method.POST, url);
                request.setRawBody(json.toString());
                mVolleyRequestQueue.add(request);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * onProgrammeLoaded can fire more than once for one bind, because a bound chunk delivers again
     * on every change.
     */
    public interface LoadProgrammeListener {
        public void onProgrammeLoaded(EpgProgramme programme);
        public void onProgrammeNotFound();
    }

}
