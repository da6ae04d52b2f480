/*
 * Decides whether a matched programme stub is kept as a search result.
 */
package epg;

public interface ScheduleSearchTaskFilter {
	boolean include(EpgProgrammeStub stub);
}
