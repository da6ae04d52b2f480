/*
 * Downloads and caches the channel lineup for one EPG, keyed by service id, and answers channel
 * lookups by service id, LCN or masterbrand id. getChannels copies every stored channel and then
 * marks HD/SD pairs on the copies, using either the HD-option pass or the hybrid pass depending on
 * its flag. getChannelStubs maps that same list to the Epg's stub objects. Two channels count as a
 * pair when their masterbrand ids are equal and their time shifts match. Data reads the JSON array
 * of channels and also reads and writes a count-prefixed binary form for the cache file.
 */
package epg;

import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.ServiceUrls;

import data.Deserializer;
import data.JsonSerializable;
import data.Serializable;
import data.Serializer;
import data.SimpleDownload;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import misc.AsyncTask;

public class EpgIndex extends SimpleDownload {
    private final Epg epg;
    /**
     * 1,800,000, which is thirty minutes in milliseconds, is given to the base class as the
     * refresh period. The index uses the higher-priority network executor.
     */
    private final static int AUTOREFRESH_PERIOD = 1000 * 60 * 30;

    EpgIndex(Epg epgParam) {
        super("epgIndex", epgParam.getFilePath("index.dat"), AUTOREFRESH_PERIOD, AsyncTask.NETWORK_EXECUTOR_HI);
        epg = epgParam;
    }

    @Override
    public String getUrl() {
        return BeldetroApplication.get(ServiceUrls.class).getEpgBaseUrlDYN() + "1/epg/" + epg.getEpgId();
    }

    @Override
    public Serializable createDataInstance() {
        return new Data();
    }

    public int getNumChannels() {
        final Data data = (Data) currentData;
        // The test is on currentData itself, so with nothing loaded this returns 0 without
        // touching data.
        return currentData == null ? 0 : data.channels.size();
    }

    public List<EpgChannel> getChannels(final boolean isUseHD) {
        List<EpgChannel> originalChannels = new ArrayList<EpgChannel>();
        final Data data = (Data) currentData;

        if (data != null) {
            // Channel order follows HashMap iteration of the stored map, not any channel number.
            originalChannels.addAll(data.channels.values());
        }
        // The pairing passes below set flags and add LCNs, so they work on new EpgChannel objects
        // built from the stored ones rather than on the cached channels.
        List<EpgChannel> channelsCopy = getClone(originalChannels);
        if (isUseHD) {
            processChannelsForAlternateHDOption(channelsCopy);
        } else {
            processChannelsForHybrid(channelsCopy);
        }
        return channelsCopy;
    }

    private List<EpgChannel> getClone(List<EpgChannel> originalChannels) {
        List<EpgChannel> channelsCopy = new ArrayList<EpgChannel>();
        for (EpgChannel epgChannel : originalChannels) {
            channelsCopy.add(new EpgChannel(epgChannel));
        }
        return channelsCopy;
    }

    private void processChannelsForAlternateHDOption(List<EpgChannel> channelsCopy) {
        // Each unordered pair is compared once because j starts after i. A lineup of n channels
        // therefore takes n(n-1)/2 checks, for example 45 for 10 channels.
        for (int i = 0; i < channelsCopy.size(); i++) {
            EpgChannel firstEPGChannel = channelsCopy.get(i);
            for (int j = i + 1; j < channelsCopy.size(); j++) {
                EpgChannel secondEPGChannel = channelsCopy.get(j);
                if (isHavingSameChannelPair(firstEPGChannel, secondEPGChannel)) {
                    // When the SD channel comes first and the HD one second, the SD copy is
                    // flagged as having an HD alternative. If the HD copy has no primary SD LCN
                    // and the SD copy has one, the HD copy gets that LCN added.
                    if (!firstEPGChannel.isHD() && secondEPGChannel.isHD()) {
                        firstEPGChannel.setHasAlternateHDChannel(true);

                        if (secondEPGChannel.getPrimarySDLCN() == null && firstEPGChannel.getPrimarySDLCN() != null)
                            secondEPGChannel.addLCN(firstEPGChannel.getPrimarySDLCN());
                    }
                    // This mirrors the previous case for when the HD channel comes first in the
                    // list.
                    if (!secondEPGChannel.isHD() && firstEPGChannel.isHD()) {
                        secondEPGChannel.setHasAlternateHDChannel(true);
                        if (firstEPGChannel.getPrimarySDLCN() == null && secondEPGChannel.getPrimarySDLCN() != null)
                            firstEPGChannel.addLCN(secondEPGChannel.getPrimarySDLCN());
                    }
                }
            }
        }

    }

