/*
 * List adapter that shows a snapshot of the Logger's items, one coloured TextView per row. The
 * snapshot is fetched unfiltered at construction. It is replaced only by refresh, which setFilter
 * calls after storing the new severity and text filter. New log entries appear only after a
 * refresh.
 */
package com.beldetro.android.caa.ui.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.utils.LogItem;
import com.beldetro.android.caa.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class LogItemAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Shared by all instances and used only in getView. "SSS" pads milliseconds to three digits:
     * 5 ms gives "14:03:07.005", 250 ms gives "14:03:07.250".
     */
    private static final SimpleDateFormat dateFormatter = new SimpleDateFormat(
            "HH:mm:ss.SSS", Locale.getDefault());

    private LogItem.LogLevel severity = LogItem.LogLevel.ALL;
    private String filter = null;

    public LogItemAdapter(Context c) {
        super();
        context = c;
        // Starts unfiltered, matching the field defaults.
        items = Logger.getLogItems(LogItem.LogLevel.ALL, null);
    }

    private ArrayList<LogItem> items;

    public void setFilter(LogItem.LogLevel severity, String filter) {
        this.severity = severity;
        this.filter = filter;
        refresh();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int index) {
        return items.get(index);
    }

    @Override
    public long getItemId(int index) {
        // The position doubles as the id, so an item's id changes whenever a refresh filters or
        // reorders the list.
        return index;
    }

    @Override
    public View getView(int index, View view, ViewGroup container) {
        TextView tv;

        // Recycled rows are reused as they are, so padding is set only when a row is first built.
        if (view == null) {
            tv = new TextView(context);
            int padding = context.getResources().getDimensionPixelSize(
                    R.dimen.padding);
            tv.setPadding(padding,padding,padding,padding);
        } else {
            tv = (TextView) view;
        }

        LogItem item = items.get(index);
        // A row reads like "14:03:07.005 : Net : request sent", and its background comes from the
        // severity's colour resource.
        tv.setText(dateFormatter.format(item.date) + " : " + item.tag + " : "
                + item.entry);
        tv.setBackgroundColor(context.getResources().getColor(item.severity.color));
        return tv;
    }

    public void refresh() {
        // Reuses the last stored severity and filter, so a plain refresh keeps the current
        // filtering.
        items = Logger.getLogItems(severity,filter);
        notifyDataSetChanged();
    }
}
