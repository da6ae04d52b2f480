/*
 * Keeps stubs that are not on now and belong to an episode other than the current programme's,
 * whatever their start time.
 */
package epg;

import com.beldetro.android.caa.utils.TimeUtils;

public class ScheduleSearchTaskUpcomingFilter implements ScheduleSearchTaskFilter {
	private final EpgProgramme	mCurrentProgramme;

	public ScheduleSearchTaskUpcomingFilter(EpgProgramme mCurrentProgramme) {
		super();
		this.mCurrentProgramme = mCurrentProgramme;
	}

	@Override
	public boolean include(EpgProgrammeStub stub) {
		// Leave out what is on now and the current episode
		return (!TimeUtils.isProgrammeOnNow(stub))
			&& (mCurrentProgramme.getEpisodeId() != stub.getEpisodeId());
	}
}
