/*
 * Shows a read-only listing of the sticker image disk cache. A bold summary at the top compares
 * the number of cache entries and the total of their recorded sizes with the file count and byte
 * total of the "cacheStickers" folder under the app cache directory. Below it, one grey box per
 * entry shows its key, Cache-Control, server date, ETag, size, TTL and soft TTL. onCreate hides
 * the response-headers view and calls loadCacheEntries, which sets the folder and gets the entries
 * before addEntries draws them.
 */
package com.beldetro.android.caa.ui.settings;

import android.os.Bundle;
import android.text.Html;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.stickers.volley.StickersVolleyDiskImageCache;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;

import java.io.File;
import java.util.Map;

import com.android.volley.toolbox.DiskBasedCache;

import misc.DateUtilsISO8601;

public class SettingsStickersCacheActivity extends ZeeActivityBase {
	
	private static final String LOG_TAG = SettingsStickersCacheActivity.class.getSimpleName();
	/**
	 * When true, each entry box also lists every response header.
	 */
	private boolean mShowResponseHeaders;
	/**
	 * Set in loadCacheEntries before addEntries reads it; addEntries depends on that order.
	 */
	private File cacheFolder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_volley_cache_activity);
		findViewById(R.id.response_headers).setVisibility(View.GONE);
		loadCacheEntries();
	}
	
	private void loadCacheEntries() {
		LinearLayout container = (LinearLayout) findViewById(R.id.container);
		cacheFolder = new File(this.getCacheDir(), "cacheStickers");
		
		
		StickersVolleyDiskImageCache cache = BeldetroApplication.get(StickersVolleyDiskImageCache.class);
		Map<String, DiskBasedCache.CacheHeader> entries = cache.getEntries();
		
		addEntries(container, entries);
	}
	
	private void addEntries(LinearLayout container, Map<String, DiskBasedCache.CacheHeader> entries) {
		// A null or empty entry map only logs an error and leaves the layout unchanged.
		if (entries != null && entries.size() != 0) {
			
			int i = 0;
			// LOAD FOLDER AND SIZE TO COMPARE WITH HASHMAP
			File[] folderFiles = cacheFolder.listFiles();
			// listFiles returns null when the path is not a directory or cannot be read; an empty
			// array keeps the count and the size total working.
			if (folderFiles == null) {
				folderFiles = new File[0];
			}
			if (folderFiles.length > 0) {
				for (File file : folderFiles) {
					Log.i(LOG_TAG, i + " file : " + file.getName());
					i++;
				}
			}
			
			// Totals the sizes recorded in the cache headers, not the files on disk. For example,
			// entries of 1000, 2000 and 500 bytes give 3500, which Formatter shows in
			// human-readable units.
			int totalLoadedSize = 0;
			for(DiskBasedCache.CacheHeader entry : entries.values()) {
				totalLoadedSize += entry.size;
			}
			String totalLoadedSizeString = Formatter.formatFileSize(this, totalLoadedSize);
			long folderSize = calculateFolderSize(folderFiles);
			String folderSizeString = Formatter.formatFileSize(this, folderSize);
			
			// Clears the container before rebuilding, so repeated loads do not stack boxes.
			container.removeAllViews();
			LinearLayout wrapper;
			TextView t;
			// Restarts the counter so box numbers and log lines both count entries from 0.
			i=0;
			wrapper = createWrapper();
			container.addView(wrapper);
			// SUMMARY
			t = new TextView(this);
			t.setTextIsSelectable(true);
			t.setText(Html.fromHtml("<b>" +
					entries.size() + " ITEMS IN CACHE. SIZE LOADED: " + totalLoadedSizeString + ". <br/>" +
					folderFiles.length + " FILES IN FOLDER. SIZE: " + folderSizeString +
					"</b>"));
			wrapper.addView(t);
			
			for(DiskBasedCache.CacheHeader entry : entries.values()) {
				Log.i(LOG_TAG, i + " - " + entry.key);
				wrapper = createWrapper();
				container.addView(wrapper);
				
				// KEY
				t = new TextView(this);
				t.setTextIsSelectable(true);
				// The key is passed through Html.fromHtml along with the bold label.
				t.setText(Html.fromHtml("<b>" + i + " / Key:</b> " + entry.key));
				wrapper.addView(t);
				
				Map<String, String> responseHeaders = entry.responseHeaders;
				
				t = new TextView(this);
				// A missing Cache-Control header makes get return null, which is shown as the text
				// "null".
				t.setText(Html.fromHtml("<b>Cache-Control:</b> " + responseHeaders.get("Cache-Control")));
				wrapper.addView(t);
				
				t = new TextView(this);
				t.setText(Html.fromHtml("<b>Server Date:</b> " + DateUtilsISO8601.formatTime(entry.serverDate)));
				wrapper.addView(t);
				
				t = new TextView(this);
				t.setText(Html.fromHtml("<b>E-Tag:</b> " + entry.etag));
				wrapper.addView(t);
				
				t = new TextView(this);
				t.setText(Html.fromHtml("<b>Size:</b> " + Formatter.formatFileSize(this, entry.size)));
				wrapper.addView(t);
				
				t = new TextView(this);
				t.setText(Html.fromHtml("<b>TTL:</b> " + DateUtilsISO8601.formatTime(entry.ttl)));
				wrapper.addView(t);
				
				t = new TextView(this);
				t.setText(Html.fromHtml("<b>Soft TTL:</b> " + DateUtilsISO8601.formatTime(entry.softTtl)));
				wrapper.addView(t);
				
				if (mShowResponseHeaders) {
					StringBuilder b = new StringBuilder("<b><u>Response headers:</u></b>");
					for(Map.Entry<String, String> header : responseHeaders.entrySet()) {
						b.append("<br><b>").append(header.getKey()).append(":</b> ");
						b.append(header.getValue());
					}
					
					t = new TextView(this);
					t.setText(Html.fromHtml(b.toString()));
					wrapper.addView(t);
				}
				
				i++;
			}
		} else {
			Log.e(LOG_TAG, "No entries or entries is null: " + entries);
		}
	}
	
	/**
	 * Builds a vertical box spanning the full width with a grey background; padding and the 20
	 * bottom margin are raw pixels.
	 */
	private LinearLayout createWrapper() {
		LinearLayout wrapper = new LinearLayout(this);
		wrapper.setOrientation(LinearLayout.VERTICAL);
		wrapper.setPadding(10,5,10,5);
		wrapper.setBackgroundResource(R.color.zbxSuperLightGrayColor);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.bottomMargin = 20;
		wrapper.setLayoutParams(lp);
		return wrapper;
	}
	
	
	/**
	 * Adds File.length of each entry without descending into subfolders. For example, files of 100
	 * and 250 bytes give 350; an empty array gives 0.
	 */
	public static long calculateFolderSize(File[] folder) {
	    long size = 0;
	        for (File file : folder) {
	            size += file.length();
	        }
	    return size;
	}
	
}
