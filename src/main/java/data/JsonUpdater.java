/*
 * Keeps registered downloads fresh by sending a GET request for each one and parsing the JSON
 * response into a new data object for it. start() works out which downloads are due and queues a
 * Job for each of them. It then either schedules a delayed recheck or calls runUpdate(), which
 * hands run() to NetworkHandler. run() groups the jobs and splits them into JsonHttpTasks; each
 * task sends its requests through one JsonHttpRequest, publishes parsed data for the main thread
 * and writes it to the disk cache. When the last task of a round finishes, onUpdateComplete
 * schedules the next refresh or a backed-off retry, with jobs, tasks, started and backOffWait
 * shared across these steps.
 */
package data;

import android.os.Handler;

import com.google.gson.stream.JsonReader;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.utils.Logger;

import epg.EpgChunk;

import http.HttpRequestBase;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import misc.AsyncTask;
import misc.NetworkHandler;

/**
 * Keeps a set of downloads up to date: fetches their JSON data from the server, hands it to the
 * downloads and persists it, and schedules refreshes and retries.
 */
public class JsonUpdater implements Runnable
{
	/**
	 * Listeners get onDownloadError with the HTTP status as a decimal string, for any status other
	 * than 200 to 202, 302 and 304.
	 */
	public static interface UpdateListener
	{
		void onDownloadError(Download download, String err);
		void onDownloadUpdatePending(Download data);
	}
	
	private String id;
	/**
	 * Keyed by Download.id, so adding a download whose id is already present replaces the earlier
	 * one.
	 */
	protected HashMap<String, Download> downloads = new HashMap<String, Download>();
	public AsyncTask.CustomExecutor executor;
	/**
	 * Tasks created by run() that have not yet finished or been cancelled; onPostExecute treats an
	 * empty list as the end of a round.
	 */
	private List<JsonHttpTask> tasks = new ArrayList<JsonHttpTask>();
	/**
	 * Jobs not yet split into tasks; access is synchronized on the list itself because
	 * processResponse adds redirect jobs to it.
	 */
	protected List<Job> jobs = new LinkedList<Job>();
	private List<UpdateListener> updateListeners = new ArrayList<UpdateListener>();
	/**
	 * Refresh interval in milliseconds, added to versionTime; 0 means a download with a version
	 * time and a cache file never expires.
	 */
	protected int autorefreshPeriod;
	/**
	 * Retry wait in seconds after failed rounds; reset to 0 after a successful one.
	 */
	protected int backOffWait;
	/**
	 * Cleared by stop(); while false, a finishing task neither starts a new round nor reschedules.
	 */
	protected boolean started;
	/**
	 * Any negative delay means the download gets no job and is left out of the earliest-delay
	 * search.
	 */
	private static final long NEVER = -1;
	/**
	 * A new task starts only once the current one already holds more than this many jobs, so one
	 * task carries at most 51.
	 */
	private static final int MAX_JOBS_FOR_ONE_TASK = 50;
	protected static Handler handler = new Handler();
	
   /** runs the downloads on the low-priority network executor. */
    public JsonUpdater(String id) 
	{
		this.id = id;
		this.executor = AsyncTask.NETWORK_EXECUTOR_LO;
	}

	/** runs the downloads on the given executor. */
    public JsonUpdater(String id, AsyncTask.CustomExecutor executor) 
    {
        this.id = id;
        this.executor = executor;
    }
	
	public void addUpdateListener(UpdateListener listener)
	{
		updateListeners.add(listener);
	}

	public void removeUpdateListener(UpdateListener listener)
	{
		updateListeners.remove(listener);
	}

    /** Invalidates and clears away all download instances in this updater, leaving it empty. */
    public synchronized void removeAllDownloads() 
    {
    	for(Download d : downloads.values())
    	{
    		// destroy() also deletes the cache file and resets the in-memory data, so the download
    		// cannot be reloaded from disk afterwards.
    		d.invalidate();
    		d.destroy();
    	}
    	downloads.clear();
    }	
	
