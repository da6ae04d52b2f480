/*
 * Fills a list with EPG regions, one text row per region showing its name. setRegions replaces the
 * held regions and refreshes the list, and every row, item and id is then read from that held list
 * by position, so positions are only valid for the regions last set.
 */
package com.beldetro.android.caa.ui.settings.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldetro.android.caa.R;

import epg.EpgRegion;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter is responsible for rendering regions to list view, one row with each region's name.
 */
public class TmsRegionAdapter extends BaseAdapter {

    /**
     * Entries are copied in by setRegions, so later changes to the caller's list do not alter the
     * rows.
     */
    private final List<EpgRegion> regions = new ArrayList<EpgRegion>();

    private final Context context;

    public TmsRegionAdapter(Context context) {
        this.context = context;
    }

    public void setRegions(List<EpgRegion> tmsRegions) {
        regions.clear();
        // A null list leaves the adapter empty instead of failing.
        if (tmsRegions != null) {
            regions.addAll(tmsRegions);
        }
        notifyDataSetChanged();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to getCount() minus one.
     */
    public EpgRegion getRegion(int position) {
        return regions.get(position);
    }

    @Override
    public int getCount() {
        return regions.size();
    }

    @Override
    public Object getItem(int position) {
        return regions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the region's id, not its position.
        return regions.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view;
        if (convertView == null) {
            // The layout's root must be a TextView, or this cast fails; recycled rows are reused
            // and only their text is reset.
            view = (TextView) LayoutInflater.from(context).inflate(R.layout.setup_region_view, parent, false);
        } else {
            view = (TextView) convertView;
        }
        view.setText(regions.get(position).getName());
        return view;
    }
}
