/*
 * Keeps only later repeats of the current programme. A stub passes when it is not on now, has the
 * same episode ID and starts at or after the current programme's end time.
 */
package epg;

import com.beldetro.android.caa.utils.TimeUtils;

public class ScheduleSearchTaskRepeatedFilter implements ScheduleSearchTaskFilter {
	private final EpgProgramme mCurrentProgramme;

	public ScheduleSearchTaskRepeatedFilter(EpgProgramme currentProgramme) {
		mCurrentProgramme = currentProgramme;
	}

	@Override
	public boolean include(EpgProgrammeStub stub) {
		return (!TimeUtils.isProgrammeOnNow(stub))
			&& (mCurrentProgramme.getEpisodeId() == stub.getEpisodeId())
			&& stub.getStartTime() >= mCurrentProgramme.getEndTime();
	}
}