	/** Registers a download with this updater, keyed by its id. */
	public synchronized void addDownload(Download d) 
	{
	    BeldetroApplication.assertIsMainThread();
		downloads.put(d.id, d);
	}
	
	public synchronized Download getDownloadById(String id) 
	{
	    return downloads.get(id);
	}
	
	/** Cancels any running tasks and schedules no more updates. */
	public void stop()
	{
        Logger.d("zdata", id + " stop()");
	    
        BeldetroApplication.assertIsMainThread();
		started = false;
		jobs.clear();
		// Removes a pending run() and a scheduled autorefresh, so nothing restarts a round after
		// stop.
		handler.removeCallbacks(this);
        handler.removeCallbacks(autorefreshRunnable);
		for(JsonHttpTask t : tasks)
		{
		    Logger.d("zdata", id + " cancelling task");
			t.cancel(true);
		}
		tasks.clear();
	}
	

	/** how long until the next update-check on this item? NEVER if it never needs updating. */
	private long getDelayUntilDownloadNeedsUpdate(Download d)
	{
		long msUntilResourceNeedsUpdating = 0;
		
		if(!d.canBeUpdated())
		{
			// no way to update this download
			msUntilResourceNeedsUpdating = NEVER;
		}
		else if (d.versionTime == 0 || !d.isUpToDate() || (d.cachedFile != null && !d.cachedFile.exists()))
		{
			// no version data to test against
			msUntilResourceNeedsUpdating = 0;
		}
		else if(autorefreshPeriod == 0)
		{
			// data will never be out of date.
			msUntilResourceNeedsUpdating = NEVER;
		}
		else
		{
		    // Example: versionTime 1,000,000, period 600,000 and now 1,300,000 give expiry
		    // 1,600,000 and a delay of 300,000 ms; an expiry already passed is clamped to 0.
		    long expiryTime = d.versionTime + (long)autorefreshPeriod;
	        msUntilResourceNeedsUpdating = expiryTime - System.currentTimeMillis();
	        if(msUntilResourceNeedsUpdating < 0)
	        {
	            msUntilResourceNeedsUpdating = 0;
	        }
		}
		return msUntilResourceNeedsUpdating;
	}					
	
	/**
	 * Plans a round only when no tasks are running; otherwise it only sets started. Every download
	 * with a non-negative delay gets a job, even one not yet due, and timeUntilNextDownload ends
	 * as the smallest such delay, or -1 if there is none.
	 */
	synchronized public void start(boolean forceRefresh)
	{
	    // cancel any old runnable that might still be hanging around
	    handler.removeCallbacks(autorefreshRunnable);
	    
	    BeldetroApplication.assertIsMainThread();
	    
	    started = true;
		if(tasks.size() > 0)
		{
	        Logger.d("zdata", "start() early exiting cos there are already tasks running " );
		}
		else
		{
			jobs.clear();
			
	        long timeUntilNextDownload = -1;
			for(Download dl : downloads.values())
			{
	            long msUntilDownload = getDelayUntilDownloadNeedsUpdate(dl);
	            if(msUntilDownload >= 0)
	            {
				addJob(dl);
	                if(timeUntilNextDownload == -1)
	                {
	                    timeUntilNextDownload = msUntilDownload;
	                }
	                else
	                {
	                    timeUntilNextDownload = Math.min(timeUntilNextDownload, msUntilDownload);
	                }
	            }
	        }           
	        
            // With forceRefresh, all queued jobs run now, including those not yet due; without it
            // they run only when the earliest delay is 0.
            if(forceRefresh == false)
            {
                if(timeUntilNextDownload == -1)
                {
                    // no download needs updating
                    Logger.d("zdata", id + " start(false) exiting cos no update necessary");
                    return;
                }
                else if (timeUntilNextDownload > 0)
                {
                    // some downloads need updating, but none of them are due yet.
                    Logger.d("zdata", id + " start() has determined there are " + jobs.size() + " job(s) to do but the earliest isn't due for " + timeUntilNextDownload + "ms");
                    // The queued jobs stay in the list, but the later start(false) clears and
                    // rebuilds them before running anything.
                    handler.postDelayed(autorefreshRunnable, timeUntilNextDownload);
                    return;
                }
            }

            Logger.d("zdata", id + " start() has determined there are " + jobs.size() + " job(s) to do and is about to do them...");
            runUpdate();
		}
	}
	
