/*
 * What a schedule row needs: titles by preference, image, channel details, the programme, and a
 * header-grouping label.
 */
package epg;

import android.content.Context;

public interface ScheduleListItem {

    public String getTitle(ScheduleAdapter.TitlePreference titlePreference);

    public String getImageUrl();

    public String getChannelName();

    public String getChannelLogo();

    public ScheduleProgramme getProgramme();

    public String getSectionLabel(Context context);

}
