/*
 * Keeps one shared, in-memory list of network request log entries and shows it as list rows. Each
 * request is tracked by its sequence number: addEntry records a tag and a time for it, and
 * addResponse attaches the response and forwards the finished entry to RequestResponseJsonLogger.
 * When a Handler has been supplied through onResume, new entries are posted to it and the list is
 * refreshed. After onPause, entries are added on the caller's thread without a refresh, and the
 * next onResume refresh shows them. mEntries holds display order, and mSequenceEntryMap finds the
 * same entry objects by sequence.
 */
package com.beldetro.android.caa.ui.settings.networklog;

import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.config.ServerTime;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;

public class NetworkLogAdapter extends BaseAdapter {

	/**
	 * "SSS" pads the millisecond count to three digits, so 7 ms shows as ".007" and 250 ms as ".250".
	 */
	private final static SimpleDateFormat dateFormatter = new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault());
	
	/**
	 * Insertion order of entries, used for row positions; holds the same objects as
	 * mSequenceEntryMap.
	 */
	private final List<NetworkLogEntry> mEntries = new LinkedList<NetworkLogEntry>();
	/**
	 * Lookup from request sequence to its entry, so later tags and the response land on the entry
	 * the first tag created.
	 */
	private final SparseArray<NetworkLogEntry> mSequenceEntryMap = new SparseArray<NetworkLogEntry>();
	
	private static NetworkLogAdapter sInstance;
	
	/**
	 * Creates the single instance on first use; synchronized so two threads calling at once cannot
	 * create two adapters.
	 */
	public static synchronized NetworkLogAdapter getInstance() {
		if (sInstance == null) {
			sInstance = new NetworkLogAdapter();
		}
		return sInstance;
	}
	
	/**
	 * Set by onResume and cleared by onPause; whether it is null decides if addEntry posts or
	 * applies directly.
	 */
	private Handler mHandler;
	
	private NetworkLogAdapter() { }
	
	public void addEntry(final String tag, final long timestamp, final int sequence, final String url) {
		if (mHandler != null) {
			mHandler.post(new Runnable() { public void run() {
				NetworkLogAdapter.this.add(tag, timestamp, sequence, url);
				NetworkLogAdapter.this.notifyDataSetChanged();
			} });
		} else {
			// No notifyDataSetChanged here; the list only learns of these entries when onResume
			// notifies.
			NetworkLogAdapter.this.add(tag, timestamp, sequence, url);
		}
	}
	
	/**
	 * A sequence with no entry yet is ignored, so the response is neither stored nor logged.
	 */
	public synchronized void addResponse(int sequence, NetworkResponse response) {
		final NetworkLogEntry entry = mSequenceEntryMap.get(sequence);
		if (entry != null) {
			entry.setResponse(response);
			RequestResponseJsonLogger.logEntry(entry);
		}
	}
	
	/**
	 * The first tag for a sequence creates the entry, with its start time set to that tag's time;
	 * later tags only replace the tag and update time. Example: a tag at 1000 ms creates the
	 * entry, and a tag at 1250 ms later shows "+250ms".
	 */
	private void add(String tag, long timestamp, int sequence, String url) {
		NetworkLogEntry entry = mSequenceEntryMap.get(sequence);
		if (entry != null) {
			entry.setTag(tag, timestamp);
		} else {
			entry = new NetworkLogEntry(timestamp, sequence, url);
			entry.setTag(tag, timestamp);
			mEntries.add(entry);
			mSequenceEntryMap.put(entry.sequence, entry);
		}
	}
	
	public void onResume(Handler handler) {
		mHandler = handler;
		notifyDataSetChanged();
	}
	
	public void onPause() {
		mHandler = null;
	}
	
	@Override
	public int getCount() {
		return mEntries.size();
	}

	@Override
	public NetworkLogEntry getItem(int position) {
		return mEntries.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions; entries are only ever appended, so a position keeps its entry.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		LogItemViewHolder holder;
		// Rows are recycled, and the view holder is stored in the view's tag so the three
		// TextViews are looked up only once per inflated row.
		if (convertView == null) {
			view = View.inflate(parent.getContext(), R.layout.settings_networklog_item, null);
			holder = new LogItemViewHolder(view);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (LogItemViewHolder) view.getTag();
		}
		
		NetworkLogEntry item = getItem(position);
		String start = dateFormatter.format(item.startTimestamp) + " : Request added to the queue";
		// Elapsed time since the request started, e.g. start 1000 and update 1250 give "+250ms : "
		// followed by the tag.
		String status = "+" + (item.updateTimestamp - item.startTimestamp) + "ms : " + item.tag;
		
		holder.setText(start, status, item.url);
		
		return view;
	}
	
	private static class LogItemViewHolder {
		
		private TextView start;
		private TextView status;
		private TextView url;
		
		LogItemViewHolder(View view) {
			start = (TextView) view.findViewById(R.id.settings_network_start);
			status = (TextView) view.findViewById(R.id.settings_network_status);
			url = (TextView) view.findViewById(R.id.settings_network_url);
		}
		
		void setText(String start, String status, String url) {
			this.start.setText(start);
			this.status.setText(status);
			this.url.setText(url);
		}
		
	}

	/**
	 * One request's log state: when it started, when it last changed, its latest status tag and,
	 * once set, its response.
	 */
	static class NetworkLogEntry {
		
		private long startTimestamp;
		private long updateTimestamp;
		private int sequence;
		private String tag;
		private NetworkResponse mResponse;
		private String url;
		
		NetworkLogEntry(long timestamp, int sequence, String url) {
			startTimestamp = timestamp;
			this.sequence = sequence;
			this.url = url;
		}
		
		void setTag(String tag, long timestamp) {
			// the "done" tag keeps the previous status text, only the time is updated
			if (!tag.equals("done")) {
				this.tag = tag;
			}
			updateTimestamp = timestamp;
		}
		
		/**
		 * The end time comes from ServerTime when the response is attached, not from a tag
		 * timestamp.
		 */
		void setResponse(NetworkResponse response) {
			mResponse = response;
			updateTimestamp = ServerTime.getInstance().getCurrentTimeMillis();
		}

		public String getUrl() {
			return url;
		}

		/**
		 * Needs setResponse to have run first; addResponse sets the response before logEntry reads
		 * this.
		 */
		public int getStatusCode() {
			return mResponse.statusCode;
		}

		public long getStartTime() {
			return startTimestamp;
		}

		public long getUpdateTime() {
			return updateTimestamp;
		}

		/**
		 * Decodes the body with the charset named in the response headers; an unsupported charset
		 * yields an empty string.
		 */
		public String getResponseAsString() {
			String responseAsString = "";
			try {
				responseAsString = new String(mResponse.data, HttpHeaderParser.parseCharset(mResponse.headers));
			} catch (UnsupportedEncodingException e) {
			}
			return responseAsString;
		}
	}
	
}