	/**
	 * Called by the last task to finish a round, with ok true when that task processed at least
	 * one response.
	 */
	protected synchronized void onUpdateComplete(boolean ok)
	{
        long timeUntilNextDownloadOrError = 0;
		if (!ok)
		{
		    // Successive failures retry after 1, 2, 4, 8, 16, 32 and then 60 seconds each time.
		    backOffWait = backOffWait == 0 ? 1 : backOffWait * 2;
			if (backOffWait > 60)
			{
                backOffWait = 60;
			}
			timeUntilNextDownloadOrError = backOffWait * 1000;
			Logger.d("zdata", id + " update failed so retrying in " + timeUntilNextDownloadOrError);
		}
        else
        {
            // On success, the next refresh waits for the earliest delay over all downloads; an
            // earliest delay of 0, or no updatable download (-1), posts nothing here.
            long timeUntilNextDownload = -1;
            for(Download dl : downloads.values())
            {
                long msUntilDownload = getDelayUntilDownloadNeedsUpdate(dl);
                if(msUntilDownload >= 0)
                {
                    if(timeUntilNextDownload == -1 )
                    {
                        timeUntilNextDownload = msUntilDownload;
                    }
                    else
                    {
                        timeUntilNextDownload = Math.min(timeUntilNextDownload, msUntilDownload);
                    }
                }
            }            
            Logger.d("zdata", id + " update completed OK and will refresh in " + timeUntilNextDownload);            
            timeUntilNextDownloadOrError = (timeUntilNextDownload != -1) ? timeUntilNextDownload : 0;
            backOffWait = 0;
        }
		if (timeUntilNextDownloadOrError > 0)
		{
            handler.postDelayed(autorefreshRunnable, timeUntilNextDownloadOrError + 1);
		}
	}
	
	/**
	 * Locked because processResponse adds redirect jobs while run() or onPostExecute may be
	 * reading the list.
	 */
	protected void addJob(Job j)
	{
	    synchronized (jobs)
	    {
	    	jobs.add(j);
	    }
	}

	protected void addJob(Download d)
	{
		addJob(new Job(d,  d.getUrl()));
	}

	/** runs an update check */
	protected Runnable autorefreshRunnable = new Runnable() 
	{
        @Override
        public void run() 
        {
            Logger.d("zdata", id + " autorefresh run()");
            // start(false) only runs when the earliest delay has reached 0; otherwise it posts
            // this runnable again for that delay.
            start(false);
        }
    };    
	
	/** call this to queue tasks to the updater and then, maybe, start them. */
	public void runUpdate()
	{
		if (jobs.size() == 0)
		{
            Logger.d("zdata", id + ": no downloads need updating");
		}
		else
		{
            Logger.d("zdata", id + ": runUpdate()");

			handler.removeCallbacks(this);
			
            // A false return is only logged; the jobs stay queued until run() is eventually called
            // or stop() clears them.
            if (!NetworkHandler.runOnMainThreadWhenConnected(this))
            {
                Logger.d("zdata", id + ": Awaiting network connection...");
            }
		}
	}

	/**
	 * Runs with the jobs lock held, just before sorting; an override can give jobs different
	 * groupValue numbers so they land in separate tasks and requests.
	 */
	protected void createGroupIdsForJobs()
	{
		// by default all jobs share one group.
		for (Job job : jobs)
		{
			job.groupValue = 0;
		}
	}
	
	/** override to support different sort orders (sorting within a single task) */
	protected void sortJobList(List<Job> jobsForThisThread)
	{
	}

