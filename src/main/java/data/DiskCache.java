/*
 * Runs file reads, writes and deletes on one background thread. Jobs wait in a priority queue
 * ordered by the calling thread's priority, then by enqueue order. A map keyed by kind and path
 * tracks queued jobs: a read is answered from a pending write's bytes, repeated reads share one
 * job, and repeated writes collapse into one. The sync variants block on a semaphore that the
 * job's callback releases. String and long preferences live in memory, are loaded by init and are
 * saved through a single coalesced prefs job. init has to run first, since it starts the disk
 * thread and creates the preference maps.
 */
package data;

import android.content.Context;

import com.beldetro.android.caa.utils.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

import misc.LazyScheduler;
import misc.Utils;

public class DiskCache {
	
	static public File rootInternal;
	static public File rootCache;
	
	public static interface AsyncListener {
		public void onGotBytes(byte[] bytes);
	}
	
	public static interface AsyncListenerBuffered {
		public void onOpenedFile(BufferedInputStream is);
	}
	
	public static interface AsyncWriteListener {
		public void onComplete();
	}
	
	/**
	 * Lower priority values sort first, and Android uses lower numbers for more urgent threads. So
	 * a job with priority 0 and seqNum 5 runs before one with priority 10 and seqNum 2. Equal
	 * priorities fall back to seqNum, giving first-in first-out order.
	 */
	abstract private static class Job implements Comparable<Job> {
		String path;
		int priority;
		int seqNum;
		static final AtomicInteger seq = new AtomicInteger();
		
		@Override
		public int compareTo(Job other) {
			if (priority < other.priority)
				return -1;
			if (priority > other.priority)
				return 1;
			if (seqNum < other.seqNum)
				return -1;
			return 1;
		}
		
		protected Job(String path) {
			// Only absolute paths are accepted; an empty string fails earlier, in charAt(0).
			if (path.charAt(0) != '/')
				throw new RuntimeException("Relative paths not supported");
			this.path = path;
		}
		
		abstract void execute();
		
		abstract String key();
		
		/**
		 * Called from enqueue on the requesting thread, so the job inherits that thread's urgency.
		 */
		int getPriority() {
			return android.os.Process.getThreadPriority(android.os.Process.myTid());
		}
		
		/**
		 * Callers hold the map lock. put replaces any queued job with the same key, so jobCancel
		 * can only reach the newest one.
		 */
		void enqueue() {
			this.priority = getPriority();
			this.seqNum = seq.getAndIncrement();
			map.put(key(), this);
			queue.offer(this);
		}
		
	}
	
	private static PriorityBlockingQueue<Job> queue = new PriorityBlockingQueue<Job>();
	private static Map<String, Job> map = new HashMap<String, DiskCache.Job>();
	
	/**
	 * Starts with zero permits, so acquire blocks until onGotBytes releases one on the disk
	 * thread. The release/acquire pair also makes the bytes field visible to the waiting thread.
	 */
	private static class SyncReader extends Semaphore implements AsyncListener {

		public SyncReader() {
			super(0);
		}
		
		byte[] bytes;
		
		public void onGotBytes(byte[] bytes) {
			this.bytes = bytes;
			release();
		}
		
	}
	
	private static class SyncWriter extends Semaphore implements AsyncWriteListener {

		public SyncWriter() {
			super(0);
		}
		
		public void onComplete() {
			release();
		}
		
	}
	
	static public byte[] readSync(String path) {
		SyncReader ar = new SyncReader();
		readAsync(path, ar);
		try {
			ar.acquire();
		} catch (InterruptedException e) {
			// On interrupt, the queued read is withdrawn and bytes stays null unless the callback
			// already ran.
			jobCancel("r:" + path);
		}
		return ar.bytes;
	}
	
	static public void readAsync(String path, AsyncListener listener) {
		// A pending write holds the newest content, so its bytes are delivered at once on the
		// caller's thread without touching disk.
		synchronized(map) {
			JobWrite wj = (JobWrite)map.get("w:" + path);
			if (wj != null) {
				listener.onGotBytes(wj.bytes);
				return;
			}
			JobRead rj = (JobRead)map.get("r:" + path);
			if (rj != null) {
				rj.addListener(listener);
				return;
			}
			rj = new JobRead(path, listener);
			rj.enqueue();
		}
	}
	
