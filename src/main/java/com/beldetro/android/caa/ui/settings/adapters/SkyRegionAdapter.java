/*
 * Backs a spinner with a list of SkyRegion objects that callers replace through setRegions or
 * empty through reset. Both calls notify the spinner so it redraws. Rows show the region name, and
 * item ids are the regions' own ids rather than positions.
 */
package com.beldetro.android.caa.ui.settings.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.sky.SkyRegion;
import com.beldetro.android.caa.ui.shared.TypefaceUtil;

import java.util.ArrayList;
import java.util.List;

public class SkyRegionAdapter extends BaseAdapter {

    private final Context context;

    /**
     * The adapter keeps its own list and copies entries in, so later changes to the caller's list
     * do not affect it.
     */
    private final List<SkyRegion> regions = new ArrayList<SkyRegion>();

    public SkyRegionAdapter(Context context) {
        this.context = context;
    }

    /**
     * Clearing and notifying empties the spinner, for example while regions are being fetched
     * again.
     */
    public void reset() {
        regions.clear();
        notifyDataSetChanged();
    }

    public void setRegions(List<SkyRegion> regions, SkyRegion current) {
        this.regions.clear();
        this.regions.addAll(regions);
        notifyDataSetChanged();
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
        // Item ids come from the region, so a spinner's selected id stays tied to the same region
        // when the order changes.
        return regions.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = getView(position, convertView, R.layout.spinner_textview);
        textView.setTextColor(context.getResources().getColor(R.color.text_black));
        return textView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, R.layout.spinner_dropdown_list_item);
    }

    /**
     * Shared by the closed view and the drop-down. The typeface is set only on first inflation,
     * and the name is set on every bind.
     */
    private TextView getView(int position, View convertView, int resId) {
        TextView region;

        if (convertView == null) {
            region = (TextView) View.inflate(context, resId, null);
            TypefaceUtil.setRobotoMedium(region);
        } else {
            region = (TextView) convertView;
        }

        region.setText(regions.get(position).getName());

        return region;

    }

}
