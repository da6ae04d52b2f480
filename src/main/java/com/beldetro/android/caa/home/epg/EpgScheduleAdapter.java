/*
 * Supplies the EPG channel list. It keeps the channels whose programme at the target time passes
 * the genre filter and that EpgChannelSort accepts, ordered by the current sort mode. For
 * audience, buzz and star sorts it subscribes to the one matching data manager, and each callback
 * stores the new map and rebuilds the list. Rows are EpgChannelView objects recycled through
 * convertView. When the last data set observer goes away, the adapter unsubscribes from all three
 * managers.
 */
package com.beldetro.android.caa.home.epg;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.buzz.BuzzManager;
import com.beldetro.android.caa.buzz.model.BuzzItem;
import com.beldetro.android.caa.config.ServerTime;
import com.beldetro.android.caa.remotecontrol.RemoteControlManager;
import com.beldetro.android.caa.starwatch.StarwatchManager;
import com.beldetro.android.caa.starwatch.nowviewing.StarwatchNowViewingStar;
import com.beldetro.android.caa.zstats.ZStatsManager;
import com.beldetro.android.caa.zstats.trending.ZStatsTrend;

import epg.Epg;
import epg.EpgChannel;
import epg.EpgChannelStubs;
import epg.EpgProgrammeStub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EpgScheduleAdapter extends BaseAdapter
        implements ZStatsManager.AllTrendsListener,
                   BuzzManager.AllBuzzListener,
                   StarwatchManager.AllStarsListener, SpinnerAdapter {

    private final List<EpgChannel> channels = new ArrayList<EpgChannel>();
    private final Epg epg;
    private final EpgFragment fragment;
    private final BuzzManager buzzManager;
    private final RemoteControlManager remoteControlManager;
    private final ZStatsManager zStatsManager;
    /**
     * Latest data from the subscribed manager; null until its first callback and again after every
     * sort change.
     */
    Map<String, ZStatsTrend> trendMap;
    Map<String, BuzzItem> buzzMap;
    Map<String, List<StarwatchNowViewingStar>> starsMap;

    EpgScheduleAdapter(EpgFragment fragment, Epg epg,
                       BuzzManager buzzManager, RemoteControlManager remoteControlManager,
                       ZStatsManager zStatsManager) {
        this.fragment = fragment;
        this.epg = epg;
        this.buzzManager = buzzManager;
        this.remoteControlManager = remoteControlManager;
        this.zStatsManager = zStatsManager;
    }
    
    /**
     * Drops stale data and every subscription so only the source for the new sort mode listens,
     * then rebuilds at once with no data yet.
     */
    void updateSort() {
        trendMap = null;
        buzzMap = null;
        starsMap = null;
        
        zStatsManager.removeListener(this);
        buzzManager.removeAllBuzzListener(this);
        StarwatchManager starwatchManager = BeldetroApplication.get(StarwatchManager.class);
        starwatchManager.removeAllStarsListener(this);
        
        switch (EpgChannelSort.channelSort) {
        case R.string.epg_sort_audience:
            zStatsManager.addListener(this, true);
            break;
        case R.string.epg_sort_buzz:
            buzzManager.addAllBuzzListener(this, true);
            break;
        case R.string.epg_sort_stars:
            starwatchManager.addAllStarsListener(this, true);
            break;
        default:
            break;
        }
        
        update();
    }

    public void update() {
        channels.clear();
        
        long time = EpgTargetTime.getTargetTime();
        epg.countGenresForTime(time);
        
        List<EpgChannel> allChannels = epg.getChannels();
        
        for (EpgChannel channel : allChannels) {            
            // A channel with no stubs, or with no programme at the target time, passes the genre
            // check. Only a programme that matches neither genre of a non-zero filter excludes the
            // channel.
            boolean genreCheck = true;
            EpgChannelStubs channelStubs = epg.getChannelStubs(channel.getServiceId());
            if (channelStubs != null) {
                EpgProgrammeStub stub = channelStubs.findStubForTime(time);
                if (stub != null) {
                    genreCheck = (EpgChannelSort.genreFilter == 0);
                    if (!genreCheck) {
                        genreCheck |= stub.getGenre0() == EpgChannelSort.genreFilter;
                        genreCheck |= stub.getGenre1() == EpgChannelSort.genreFilter;
                    }
                    
                    if (!genreCheck) {
                        continue;
                    }
                }
            }

            if (EpgChannelSort.applyChannelSortValue(channel)) {
                channels.add(channel);
            }
        }
        
        // Each metric is subtracted from a constant, so a larger metric gives a smaller sort
        // value. A value is written only when data for the channel exists.
        if (EpgChannelSort.channelSort != R.string.epg_sort_channel) {
            
            for (EpgChannel channel : channels) {
                switch (EpgChannelSort.channelSort) {
                case R.string.epg_sort_audience:
                    if (trendMap != null) {
                        ZStatsTrend trend = trendMap.get(channel.getMasterbrandId());
                        if (trend != null && trend.getPercent() > 0) {
                            // A 30 percent audience gives a score of 70 and a sort value of 71;
                            // zero percent is skipped.
                            int score = 100 - trend.getPercent();
                            channel.setSortValue(1 + score);
                        }
                    }
                    break;
                case R.string.epg_sort_buzz:
                    if (buzzMap != null) {
                        // Buzz and star lookups use the programme airing at server time now, not
                        // the target time.
                        EpgProgrammeStub stub = getCurrentProgrammeStub(channel.getServiceId());
                        if (stub != null) {
                            BuzzItem buzzItem = buzzMap.get(stub.getBroadcastEventId());
                            if (buzzItem != null && buzzItem.getCount() > 0) {
                                // A count of 250 gives 99750.
                                channel.setSortValue(100000 - buzzItem.getCount());
                            }
                        }
                    }
                    break;
                case R.string.epg_sort_stars:
                    if (starsMap != null) {
                        EpgProgrammeStub stub = getCurrentProgrammeStub(channel.getServiceId());
                        if (stub != null) {
                            List<StarwatchNowViewingStar> stars = starsMap.get(stub.getBroadcastEventId());
                            if (stars != null) {
                                // Three stars give 99997, and an empty list gives 100000.
                                channel.setSortValue(100000 - stars.size());
                            }
                        }
                    }
                    break;
                default:
                    break;
                }
            }
        
            
        }

        
        EpgChannelSort.doChannelSort(channels);
        
        notifyDataSetChanged();
    }

    EpgProgrammeStub getCurrentProgrammeStub(String channelServiceId) {
        EpgChannelStubs stubs = epg.getChannelStubs(channelServiceId);
        // Null when the channel has no stubs or nothing is airing now.
        return stubs == null ? null : stubs.findStubForTime(ServerTime.getInstance().getNow());
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public Object getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EpgChannelView channelView;
        if (convertView == null) {
            channelView = new EpgChannelView(fragment.getActivity(), epg, this, remoteControlManager);            
        } else {
            channelView = (EpgChannelView) convertView;
        }   
        
        EpgChannel channel = channels.get(position);
        channelView.setChannel(channel, false);

        return channelView;
    }

    @Override
    public void onGotTrends(Map<String, ZStatsTrend> trendMap) {
        // Each manager callback replaces its map and rebuilds the list, which notifies observers.
        this.trendMap = trendMap;
        update();
    }

    @Override
    public void onGotAllBuzz(Map<String, BuzzItem> buzzMap) {
        this.buzzMap = buzzMap;
        update();
    }
    
    @Override
    public void onAllStarsUpdated(Map<String, List<StarwatchNowViewingStar>> starsMap) {
        this.starsMap = starsMap;
        update();
    }    

    /**
     * Count of registered observers; reaching zero unsubscribes from the managers.
     */
    private int numObservers;
    
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
        numObservers++;
    }
    
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
        numObservers--;
        // A later registration does not resubscribe; only updateSort does.
        if (numObservers <= 0) {
            zStatsManager.removeListener(this);
            buzzManager.removeAllBuzzListener(this);
            BeldetroApplication.get(StarwatchManager.class).removeAllStarsListener(this);
        }
    }
}