	static public void readAsyncBuffered(String path, AsyncListenerBuffered listener) {
		synchronized(map) {
			// no coalescing
			JobReadBuffered rj = new JobReadBuffered(path, listener);
			rj.enqueue();
		}
	}
	
	static public void writeSync(String path, byte[] bytes) {
		SyncWriter aw = new SyncWriter();
		writeAsync(path, bytes, aw);
		try {
			aw.acquire();
		} catch (InterruptedException e) {
			jobCancel("w:" + path);
		}
	}
	
	static public void writeAsync(String path, byte[] fileBytes, AsyncWriteListener listener) {
		synchronized(map) {
			JobWrite wj = (JobWrite)map.get("w:" + path);
			// The newer bytes replace the queued ones, so only the latest content reaches disk.
			// This listener is chained onto the queued job's listener.
			if (wj != null) {
				wj.bytes = fileBytes;
				if (listener != null) {
					final AsyncWriteListener prev = wj.listener;
					final AsyncWriteListener next = listener;
					// With no earlier listener the new one is stored directly; otherwise the
					// wrapper calls listeners in registration order.
					wj.listener = prev == null ? next : new AsyncWriteListener() {
						public void onComplete() {
							prev.onComplete();
							next.onComplete();
						}
					};
				}
				return;
			}
			wj = new JobWrite(path, fileBytes, listener);
			wj.enqueue();
		}
	}
	
	static public void deleteAsync(String path) {
		// The job is built outside the lock because its constructor touches no shared state.
		JobDelete deleteJob = new JobDelete(path);
		synchronized(map) {
			deleteJob.enqueue();
		}
	}

	// in-memory prefs... they are loaded at startup and saved when modified
	public static HashMap<String, String> prefsStrings;
	public static HashMap<String, Long> prefsLong;
		
	static public String getPref(String key, String def) {
		synchronized(prefsStrings) {
			String val = prefsStrings.get(key);
			return val != null ? val : def;
		}
	}
	
	static public void writePref(String key, String val) {
		synchronized(prefsStrings) {
			// A null value removes the key instead of storing null.
			if (val == null)
				prefsStrings.remove(key);
			else
				prefsStrings.put(key, val);
		}
		LazyScheduler.exec(commitPrefsRunnable);
	}
	/**
	 * Enqueues a prefs job only when none is queued. Because that job snapshots both maps when it
	 * executes, one queued job saves every change made before it runs.
	 */
	private static Runnable commitPrefsRunnable = new Runnable() {
		@Override
		public void run() {
			synchronized(map) {
				JobWritePrefs wj = (JobWritePrefs)map.get("wp:");
				if (wj == null) {
					wj = new JobWritePrefs();
					wj.enqueue();
				}
			}
		}
	};

	static public long getPref(String key, long def) {
		synchronized(prefsLong) {
			Long val = prefsLong.get(key);
			return val != null ? val : def;	
		}
	}
	
	static public void writePref(String key, long val) {
		synchronized(prefsLong) {
			prefsLong.put(key, val);
		}
		LazyScheduler.exec(commitPrefsRunnable);
	}

	static public void readCancel(String path) {
		jobCancel("r:" + path);
	}
	
	/**
	 * The disk thread removes a job from the map before executing it, so cancelling a running or
	 * finished job does nothing.
	 */
	static public void jobCancel(String key) {
		synchronized(map) {
			Job job = map.remove(key);
			if (job != null) {
				boolean found = queue.remove(job);
				assert found;
			}
		}
	}

	private static class JobWritePrefs extends Job {
		
		protected JobWritePrefs() {
			super(prefsFile.getAbsolutePath());
		}
	
