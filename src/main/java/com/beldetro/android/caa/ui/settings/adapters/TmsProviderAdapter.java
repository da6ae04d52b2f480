/*
 * Renders EpgProvider entries as ProviderView rows in a list, backed by a list the adapter owns.
 * setProviders replaces the contents and clear empties them. Each of these notifies the attached
 * ListView so it redraws.
 */
package com.beldetro.android.caa.ui.settings.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.beldetro.android.caa.setup.view.ProviderView;

import epg.EpgProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter is responsible for rendering providers to list view
 */
public class TmsProviderAdapter extends BaseAdapter {

    private final List<EpgProvider> providers = new ArrayList<EpgProvider>();

    private final Context context;

    public TmsProviderAdapter(Context context) {
        this.context = context;
    }

    public void clear() {
        providers.clear();
        notifyDataSetChanged();
    }

    public void setProviders(List<EpgProvider> tmsProviders) {
        // A null or empty argument returns early and leaves the current providers on screen, so
        // emptying the list has to go through clear().
        if (tmsProviders == null || tmsProviders.isEmpty()) {
            return;
        }
        providers.clear();
        providers.addAll(tmsProviders);

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return providers.size();
    }

    @Override
    public Object getItem(int position) {
        return providers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the provider's id, not its position.
        return providers.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProviderView view;
        // A row view is only created when none is offered for recycling. A recycled ProviderView
        // is simply rebound to the new provider.
        if (convertView == null) {
            view = new ProviderView(context);
        } else {
            view = (ProviderView) convertView;
        }

        EpgProvider provider = providers.get(position);
        view.setProvider(provider);

        return view;
    }
}
