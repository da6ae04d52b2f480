/*
 * Renders EpgMasterProvider entries as MasterProviderView rows in a list. The adapter owns its own
 * list, which clear empties and setMasterProviders replaces as a whole. Each change is followed by
 * notifyDataSetChanged so the attached ListView redraws from the new contents.
 */
package com.beldetro.android.caa.ui.settings.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.beldetro.android.caa.setup.view.MasterProviderView;

import epg.EpgMasterProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter is responsible for rendering master provider to list view
 */
public class TmsMasterProviderAdapter extends BaseAdapter {
    private final Context context;
    private final List<EpgMasterProvider> masterProviders;

    public TmsMasterProviderAdapter(Context context) {
        this.context = context;
        this.masterProviders = new ArrayList<>();
    }

    public void clear() {
        masterProviders.clear();
        notifyDataSetChanged();
    }

    /**
     * The entries are copied into the internal list, so later changes to the caller's list do not
     * reach the adapter. An empty argument leaves the adapter empty, and a null argument makes
     * ArrayList.addAll throw.
     */
    public void setMasterProviders(List<EpgMasterProvider> masterProviders) {
        this.masterProviders.clear();
        this.masterProviders.addAll(masterProviders);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return masterProviders.size();
    }

    @Override
    public Object getItem(int position) {
        return masterProviders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the provider's own id rather than its position, so ids stay stable when
        // the order changes.
        return masterProviders.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MasterProviderView view;
        // A new MasterProviderView is created only when the list has no row to recycle. Otherwise
        // the recycled row is rebound to the provider at this position.
        if (convertView == null) {
            view = new MasterProviderView(context);
        } else {
            view = (MasterProviderView) convertView;
        }

        EpgMasterProvider masterProvider = masterProviders.get(position);

        view.setMasterProvider(masterProvider);

        return view;
    }
}
