/*
 * A screen for reordering channels and toggling their visibility. refresh builds a filtered
 * channel list from Epg, applies the stored custom order, and then shows either the list or a
 * loading spinner. Dropping a row in the TouchListView moves the channel inside the shared list
 * and saves the new order through EpgChannelSort. The reset button opens a confirmation dialog,
 * and its positive answer clears the stored order and rebuilds the list.
 */
package com.beldetro.android.caa.ui.settings.channels;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.home.epg.EpgChannelSort;
import com.beldetro.android.caa.ui.shared.TypefaceUtil;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;
import com.beldetro.android.caa.utils.collections.Lists;

import epg.CurrentProviderManager;
import epg.Epg;
import epg.EpgChannel;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.List;

public class SettingsChannelsActivity extends ZeeActivityBase implements ISimpleDialogListener {

    /**
     * This one list is shared by the adapter, the drop listener and the rows' visibility
     * callbacks, and it is passed to EpgChannelSort whenever the order is saved.
     */
    private List<EpgChannel> channels;
    private TouchListView listView;
    private View loadingView;
    private Button btnReset;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_channels);
        if (actionBar != null) {
            actionBar.setTitle(R.string.settings_reorder_channels);
        }

        listView = (TouchListView)findViewById(R.id.settings_channels_list);
        // The adapter field is initialized when the instance is constructed, so it already exists
        // here. channels stays null until it is assigned further down, and getCount guards against
        // that.
        listView.setAdapter(adapter);
        listView.setDropListener(new TouchListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                // The channel is removed and then inserted at the target position. For example,
                // dragging from 1 to 3 in [A,B,C,D,E] gives [A,C,D,E] after the removal, then
                // [A,C,D,B,E], which puts B at index 3.
                EpgChannel channelFrom = channels.remove(from);
                channels.add(to, channelFrom);

                // The order is saved after every single drop, not when the screen closes.
                EpgChannelSort.setCustomChannelOrder(channels);

                adapter.notifyDataSetChanged();
            }
        });

        loadingView = findViewById(R.id.loading_spinner);
        btnReset = (Button) findViewById(R.id.settings_channels_reset);
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No request code is set, and the dialog's answer comes back through this
                // activity's ISimpleDialogListener methods.
                SimpleDialogFragment.createBuilder(v.getContext(), getSupportFragmentManager())
                        .setTitle(R.string.settings_channels_reset_title)
                        .setMessage(R.string.settings_channels_reset_message)
                        .setPositiveButtonText(R.string.settings_channels_reset_yes)
                        .setNegativeButtonText(R.string.settings_channels_reset_no).show();
            }
        });
        TypefaceUtil.setRobotoMedium(btnReset);

        // The list has to exist before refresh, which clears it and fills it in place.
        channels = Lists.newArrayList();

        refresh();
    }

    BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return channels == null ? 0 : channels.size();
        }

        @Override
        public Object getItem(int position) {
            return channels.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, so ids move with the rows after a reorder.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SettingsChannelView view;
            if (convertView == null) {
                view = new SettingsChannelView(SettingsChannelsActivity.this);
            } else {
                view = (SettingsChannelView) convertView;
                // A recycled row is made visible again before it is rebound.
                view.setVisibility(View.VISIBLE);
            }

            view.setChannel(channels.get(position));

            return view;
        }
    };

    private void refresh() {
        final boolean isUseHD = BeldetroApplication.get(CurrentProviderManager.class).isUseHD();
        final List<EpgChannel> allChannels = BeldetroApplication.get(Epg.class).getChannels();
        channels.clear();
        for (EpgChannel channel : allChannels) {
            // Channels that report an alternate HD channel are never listed.
            if (channel.hasAlternateHDChannel()) {
                continue;
            }

            // Every other channel is kept when HD is in use; otherwise a channel is kept only if
            // it is not HD or is both HD and SD. This drops HD-only channels when HD is off.
            if (isUseHD || !channel.isHD() || channel.isBothHDAndSD()) {
                channels.add(channel);
            }
        }

        // An empty result shows the loading spinner instead of the list and disables reset.
        if (channels == null || channels.size() == 0) {
            listView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            btnReset.setEnabled(false);
        } else {
            // The stored custom order is applied only to a non-empty list.
            EpgChannelSort.applyCustomChannelOrder(channels);
            listView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            btnReset.setEnabled(true);
        }

        adapter.notifyDataSetChanged();
    }

    public void resetChannels() {
        EpgChannelSort.resetCustomChannelOrder();
        refresh();
    }

    void onChannelVisibilityChanged() {
        // Called by a row after it changes a channel's hidden flag. It hands the current list back
        // to EpgChannelSort.
        EpgChannelSort.setCustomChannelOrder(channels);
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        resetChannels();
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {
    }
}
