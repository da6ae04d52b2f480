/*
 * Keeps the set of per-channel, per-date EPG chunk downloads in step with server fingerprints and
 * with the EPG lookup. Incoming fingerprints create downloads for unseen chunks in the server-time
 * window, invalidate chunks whose fingerprint no longer equals their ETag, and drop downloads the
 * fingerprints no longer mention. Each finished download is pushed into the lookup, removals are
 * mirrored there, and lookup changes are committed when an update run completes. Jobs are grouped
 * and sorted so today's chunks come first, then by date, then by channel display order. Starting
 * waits until the lookup has finished deserializing.
 */
package epg;

import com.beldetro.android.caa.config.ServerTime;
import com.beldetro.android.caa.utils.Logger;

import data.DataSource;
import data.Download;
import data.JsonSerializable;
import data.JsonUpdater;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import misc.AsyncTask;

public class EpgChunksUpdater extends data.JsonUpdater {
    private final Epg epg;

    EpgChunksUpdater(Epg epg) {
        super("epgchunks", AsyncTask.NETWORK_EXECUTOR_EPG);
        this.epg = epg;
    }

    /**
     * If the lookup is still deserializing, defers the start: the bound listener calls start again
     * with the same flag once the lookup reports a change, and that second call finds no pending
     * deserialization and proceeds.
     */
    @Override
    public void start(final boolean forceUpdate) {
        DataSource.DataListener indexListener = null;
        if (epg.isLookupDeserializationPending()) {
            indexListener = new DataSource.DataListener() {
                @Override
                public boolean onDataChanged() {
                    EpgChunksUpdater.this.start(forceUpdate);
                    return false;
                }
            };
            epg.bindLookup(indexListener);
        } else {
            super.start(forceUpdate);
        }
    }

    /**
     * Download map key, for example serviceId "s1" and dateId "d1" give "d1_s1";
     * processFingerprints uses it for both lookup and insertion.
     */
    public String makeKey(String serviceId, String dateId) {
        return dateId + "_" + serviceId;
    }

    @Override
    protected void onGotDownloadResult(Download download, JsonSerializable result) {
        // The base class handles the result first, then the chunk's programmes are merged into the
        // lookup.
        super.onGotDownloadResult(download, result);
        epg.updateLookupWithChunk((EpgChunk) download);
    }

    @Override
    protected void createGroupIdsForJobs() {
        // Find the date ID for today.
        final String todaysDateId = Epg.getChunkDateIdFromDateValue(System.currentTimeMillis());
        final long todaysDateValue = Epg.getChunkDateIdValue(todaysDateId);

        for (Job job : jobs) {
            EpgChunk chunk = (EpgChunk) job.download;

            // Date value in milliseconds divided by 1000 gives seconds, narrowed to int.
            job.groupValue = (int) (chunk.getDateValue() / 1000L);

            // Today's chunks get the lowest group value.
            if (chunk.getDateValue() == todaysDateValue) {
                job.groupValue = 0;
            }

            EpgChannel channel = epg.getChannelByChannelServiceId(chunk.getChannelServiceId());
            if (channel != null) {
                // A channel sort value of 0 means none is set, so the logical channel number
                // orders it instead.
                chunk.setDisplayOrder(((channel.getSortValue() == 0) ? channel.getLCNValue() : channel.getSortValue()));
            }
        }
    }

    @Override
    protected void sortJobList(List<Job> jobs) {
        // Sorts by chunk date in seconds, then by display order within the same date, so earlier
        // dates download first.
        Collections.sort(jobs, new Comparator<Job>() {
            @Override
            public int compare(Job job1, Job job2) {
                EpgChunk c1 = (EpgChunk) job1.download;
                EpgChunk c2 = (EpgChunk) job2.download;
                int compare = (int) ((c1.getDateValue() - c2.getDateValue()) / 1000L);
                if (compare == 0) {
                    compare = c1.getDisplayOrder() - c2.getDisplayOrder();
                }
                return compare;
            }
        });
    }

    /**
     * Cumulative milliseconds spent in processFingerprints across all calls, used only in the
     * debug log line.
     */
    static long timeSpent = 0;