	@Override
	public void run()
	{
		// group related jobs together by their group value. Jobs in the same group are
		// handled by the same task and request. Jobs in other groups use other tasks.

		List<JsonHttpTask> newTasks = new ArrayList<JsonHttpTask>();
		
		synchronized(jobs) 
		{			
			Logger.d("zdata", "Splitting " + jobs.size() + " into tasks ");
			
			// assign a group ID to each job so we can figure out which ones should
			// be grouped together in the same HTTP connection.
			createGroupIdsForJobs();
			
            // sort them by group ID. A split occurs every time we hit a new group ID.            
			Collections.sort(jobs, new Comparator<Job>() 
			{
				@Override
				public int compare(Job j1, Job j2) 
				{
					return j1.groupValue - j2.groupValue;
				}				
			});
			
			int lastThreadId = 0;
			JsonHttpTask task = null;
			for(int start=0;start<jobs.size();start++)
			{			
			    Job j = jobs.get(start);
			    // Example: 120 jobs all in group 0 become tasks of 51, 51 and 18 jobs, because a
			    // task is replaced only once it already holds more than 50.
			    if(j.groupValue != lastThreadId || task == null || task.jobsForThisThread.size() > MAX_JOBS_FOR_ONE_TASK)
			    {
			        lastThreadId = j.groupValue;
	                task = new JsonHttpTask();
	                newTasks.add(task);
			    }
			    task.jobsForThisThread.add(j);
			 }
					
			// Every job now belongs to a task, so jobs arriving while these tasks run start in an
			// empty queue.
			jobs.clear();		
		}
		
		for(JsonHttpTask task : newTasks)
		{		    
		    // Each task is listed before it executes, so onPostExecute can tell from an empty list
		    // that the round's last task has finished.
		    tasks.add(task);
		    sortJobList(task.jobsForThisThread);
			task.execute();
		}
	}

    /**
     * One URL fetch for one download; groupValue chooses the task, and result carries parsed data
     * from processResponse to onProgressUpdate.
     */
    protected class Job
    {
        public Job(Download d, String url)
        {
            this.download = d;
            // A malformed URL is logged and leaves url null.
            try
            {
                this.url = new URL(url);
            }
            catch (MalformedURLException ex)
            {
                Logger.e("znet", ex.toString());                
            }            
        }

		public int groupValue;
		public URL url;
        public Download download;
        public JsonSerializable result;
    }
    
    
    /** hands freshly downloaded data to its download. */
    protected void onGotDownloadResult(Download download, JsonSerializable objectToJsonise)
    {
        // Setting STATE_UPDATED first makes a cache read still in flight discard its contents
        // instead of replacing this fresh data.
        download.state = Download.STATE_UPDATED;
        download.setCurrentData(objectToJsonise);
    }

    /** removes a download from this updater and destroys it. */
    protected synchronized void removeDownload(Download deadOne)
    {
        BeldetroApplication.assertIsMainThread();
        Logger.d("zepg", "Removing expired download:" + deadOne.id);
        Download rm = downloads.remove(deadOne.id);
        // A Java assert is checked only when assertions are enabled; destroy() runs either way.
        assert(deadOne.equals(rm));
        deadOne.destroy();
    }
    	
	/**
	 * Each task runs its jobs' requests through one JsonHttpRequest on the updater's executor and
	 * passes each parsed result back through publishProgress.
	 */
	public class JsonHttpTask extends AsyncTask<Integer, Job, Integer>
	{   
	    int numProcessed;
		/** valid until onPostExecute - processed by other threads. */
		List<Job> jobsForThisThread = new ArrayList<Job>();

		public JsonHttpTask() 
		{
            super(JsonUpdater.this.executor);
		}

		@Override
		protected Integer doInBackground(Integer... params) 
		{
		    numProcessed = 0;
			JsonHttpRequest r = new JsonHttpRequest();
			try
			{
			    Logger.d("zdata", id + ": worker thread has " + jobsForThisThread.size() + " job(s)");
			    r.exec();
			}
			catch(Exception e)
			{
                // Any failure, including the one thrown on cancellation, is only logged, and the
                // count reached so far is still returned.
                Logger.e("zdata", id + ": " + e.toString());
			    e.printStackTrace();
			}
			// Counts responses whose body was parsed or that reported no change. The last task to finish reports count >
			// 0 as success to onUpdateComplete.
			return numProcessed;
		}			
		
