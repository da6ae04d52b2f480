package data;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.utils.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import misc.Utils;

/**
 * Abstract base class for data that is fetched from a URL and kept in a serialized form in a
 * disk cache file.
 */
public abstract class Download extends DataSource 
{	
	/** state: data is unloaded or stale */
    final public static int STATE_UNLOADED = 0;
    /** state: represents something that has been persisted */
	final static public int STATE_LOADED_FROM_CACHE = 1; 
	/** state: represents something that has been recently fetched from the network */
	final static public int STATE_UPDATED = 2; 
	
	/** ETag of the current data version, null if none */
	protected String versionId;
	/** the time of the last successful update. */
	protected long versionTime;
	/** the state of this download (unloaded, in memory, fresh from network) */
	protected int  state = STATE_UNLOADED;
	/** currently-held data, null if none */
	protected Serializable currentData;
	/** file used to store persistent data */
	protected File cachedFile;	
	/** reads the cache file. Only one read of the cache can happen at a time. */
	protected CacheDeserializer deserializer;

	protected boolean useGzip;
	protected boolean serializeDirectToDisk;
	protected boolean dontUseETags;
	
	public Download(String id, String cachedFilePath) 
	{
	    super(id);
	    
	    // A path not starting with '/' is taken as relative to DiskCache.rootCache. The path must
	    // not be empty, or charAt(0) throws.
	    if(cachedFilePath.charAt(0) != '/')
	    {
	        cachedFilePath = new File(DiskCache.rootCache, cachedFilePath).getAbsolutePath();
	    }
	    		
	    // cachedFile is still null here, so setCacheFile has no previous file to delete.
	    setCacheFile(cachedFilePath);
	    
	    // non-session stuff like etag's are stored in prefs. 	   
	    this.versionId = DiskCache.getPref("e:" + id, null);
	    // A versionTime of 0 means no successful update is recorded, so JsonUpdater treats this
	    // download as due at once.
	    this.versionTime = DiskCache.getPref("t:" + id, 0L);	    
	    		
        Logger.d("zdata", "DataSource(" + id + ", " + cachedFilePath + ") etag=" + versionId);
	}

	public Serializable getCurrentData()
	{
		return currentData;
	}
	
    public void setCurrentData(Serializable newData) 
    {
		BeldetroApplication.assertIsMainThread();
		this.currentData = newData;
		dispatchDataListeners();
    }
        
    public boolean isDeserializationPending()
    {
    	// True while nothing is in memory but a cache file exists, meaning the next bind will
    	// start a cache read.
    	return state == STATE_UNLOADED && cachedFile.exists();
    }
    	
	public boolean isUpToDate() 
	{
		// Returning false makes JsonUpdater treat the download as due immediately, whatever its
		// versionTime.
		return true;
	}
	
    @Override
    public boolean hasDataInMemory()
    {    
        return state != STATE_UNLOADED;
    }   
    	
	/** generate a new data object to put the deserialized data in. */
	abstract public Serializable createDataInstance();
	
	public abstract String getUrl();
	
	/**  add a listener for updates to the data.
	 * When you bind and it isn't in memory but has a disk copy, the cache file is read asynchronously.
	 */
	@Override
    public boolean bind(DataSource.DataListener listener) 
	{
		boolean rv = super.bind(listener);

		if(state == Download.STATE_UNLOADED)
		{			
			// The null check keeps to one cache read at a time. run() clears deserializer on the
			// main thread once the read finishes.
			if(cachedFile.exists() && deserializer == null)
			{
				deserializer = new CacheDeserializer();
				deserializer.execute();
			} 
		}

		return rv;
    }

	@Override
    public boolean unbind(DataSource.DataListener listener) 
	{		
		boolean rv = super.unbind(listener);

		// When the last listener goes, the data is dropped from memory, and the next bind reads
		// the cache file again.
		if(listeners.size() == 0)
		{				
			reset();
		}
		
		return rv;
    }


	public void reset()
	{
	    BeldetroApplication.assertIsMainThread();
		currentData = null;
		// Going back to STATE_UNLOADED makes hasDataInMemory false and lets bind start a new cache
		// read.
		state = STATE_UNLOADED;		
	}
	
	/**
	 * Stores the ETag and the time of the last successful update, both in memory and in prefs.
	 */
	public void setDataVersion(String etag, long versionTime) 
	{
		this.versionId = etag;
		this.versionTime = versionTime;
		DiskCache.writePref("e:" + id, this.versionId);
		DiskCache.writePref("t:" + id, this.versionTime);
	}
	
	public String getETag()
	{
		return versionId;
	}
	
	/**
	 * Written as the 4 byte header of the cache file and checked when reading it back.
	 */
	protected int getSerializationVersion() { return 2;}	
	
	/** return false if there is no updater and no possible way we can load this from the network.*/
	protected boolean canBeUpdated()
	{
		return true;
	}
	
	// ------------------------------------------------------------------------------------------	//
	// Disk writer and reader
	// ------------------------------------------------------------------------------------------	//
	
    public synchronized void destroy()
    {
    	Logger.d("zdata", "DataSource " + id + " destroy()");

        // Clearing the ETag first means the next fetch is a plain GET rather than a conditional
        // one that could return 304 with no cache left.
        invalidate();
        if(cachedFile != null && cachedFile.exists())
        {
            boolean deletedOk = cachedFile.delete();
            if(!deletedOk)
            {
                Logger.e("zdata", "Failed to delete cachefile " + cachedFile);
            }
        }
    	
    	reset();
    }

