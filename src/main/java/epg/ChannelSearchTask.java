/*
 * Runs in the background to list one channel's programmes that have not yet ended. It builds one
 * result per programme stub across all of the channel's chunks and returns them through the
 * inherited sort.
 */
package epg;

import com.beldetro.android.caa.config.ServerTime;
import com.beldetro.android.caa.utils.collections.Lists;

import java.util.ArrayList;
import java.util.List;

public class ChannelSearchTask extends SearchTask {
    private final String mChannelServiceId;

    public ChannelSearchTask(Callback callback, String channelServiceId) {
        super(callback);
        mChannelServiceId = channelServiceId;
    }

    @Override protected ArrayList<ScheduleSearchResult> doInBackground(Void... params) {
        ArrayList<ScheduleSearchResult> results = Lists.newArrayList();

        EpgChannelStubs channelStubs = mEpg.getChannelStubs(mChannelServiceId);
        List<EpgChunkStubs> allChunkStubs = channelStubs.getAllChunkStubs();
        long now = ServerTime.getInstance().getNow();

        for (EpgChunkStubs chunkStubs : allChunkStubs) {
            for (EpgProgrammeStub stub : chunkStubs.getStubs()) {
                // Only the end time is checked, so a programme already running is kept. With now
                // at 1000, a stub ending at 1000 stays and one ending at 999 is dropped.
                if (stub.getEndTime() >= now) {
                    results.add(new ScheduleSearchResult(
                            stub.getBrandTitle(chunkStubs),
                            stub.getEpisodeTitle(chunkStubs),
                            stub.getImageTemplate(chunkStubs),
                            null,
                            null,
                            new ScheduleProgramme(stub, null)
                    ));
                }
            }
        }

        return sort(results);
    }
}