		@Override
		public void onProgressUpdate(Job... j)
		{
		    JsonUpdater.this.onGotDownloadResult(j[0].download, j[0].result);
		    // Dropping the reference means the job no longer holds the parsed data once it has
		    // been handed over.
		    j[0].result = null;
		}
		
		@Override
		public void onCancelled(Integer result) 
		{
		    // A cancelled task only leaves the list; it neither starts a new round nor calls
		    // onUpdateComplete.
		    tasks.remove(this);
		}
		
		@Override
		public void onPostExecute(Integer result) 
		{
		    tasks.remove(this);
		    
		    if(started && tasks.size() == 0)
            {
                int jobCount;
                // this is the last task to finish. Check to see if there are any in the global jobs
                // queue that might have arrived while we were running. If so, start them right
                // away.
                synchronized(jobs)
                {
                    jobCount = jobs.size();
                }
                
                if(jobCount > 0) 
                {
                    Logger.d("zdata", "update has ended but " + jobCount + " job(s) have built up while we were running, so we're off again");
                    // runUpdate goes through NetworkHandler again, and onUpdateComplete waits for
                    // the last task of that new round.
                    runUpdate();
                }
                else
                {
                    Logger.d("zdata", "last update task for " + id + " has completed with result=" + result);
                    onUpdateComplete(result > 0);
                }
            }            
        }
        
		/**
		 * Gives HttpRequestBase one GET per job, indexed by position in jobsForThisThread, and
		 * parses each response for the job at the same index.
		 */
		private class JsonHttpRequest extends HttpRequestBase
		{
            @Override
			protected URL getHostUrl() 
			{
			    // Only the first job's URL is offered as host; each request's Host header still
			    // comes from its own URL.
			    return jobsForThisThread.get(0).url;
			}

            @Override
			protected int getNumRequests() 
			{
			    return jobsForThisThread.size();
			}			

            @Override
			protected void writeRequest(int requestIndex, PrintWriter p)
			{
                AppPreferences appPrefs = BeldetroApplication.get(AppPreferences.class);

                URL url = jobsForThisThread.get(requestIndex).url;
                String q = url.getQuery();
                
                // Only path and query go into the request line, so a URL with path /a and query
                // b=1 gives "GET /a?b=1 HTTP/1.1"; the final blank line closes the header block.
                p.write("GET " + url.getPath() + (q == null ? "" : ("?" +q)) + " HTTP/1.1" + "\r\n");
                writeHeader(p, "User-Agent", appPrefs.getUserAgent());
                writeHeader(p, "Host", url.getHost());
                writeHeader(p, "Connection", "Keep-Alive");
                writeHeader(p, "Accept", "application/json");
                writeHeader(p, "X-Powered-By", appPrefs.getHeaderPoweredBy());
                writeHeader(p, "X-Connected-By", appPrefs.getHeaderConnectedBy());
                writeHeader(p, "Z-Session", appPrefs.getSessionId());
                writeHeader(p, "Z-Identity", appPrefs.getHeaderIdentity());
                p.write("\r\n");
			}
						            
            private void writeHeader(PrintWriter p, String k, String v) 
			{
			    p.write(k + ": " + v + "\r\n");
			}
            