	public void setCacheFile(String path) 
	{
	    // Switching paths deletes the old file, so a cache is never left behind under the previous
	    // name.
	    if(cachedFile != null && cachedFile.exists())
        {
	        cachedFile.delete();
        }
		cachedFile = new File(path);		
	}	
	

	/**
	 * Saves this to the disk cache.
	 */
	public void serializeToFile(Serializable data) 
	{
	    // Must run off the main thread, because the file write blocks.
	    BeldetroApplication.assertIsNotMainThread();
	    
		OutputStream os = null;
		ByteArrayOutputStream memoryBuffer = null; 
		GZIPOutputStream gzop = null;
		
		try 
		{
			// Direct mode streams into the file through a 32 KB buffer. Otherwise the whole
			// content is built in memory and written in one DiskCache.writeSync call.
			if(serializeDirectToDisk)
			{
				os = new BufferedOutputStream(new FileOutputStream(cachedFile), 32768);
			}
			else
			{
				os = memoryBuffer = new ByteArrayOutputStream(65536);
			}

			if(useGzip)
			{
				// Gzip wraps whichever target was chosen, so the bytes reach the buffer or the
				// file already compressed.
				os = gzop = new GZIPOutputStream(os, 32768);
			}
				
			Serializer s = new Serializer(os);
			s.writeInt(getSerializationVersion());
			data.serialize(s);
			
			if(gzop != null)
			{
				gzop.finish(); // flush out the body, in case we use memoryBuffer
			}
			os.flush();
			
			// if we're writing directly to disk, done. 
			if(!serializeDirectToDisk)
			{			
				DiskCache.writeSync(cachedFile.getAbsolutePath(), memoryBuffer.toByteArray());
			}
		} 
		catch (Exception ex) 
		{
		    Logger.e("zdata", "Error serializing! " + cachedFile.getName() + " " + ex);
		    
		    ex.printStackTrace();
		    // The stream is closed before the partial file is deleted. Setting os to null stops
		    // finally from closing it a second time.
		    Utils.safeCloseOutputStream(os);
		    os = null;					
			cachedFile.delete();
		}
		finally
		{
            Utils.safeCloseOutputStream(os);
		}
	}

	/** we've deserialized cached output. call when your class is in a position to show the data. */
	protected void onDeserializedFromCache(Serializable data) 
	{
	}

	/** Clears the ETag and the version time, so the next request will perform a normal GET. */
	public void invalidate() 
	{
		Logger.d("zdata", id + " invalidate()");
		setDataVersion(null, 0L);
	}

	public void onDeserializationFailure(String file, Exception ex)
	{
	    Logger.e("zdata", id + " error deserializing " + file + ((ex == null) ? "" : ex.toString()));
	}
	
    /**
     * Reads the cache file on DiskCache's worker and parses it there. It then posts itself to the
     * main thread, where run() applies the result.
     */
    private class CacheDeserializer implements DiskCache.AsyncListener, DiskCache.AsyncListenerBuffered, Runnable
    {
        Serializable cachedData;

        public void execute()
        {
            Logger.d("zdata", id + " starting cache readAsync");
            // Direct-to-disk downloads are read as a stream through onOpenedFile. The others
            // arrive as one byte array through onGotBytes.
            if(serializeDirectToDisk)
            {
                DiskCache.readAsyncBuffered(cachedFile.getAbsolutePath(), this);
            }
            else
            {
                DiskCache.readAsync(cachedFile.getAbsolutePath(), this);
            }            
        }
        
        @Override
        public void onGotBytes(byte[] bytes)
        {
            Logger.d("zdata", id + " cache onGotBytes()");
            if(bytes != null)
            {
                InputStream is = new ByteArrayInputStream(bytes);
                doDeserialization(is);
            }
        }

        @Override
        public void onOpenedFile(BufferedInputStream is)
        {
            doDeserialization(is);
        }
        
        void doDeserialization(InputStream is)
        {
            // Network data has already been delivered, so the older cache contents are dropped.
            if(state == Download.STATE_UPDATED)
            {
                // there is an update already in progress or completed.
                Logger.d("zdata", id + " cache onGotBytes() STALE! Ignoring the cache contents.");                
            }
            else
            {
                try
                {
                    if(useGzip)
                    {
                        // useGzip is read at load time, so it must match the setting the file was
                        // written with.
                        is = new GZIPInputStream(is);
                    }
                    
                    cachedData = createDataInstance();
                    
                    Deserializer deserializer = new Deserializer(is);
                    int thisVersion = deserializer.readInt();
                    if(thisVersion != getSerializationVersion())
                    {
                        throw new IOException("Version mismatch. Current=" + getSerializationVersion() + " serialized=" + thisVersion);
                    }
                    cachedData.deserialize(deserializer);                    
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    
                    // drop the partially read data
                    cachedData = null;
                    // delete the bad local cached download and its version info
                    cachedFile.delete();
                    // Without a cache file, a kept ETag could get a 304 from the server and leave
                    // nothing to show.
                    invalidate();
                    onDeserializationFailure(cachedFile.toString(), e);
                }
                finally
                {
                    Utils.safeCloseInputStream(is);
                }
            }
            // Posted on failure and for stale contents as well, so that run() still clears deserializer.
            BeldetroApplication.handler.post(this);
        }

        @Override
        public void run()
        {
            if (cachedData != null && state == STATE_UNLOADED && listeners.size() > 0)
            {
                Logger.d("zdata", id + " deserialized cache file");                
                // The state is set before setCurrentData, so listeners already see hasDataInMemory
                // as true.
                state = STATE_LOADED_FROM_CACHE; 
                onDeserializedFromCache(cachedData);
                setCurrentData(cachedData);            
            }       
            deserializer = null;
        }
    }
}
