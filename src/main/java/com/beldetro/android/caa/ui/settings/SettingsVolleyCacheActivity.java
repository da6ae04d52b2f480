/*
 * Shows each entry in the Volley disk cache as a grey card of labelled text rows, built in code
 * rather than from a layout. loadCacheEntries reads the entries from mVolleyRequestQueue, which
 * this class does not declare, and hands them to addEntries. addEntries clears the container and
 * adds one card per entry, made by createWrapper. The response-headers checkbox sets
 * mShowResponseHeaders and reloads, so that flag is the only state shared between the listener and
 * the builder.
 */
package com.beldetro.android.caa.ui.settings;

import android.os.Bundle;
import android.text.Html;
import android.text.format.Formatter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;

import java.util.Map;

import com.android.volley.toolbox.DiskBasedCache;

import misc.DateUtilsISO8601;

/**
 * An activity to display the volley cache entries
 * 
 */
public class SettingsVolleyCacheActivity extends ZeeActivityBase {

    /**
     * When true, each card also lists every response header. It starts false and changes only
     * through the checkbox listener.
     */
    private boolean mShowResponseHeaders ;
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_volley_cache_activity);
        
        ((CheckBox) findViewById(R.id.response_headers)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // The flag has to be stored before the reload, because addEntries reads it while
                // it builds each card.
                mShowResponseHeaders = isChecked;
                loadCacheEntries();
            }
        });
        
        // This runs after setContentView, because findViewById only finds the container once the
        // layout is inflated.
        loadCacheEntries();
    }

    private void loadCacheEntries() {
        LinearLayout container = (LinearLayout) findViewById(R.id.container);
        // The map's keys are not used; each card takes its key from the CacheHeader itself.
        Map<String, DiskBasedCache.CacheHeader> entries = mVolleyRequestQueue.getCacheEntries();
        addEntries(container, entries);
    }

    private void addEntries(final LinearLayout container, final Map<String, DiskBasedCache.CacheHeader> entries) {
        // Without this clear, each checkbox toggle would add a second copy of every card under the
        // old ones.
        container.removeAllViews();
        
        for (DiskBasedCache.CacheHeader cacheHeader : entries.values()) {
            LinearLayout wrapper = createWrapper();
            container.addView(wrapper);
            
            TextView key = new TextView(this);
            key.setText(Html.fromHtml("<b>Key:</b> " + cacheHeader.key));
            wrapper.addView(key);
            
            Map<String, String> responseHeaders = cacheHeader.responseHeaders;

            TextView cacheControl = new TextView(this);
            // If the response headers have no "Cache-Control" entry, get returns null and the row
            // reads "Cache-Control: null".
            cacheControl.setText(Html.fromHtml("<b>Cache-Control:</b> " + responseHeaders.get("Cache-Control")));
            wrapper.addView(cacheControl);
            
            TextView serverDate = new TextView(this);
            serverDate.setText(Html.fromHtml("<b>Server Date:</b> " + DateUtilsISO8601.formatTime(cacheHeader.serverDate)));
            wrapper.addView(serverDate);
            
            TextView eTag = new TextView(this);
            eTag.setText(Html.fromHtml("<b>E-Tag:</b> " + cacheHeader.etag));
            wrapper.addView(eTag);
            
            TextView size = new TextView(this);
            // formatFileSize turns the raw byte count into a localized string with a unit, so
            // large entries stay readable.
            size.setText(Html.fromHtml("<b>Size:</b> " + Formatter.formatFileSize(this, cacheHeader.size)));
            wrapper.addView(size);
            
            TextView ttl = new TextView(this);
            ttl.setText(Html.fromHtml("<b>TTL:</b> " + DateUtilsISO8601.formatTime(cacheHeader.ttl)));
            wrapper.addView(ttl);
            
            TextView softTtl = new TextView(this);
            softTtl.setText(Html.fromHtml("<b>Soft TTL:</b> " + DateUtilsISO8601.formatTime(cacheHeader.softTtl)));
            wrapper.addView(softTtl);
            
            // Each header becomes its own line, for example "Date: …" then "ETag: …", joined with
            // <br> under one underlined title.
            if (mShowResponseHeaders) {
                StringBuilder sb = new StringBuilder();
                sb.append("<b><u>Response headers:</u></b>");
                for (Map.Entry<String, String> entry: responseHeaders.entrySet()) {
                    sb.append("<br><b>").append(entry.getKey()).append(":</b> ");
                    sb.append(entry.getValue());
                }
                
                TextView allResponseHeaders = new TextView(this);
                allResponseHeaders.setText(Html.fromHtml(sb.toString()));
                wrapper.addView(allResponseHeaders);
            }
        }
    }

    private LinearLayout createWrapper() {
        LinearLayout wrapper = new LinearLayout(this);
        wrapper.setOrientation(LinearLayout.VERTICAL);
        // These padding values are raw pixels, not density-independent units.
        wrapper.setPadding(10, 5, 10, 5);
        wrapper.setBackgroundResource(R.color.zbxSuperLightGrayColor);
        LinearLayout.LayoutParams lp;
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The 20-pixel bottom margin keeps the stacked cards apart in the vertical container.
        lp.bottomMargin = 20;
        wrapper.setLayoutParams(lp);
        return wrapper;
    }

}