		@Override
		void execute() {
			Logger.d("zcache", "writePrefs");
			File file = new File(path);
			OutputStream os = null;
			try {
				// Writes four arrays: string keys, string values, long keys, long values. init
				// reads them back in the same order.
				os = new BufferedOutputStream(new FileOutputStream(file), 32768);
				Serializer ser = new Serializer(os);
				// Keys and values come from the same map under one lock, so they line up by index.
				// The lock order is prefsStrings, then prefsLong.
				synchronized(prefsStrings) {
					List<String> keys = new ArrayList<String>();
					keys.addAll(prefsStrings.keySet());
					ser.writeStringArray(keys);;
					keys.clear();
					keys.addAll(prefsStrings.values());
					ser.writeStringArray(keys);;
					
					keys.clear();
					List<Long> vals = new ArrayList<Long>();
					synchronized(prefsLong) {
						keys.addAll(prefsLong.keySet());
						vals.addAll(prefsLong.values());
					}
					ser.writeStringArray(keys);;
					ser.writeLongArray(vals);
				}
			} catch (FileNotFoundException e) {
				Logger.e("zdata", e.toString());
			} catch (IOException e) {
			} finally {
				Utils.safeCloseOutputStream(os);
			}
		}

		@Override
		String key() {
			return "wp:";
		}

		@Override
		int getPriority() {
			// Always background priority, so a prefs save queues behind jobs from more urgent
			// threads.
			return android.os.Process.THREAD_PRIORITY_BACKGROUND;
		}
		
	};
	
	private static class JobRead extends Job {
		
		/**
		 * Holds a single AsyncListener, or an ArrayList of them once a second listener joins.
		 */
		Object listener;
		
		JobRead(String path, AsyncListener listener) {
			super(path);
			addListener(listener);
		}
		
		/**
		 * The first listener is stored bare, the second turns the field into a list, and later
		 * ones are appended.
		 */
		void addListener(AsyncListener listener) {
			if (this.listener == null)
				this.listener = listener;
			else if (this.listener instanceof AsyncListener) {
				ArrayList<AsyncListener> listeners = new ArrayList<AsyncListener>();
				listeners.add((AsyncListener)this.listener);
				listeners.add(listener);
				this.listener = listeners;
			} else {
				@SuppressWarnings("unchecked")
				ArrayList<AsyncListener> listeners = (ArrayList<DiskCache.AsyncListener>) this.listener;
				listeners.add(listener);
			}
		}
		
		/**
		 * Returns null when the file is missing or an IOException occurs; otherwise the whole
		 * file, sized by file.length().
		 */
		byte[] doRead() {
			InputStream is = null;
			try {
				File file = new File(path);
				if (file.exists()) {
					is = new BufferedInputStream(new FileInputStream(file), 32768);
					return readStreamIntoRAM(is, (int) file.length());
				}
			} catch (IOException e) {
				Logger.e("zdata", e.toString());
			} finally {
				Utils.safeCloseInputStream(is);
			}
			return null;
		}
		
		void execute() {
			byte[] bytes = doRead();
			// Callbacks run on the disk thread.
			if (listener instanceof AsyncListener) {
				((AsyncListener)listener).onGotBytes(bytes);
			} else {
				@SuppressWarnings("unchecked")
				ArrayList<AsyncListener> listeners = (ArrayList<AsyncListener>)listener;
				for (AsyncListener li : listeners)
					li.onGotBytes(bytes);
			}
		}

		@Override
		String key() {
			return "r:" + path;
		}
	}
	
	/**
	 * The stream is only usable inside onOpenedFile, because the finally block closes it
	 * afterwards. A missing file means the listener is never called.
	 */
	private static class JobReadBuffered extends Job {
		
		AsyncListenerBuffered listener;
		
		JobReadBuffered(String path, AsyncListenerBuffered listener) {
			super(path);
			this.listener = listener;
		}
		
		void execute() {
			InputStream is = null;
			try {
				File file = new File(path);
				if (file.exists()) {
					is = new BufferedInputStream(new FileInputStream(file), 32768);
					listener.onOpenedFile((BufferedInputStream) is);
				}
			} catch (IOException e) {
				Logger.e("zdata", e.toString());
			} finally {
				Utils.safeCloseInputStream(is);
			}
		}