    private void processChannelsForHybrid(List<EpgChannel> channelsCopy) {
        for (int i = 0; i < channelsCopy.size(); i++) {
            EpgChannel firstEPGChannel = channelsCopy.get(i);
            for (int j = i + 1; j < channelsCopy.size(); j++) {
                EpgChannel secondEPGChannel = channelsCopy.get(j);
                if (isHavingSameChannelPair(firstEPGChannel, secondEPGChannel)) {
                    // In hybrid mode only a channel that is both HD and SD gets the flag, and only
                    // when its partner is not HD. A pair of separate SD and HD channels gets no
                    // flag here.
                    if (firstEPGChannel.isBothHDAndSD() && !secondEPGChannel.isHD()) {
                        firstEPGChannel.setHasAlternateHDChannel(true);
                    }
                    if (secondEPGChannel.isBothHDAndSD() && !firstEPGChannel.isHD()) {
                        secondEPGChannel.setHasAlternateHDChannel(true);
                    }
                }
            }
        }
    }

    public List<EpgChannelStubs> getChannelStubs(final boolean isUseHD) {
        List<EpgChannel> epgChannels = getChannels(isUseHD);
        List<EpgChannelStubs> allChannelStubs = new ArrayList<EpgChannelStubs>();
        for (EpgChannel channel : epgChannels) {
            // Stubs are looked up through the Epg by service id, keeping the order of getChannels.
            EpgChannelStubs epgChannelStubs = epg.getChannelStubs(channel.getServiceId());
            allChannelStubs.add(epgChannelStubs);
        }
        return allChannelStubs;
    }

    private boolean isHavingSameChannelPair(EpgChannel firstEPGChannel, EpgChannel secondEPGChannel) {
        return isHavingSameMasterBrandId(firstEPGChannel, secondEPGChannel) && isHavingTheSameTimeShift(
                firstEPGChannel, secondEPGChannel);

    }

    private boolean isHavingTheSameTimeShift(EpgChannel firstEPGChannel, EpgChannel secondEPGChannel) {
        return firstEPGChannel.getTimeShift() == secondEPGChannel.getTimeShift();
    }

    private boolean isHavingSameMasterBrandId(EpgChannel firstEPGChannel, EpgChannel secondEPGChannel) {
        return firstEPGChannel.getMasterbrandId().equals(secondEPGChannel.getMasterbrandId());
    }

    public EpgChannel getChannelByChannelServiceId(String serviceId) {
        final Data data = (Data) currentData;
        return (data == null) ? null : data.channels.get(serviceId);
    }

    public EpgChannel getChannelByLCN(String lcn) {
        final Data data = (Data) currentData;
        if (data != null && !TextUtils.isEmpty(lcn)) {
            // Returns the first channel in HashMap order that carries the LCN. A null or empty lcn
            // returns null without scanning.
            for (EpgChannel EPGChannel : data.channels.values()) {
                if (EPGChannel.hasLCN(lcn)) {
                    return EPGChannel;
                }
            }
        }
        return null;
    }

    public EpgChannel getChannelByMasterbrandId(String masterbrandId) {
        final Data data = (Data) currentData;
        if (data != null && !TextUtils.isEmpty(masterbrandId)) {
            for (EpgChannel epgChannel : data.channels.values()) {
                if (masterbrandId.equals(epgChannel.getMasterbrandId())) {
                    return epgChannel;
                }
            }
        }
        return null;
    }

    public static class Data implements JsonSerializable {
        /**
         * Keyed by each channel's service id. In both deserializers, a second channel with the
         * same id replaces the first.
         */
        public HashMap<String, EpgChannel> channels = new HashMap<String, EpgChannel>();

        public void serialize(final Serializer output) throws IOException {
            // Write out channels.
            output.writeInt(channels.size());
            // Only the values are written; on read, the keys are rebuilt from each channel's
            // getServiceId.
            for (Map.Entry<String, EpgChannel> entry : channels.entrySet()) {
                output.writeSerializable(entry.getValue());
            }
        }

        public void deserialize(final Deserializer input) throws IOException {
            channels.clear();

            // Read channels.
            final int count = input.readInt();
            for (int i = 0; i < count; ++i) {
                final EpgChannel channel = input.readSerializable(EpgChannel.class);
                channels.put(channel.getServiceId(), channel);
            }
        }

        public void deserialize(final JsonReader reader) throws IOException, JsonParseException {
            channels.clear();
            // The reply is a bare array of channel objects, and EpgChannel parses each one itself.
            reader.beginArray();
            while (reader.hasNext()) {
                final EpgChannel service = new EpgChannel();
                service.deserialize(reader);
                channels.put(service.getServiceId(), service);
            }
        }
    }

    @Override
    protected int getSerializationVersion() {
        return 2;
    }
}
