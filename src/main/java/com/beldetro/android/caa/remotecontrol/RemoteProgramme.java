package com.beldetro.android.caa.remotecontrol;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.RelativeTimeReference;
import com.beldetro.android.caa.config.ServerTime;
import com.beldetro.android.caa.config.TimeReference;

import epg.Epg;
import epg.EpgChannel;
import epg.EpgChunkStubs;
import epg.EpgProgramme;
import epg.EpgProgrammeStub;

/**
 * This class dictates the low level representation by which controllable devices (eg. set top box) represent their
 * current program being watched AKA 'synchronised' with.
 * Subclasses of this class may have more information than just these properties
 */
public class RemoteProgramme implements TimeReference {


	private RemoteProgrammeSource source;
	private String broadcastEventId;

	private String brandTitle;
	private String imageTemplate;
	private long startTime;
	private long endTime;
	private EpgChannel channel;

	//we will have either an epg programme or an epg programme stub
	private EpgProgramme programme;
	private EpgProgrammeStub stub;

	private long offset; //time offset for playback
	private long offsetAtTime; //the time at which the offset was correct - ie. "NOW"
	private boolean paused;
	private long pausedAtTime;

	/**
	 * The stub must not be null. Title and image are resolved through the stub's chunk container
	 * for this channel.
	 */
	public RemoteProgramme(RemoteProgrammeSource source, EpgChannel channel, EpgProgrammeStub stub) {
		//initially set all properties from the epg stub
		final EpgChunkStubs container = BeldetroApplication.get(Epg.class).getChunkStubsForProgrammeStub(channel, stub);
		broadcastEventId = stub.getBroadcastEventId();
		imageTemplate = stub.getImageTemplate(container);
		startTime = stub.getStartTime();
		endTime = stub.getEndTime();
		brandTitle = stub.getBrandTitle(container);
		this.channel = channel;

		this.stub = stub;

		this.source = source;

		//initialize offset and offset at time to start time of programme
		this.offset = 0;
		// Offset 0 at startTime makes the clock track server time. For example, start 1000 and now
		// 5000 gives 1000 + 4000 + 0 = 5000.
		this.offsetAtTime = startTime;

		//initialize to not being paused
		this.paused = false;
	}

	public String getBroadcastEventId() {
		return broadcastEventId;
	}

	public String getBrandTitle() {
		return brandTitle;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public RemoteProgrammeSource getSource() {
		return source;
	}

	@Override
	public boolean equals(Object o) {
		// Programmes match by broadcastEventId when both ids are set. Otherwise equality falls
		// back to identity.
		if (o instanceof RemoteProgramme) {
			RemoteProgramme p = (RemoteProgramme) o;
			if (broadcastEventId != null && p.broadcastEventId != null)
				return broadcastEventId.equals(p.broadcastEventId);
		}
		return super.equals(o);
	}

	@Override
	public int hashCode() {
		return broadcastEventId != null ? broadcastEventId.hashCode() : super.hashCode();
	}

	@Override
	public long getCurrentTimeMillis() {
		//if we are paused then we just return the paused time
		return isPaused() ? pausedAtTime : getStartTime() + (ServerTime.getInstance().getNow() - offsetAtTime) + offset;
	}

	@Override
	public TimeReference relativeTo(TimeReference o) {
		return new RelativeTimeReference(this, o);
	}

	/**
	 * The full programme's channel takes precedence over the one given at construction.
	 */
	public EpgChannel getChannel() {
		//we will have either an epg programme or an epg programme stub
		return programme != null ? programme.getChannel() : channel;
	}

	public String getImageUrl() {
		return imageTemplate;
	}

	/**
	 * Returns 0 when neither a programme nor a stub is held.
	 */
	public int getEpisodeId() {
		//we will have either an epg programme or an epg programme stub
		return programme != null ? programme.getEpisodeId() : stub != null ? stub.getEpisodeId() : 0;
	}

	@Override
	public boolean isPaused() {
		return paused;
	}

	@Override
	public String toString() {
		return String.format("broadcastEventId=%s", broadcastEventId) +
		    String.format("brandTitle=%s", brandTitle) +
		    String.format("imageTemplate=%s", imageTemplate) +
		    String.format("startTime=%d", startTime) +
		    String.format("endTime=%d", endTime) +
		    String.format("offset=%d", offset) +
		    String.format("offsetAtTime=%d", offsetAtTime) +
		    String.format("pausedAtTime=%d", pausedAtTime) +
		    String.format("paused=%b", paused);
	}

}