		@Override
		String key() {
			return "rb:" + path;
		}
	}
	
	private static class JobWrite extends Job {
		
		byte[] bytes;
		AsyncWriteListener listener;
		
		JobWrite(String path, byte[] bytes, AsyncWriteListener listener) {
			super(path);
			this.bytes = bytes;
			this.listener = listener;
		}
		
		void execute() {
			File file = new File(path);
			// Creates any missing parent directories so new cache subfolders can be written.
			file.getParentFile().mkdirs();
			OutputStream os = null;
			try {
				os = new BufferedOutputStream(new FileOutputStream(file), 32768);
				os.write(bytes);
			} catch (FileNotFoundException e) {
				Logger.e("zdata", e.toString());
			} catch (IOException e) {
			} finally {
				Utils.safeCloseOutputStream(os);
			}
			// The listener runs whether or not the write succeeded, which unblocks writeSync in
			// both cases.
			if (listener != null)
				listener.onComplete();
		}

		@Override
		String key() {
			return "w:" + path;
		}
	}
	
	private static class JobDelete extends Job {
		
		protected JobDelete(String path) {
			super(path);
		}
		
		void execute() {
			File file = new File(path);
			// The result of delete is ignored, so a missing file passes silently.
			file.delete();
		}

		@Override
		String key() {
			return "d:" + path;
		}
	}
	
	static private Thread diskThread;
	static File prefsFile;
	
	static public void init(Context context) {
		rootInternal = context.getApplicationContext().getFilesDir();
		rootCache = context.getApplicationContext().getCacheDir();
		prefsFile = new File(rootInternal, "prefs.dat");
		
		// The thread is created only once; a repeated init still resets the roots and reloads the
		// preferences.
		if (diskThread == null) {
			diskThread = new Thread() {
				public void run() {
					android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
					while (true) {
						Job job = null;
						try {
							// take blocks while the queue is empty. The map entry is removed
							// before execute, so a request arriving during execution creates a
							// fresh job and does not alter one that is running.
							job = queue.take();
							synchronized(map) {
								map.remove(job.key());
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
							break;
						}
						job.execute();
					}
				}
			};
			diskThread.start();
		}
		
		prefsStrings = new HashMap<String, String>();
		prefsLong = new HashMap<String, Long>();
		// This read goes through the disk thread, and init blocks until it completes.
		byte[] bytes = readSync(prefsFile.getAbsolutePath());
		if (bytes != null) {
			try {
				// Reads in the order JobWritePrefs writes. If an IOException stops it partway,
				// entries already put stay in the maps.
				Deserializer d = new Deserializer(new ByteArrayInputStream(bytes));
				List<String> skeys = d.readStringArray();
				List<String> svals = d.readStringArray();
				for (int i = 0; i < skeys.size(); i++)
					prefsStrings.put(skeys.get(i), svals.get(i));
				
				List<String> lkeys = d.readStringArray();
				List<Long> lvals = d.readLongArray();
				for (int i = 0; i < lkeys.size(); i++)
					prefsLong.put(lkeys.get(i), lvals.get(i));
				
			} catch (IOException e) {
			}
		}
	}

	/**
	 * A size of 0 means unknown: the stream is copied in 16 KB chunks until EOF, so an empty file
	 * yields an empty array.
	 */
	public static byte[] readStreamIntoRAM(InputStream is, int sz) throws IOException {
		if (sz == 0) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream(16384);
			byte[] b = new byte[16384];
			while (true) {
				int cb = is.read(b);
				if (cb == -1)
					break;
				bos.write(b, 0, cb);
			}
			return bos.toByteArray();
		}
		byte[] bytes = new byte[sz];
		
		int cb = sz;
		int offset = 0;
		// read may return fewer bytes than requested. For sz 40000 with a 32768-byte buffer, one
		// call can return 32768 and the next 7232. An early EOF throws instead of returning a
		// short array.
		while (cb > 0) {
			int l = is.read(bytes, offset, cb);
			if (l == -1)
				throw new IOException("Unexpected EOF");
			cb -= l;
			offset += l;
		}
		return bytes;
	}
}