    /**
     * Reconciles downloads against a map of serviceId to dateId to fingerprint; does nothing until
     * index data is available. Synchronized so it cannot interleave with dataConsistencyCheck or
     * onUpdateComplete on the same updater.
     */
    synchronized void processFingerprints(Map<String, Map<String, String>> fingerprints) {
        Logger.d("zepg", "processFingerprints");
        long started = System.currentTimeMillis();

        EpgIndex.Data indexData = epg.getCurrentIndexData();
        if (indexData != null) {
            List<Download> expiredDownloads = new ArrayList<Download>();
            // Starts as every existing download; each one named in the fingerprints is removed
            // below, so only unmentioned downloads remain to be deleted. New downloads are added
            // after this copy and so are never deleted here.
            expiredDownloads.addAll(downloads.values());

            long minChunkTime = Epg.getChunkDateIdValue(Epg.getChunkDateIdFromDateValue(ServerTime.minEpgTime));
            // One day in milliseconds (86,400,000) is added so the whole last day is inside the
            // half-open range [minChunkTime, maxChunkTime).
            long maxChunkTime = Epg.getChunkDateIdValue(Epg.getChunkDateIdFromDateValue(ServerTime.maxEpgTime)) + 24 * 60 * 60 * 1000L;

            for (String serviceId : fingerprints.keySet()) {
                Map<String, String> fingerprintsForService = fingerprints.get(serviceId);
                EpgChannel channel = indexData.channels.get(serviceId);
                // Fingerprints for channels absent from the index are skipped and create no
                // downloads.
                if (channel == null) {
                    Logger.w("zepg", "Fingerprints contains unknown serviceId:" + serviceId);
                    continue;
                }
                for (String dateId : fingerprintsForService.keySet()) {
                    final String fingerprint = fingerprintsForService.get(dateId);
                    String key = makeKey(serviceId, dateId);
                    EpgChunk download = (EpgChunk) downloads.get(key);
                    if (download == null) {
                        // Only add the download if it's within the ServerTime range.
                        long chunkDateValue = Epg.getChunkDateIdValue(dateId);
                        boolean downloadDateInRange = chunkDateValue >= minChunkTime && chunkDateValue < maxChunkTime;
                        if (downloadDateInRange) {
                            download = new EpgChunk(epg, channel.getServiceId(), fingerprint, dateId);
                            downloads.put(key, download);
                        }
                    } else {
                        expiredDownloads.remove(download);
                        download.setFingerprint(fingerprint);
                        // A fingerprint differing from the ETag of the held data marks the chunk
                        // stale, so invalidating it makes the next run fetch it again.
                        if (!download.getFingerprint().equals(download.getETag())) {
                            Logger.d("zepg", "Stale chunk " + download.getDateId() + " service="
                                    + download.getChannelServiceId() + ": fingerprint=" + download.getFingerprint()
                                    + " ETag=" + download.getETag());
                            download.invalidate();
                        }
                    }
                }
            }

            for (Download download : expiredDownloads) {
                removeDownload(download);
            }
            long elapsed = System.currentTimeMillis() - started;
            timeSpent += elapsed;
            Logger.d("Test", "processFingerprints +" + elapsed + " (" + timeSpent + ")");
        }
    }

    @Override
    protected void removeDownload(Download download) {
        EpgChunk chunk = (EpgChunk) download;
        epg.removeLookupChunk(chunk.getChannelServiceId(), chunk.getDateId());
        super.removeDownload(download);
    }

    /**
     * Invalidates every chunk that has an ETag (so was downloaded) but whose date is missing from
     * the lookup's stubs for its channel, or whose channel is absent from the lookup; if any were
     * invalidated and invalidateOnly is false, forces an update to refetch them.
     */
    synchronized void dataConsistencyCheck(EpgLookup.Data data, boolean invalidateOnly) {
        // Check for chunks that have an eTag but are not registered in the lookup, and invalidate them.
        int numMissingChunks = 0;
        for (Download download : downloads.values()) {
            EpgChunk chunk = (EpgChunk) download;
            if (chunk.getETag() != null) {
                EpgChannelStubs channelStubs = data.allChannelStubs.get(chunk.getChannelServiceId());
                if (channelStubs == null) {
                    chunk.invalidate();
                    numMissingChunks++;
                } else {
                    // Check that the chunk is registered in the lookup document.
                    boolean foundLookupPresence = false;
                    for (EpgChunkStubs chunkStubs : channelStubs.getAllChunkStubs()) {
                        if (chunkStubs.getDateValue() == chunk.getDateValue()) {
                            foundLookupPresence = true;
                            break;
                        }
                    }

                    if (!foundLookupPresence) {
                        Logger.w("zepg", "Chunk " + chunk.id + " is not in the lookup!");
                        chunk.invalidate();
                        numMissingChunks++;
                    }
                }
            }
        }

        // If we invalidated any chunks, start a download to get them back unless only invalidating.
        if (numMissingChunks > 0) {
            if (!invalidateOnly) {
                Logger.w("zepg", "Asking chunk updater to update newly invalidated chunks");
                start(true);
            }
        }
    }

    @Override
    protected synchronized void onUpdateComplete(boolean result) {
        epg.commitLookupChangesIfNecessary();
        super.onUpdateComplete(result);
    }
}