            @Override
			protected Object processResponse(int requestIndex, int statusCode, int contentLength, Map<String, String> headers, InputStream inputStream) throws IOException 
			{
				Job job = jobsForThisThread.get(requestIndex);
				
                // A cancelled task stops before reading the body by throwing a RuntimeException
                // that wraps an InterruptedIOException.
                if(JsonHttpTask.this.isCancelled())
                {
                    throw new RuntimeException(new InterruptedIOException());
                }
                
                // With a positive length, the whole body is read into memory first: for example,
                // 100,000 bytes are read in chunks of up to 32,768 until none remain, and an early
                // end throws. Otherwise the stream is parsed as it arrives.
                if(contentLength > 0)
                {
                    int chunkSize = Math.min(contentLength, 32768);
                    ByteArrayOutputStream body = new ByteArrayOutputStream(chunkSize);
                    byte chunk[] = new byte[chunkSize];
                    int bodyLen = contentLength;
                    while(bodyLen > 0)
                    {                    
                        int read = inputStream.read(chunk, 0, Math.min(bodyLen, chunk.length));
                        if(read == -1)
                        {
                            throw new IOException("Unexpected EOF");    
                        }                        
                        body.write(chunk, 0, read);
                        bodyLen -= read;
                    }
                    inputStream = new ByteArrayInputStream(body.toByteArray());
                }
                
                Download dl = job.download;                
                switch(statusCode)
                {
                    case 200:
                    case 201:
                    case 202:
                        {
                        	// With dontUseETags the stored versionId is kept; otherwise the ETag
                        	// header replaces it, and the value is null when the header is absent.
                        	String newETag = dl.versionId;
                        	if(!dl.dontUseETags)
                        	{
                        		 newETag = headers.get("ETag");	 	                        	
		 	                    if(dl instanceof EpgChunk)
		 	                    {
		 	                        // EPG chunks use their fingerprint as the ETag when it differs
		 	                        EpgChunk epgChunk = (EpgChunk) dl;
		 	                        if(!epgChunk.getFingerprint().equals(dl.versionId))
		 	                        {
		 	                            newETag = epgChunk.getFingerprint();
		 	                        }
		 	                    }
                        	}
                        	
                           String enc = headers.get("Content-Encoding");
                            if("gzip".equalsIgnoreCase(enc) && !(inputStream instanceof GZIPInputStream))
                            {
                                inputStream = new GZIPInputStream(inputStream);
                            }                            
                            inputStream = new BufferedInputStream(inputStream, 32768);
                            
                            // The body is decoded as UTF-8 into a fresh createDataInstance()
                            // result, which must implement JsonSerializable or the cast throws.
                            JsonReader jsonStream = new JsonReader(new InputStreamReader(inputStream, "UTF-8")); 
                                                             
                            JsonSerializable data = (JsonSerializable) dl.createDataInstance();
                            
                            synchronized (this)
                            {
                                data.deserialize(jsonStream);
    						}
                            Thread.yield();
                            jsonStream.close();

                            // The version is stored before publishProgress hands the data to the
                            // main thread, and the cache file is written last, on this thread,
                            // because serializeToFile asserts it is not on the main thread.
                            dl.setDataVersion(newETag, System.currentTimeMillis());
                            numProcessed++;
                            job.result = data;
                            JsonHttpTask.this.publishProgress(job); 
                            dl.serializeToFile(data);
                        }
                        break;
                    case 302:
                    {
                        // redirect: queue a job for the new location and retry shortly.
                        addJob(new Job(dl, headers.get("Location")));
                        // start retry on imminent call of run()
                        JsonUpdater.handler.removeCallbacks(updateNowRunnable);
                        // Removing before posting means several redirects in one round lead to a
                        // single runUpdate, about 100 ms after the last one.
                        JsonUpdater.handler.postDelayed(updateNowRunnable, 100);
                        job = null;
                    }
                    break;
    
                    case 304:
                        Logger.d("zdata", id + " returned 304. No change");
                        // treat 304's as jobs having been fulfilled
                        dl.setDataVersion(dl.versionId, System.currentTimeMillis());
                        numProcessed++;
                        job = null;
                        break;
                    default:
                        // Other statuses are not counted, so a round in which every response fails
                        // ends with result 0 and a backed-off retry.
                        for (UpdateListener l : updateListeners)
                        {
                            l.onDownloadError(dl, String.format("%d", statusCode));
                        }
                        job = null;
                        break;
                }                
				// The job is returned only for 200 to 202; it is null for redirects, 304 and
				// errors.
				return job;
			}    
        }
    }
    
    /**
     * Runs the redirect jobs that processResponse has queued.
     */
    private Runnable updateNowRunnable = new Runnable() 
    {
        @Override
        public void run() {
            runUpdate();
        }        
    };	    
}
