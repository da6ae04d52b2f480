/*
 * One search hit shown in a schedule list: brand and episode titles, image, channel name and logo,
 * plus the ScheduleProgramme with its times and flags. It supplies the row title by preference and
 * a section label that groups rows by day in server time. It travels between screens as a
 * Parcelable, for example inside the search results extra. Parcel reading and writing use the same
 * field order, with the programme last.
 */
package epg;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.config.ServerTime;
import com.beldetro.android.caa.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ScheduleSearchResult implements ScheduleListItem, Parcelable {

    /**
     * Weekday names are formatted in the server's time zone, which is set once when the class
     * loads, so labels follow server days rather than the device's zone.
     */
    private static final SimpleDateFormat sWeekdayFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
    static {
        sWeekdayFormat.setTimeZone(ServerTime.getInstance().getTimeZone());
    }

    private final ScheduleProgramme mProgramme;
    private final String mBrandTitle;
    private final String mEpisodeTitle;
    private final String mImageUrl;
    private final String mChannelName;
    private final String mChannelLogo;

    public ScheduleSearchResult(String brandTitle, String episodeTitle, String imageUrl, String channelName,
                                String channelLogo, ScheduleProgramme programme) {
        mBrandTitle = brandTitle;
        mEpisodeTitle = episodeTitle;
        mImageUrl = imageUrl;
        mChannelName = channelName;
        mChannelLogo = channelLogo;
        mProgramme = programme;
    }

    public ScheduleSearchResult(Parcel in) {
        mBrandTitle = in.readString();
        mEpisodeTitle = in.readString();
        mImageUrl = in.readString();
        mChannelName = in.readString();
        mChannelLogo = in.readString();
        // The ScheduleProgramme class loader is passed so the parcel can rebuild the nested
        // programme.
        mProgramme = in.readParcelable(ScheduleProgramme.class.getClassLoader());
    }

    @Override
    public String getTitle(ScheduleAdapter.TitlePreference titlePreference) {
        // The episode title is used only when EPISODE is asked for and the title is non-empty;
        // otherwise the brand title is returned.
        if (titlePreference == ScheduleAdapter.TitlePreference.EPISODE && !TextUtils.isEmpty(mEpisodeTitle)) {
            return mEpisodeTitle;
        } else {
            return mBrandTitle;
        }
    }

    @Override
    public String getImageUrl() {
        return mImageUrl;
    }

    @Override
    public String getChannelName() {
        return mChannelName;
    }

    @Override
    public String getChannelLogo() {
        return mChannelLogo;
    }

    @Override
    public ScheduleProgramme getProgramme() {
        return mProgramme;
    }

    public long getStartTime() {
        return mProgramme.getStartTime();
    }

    public long getEndTime() {
        return mProgramme.getEndTime();
    }

    public String getSectionLabel(Context context) {
        long startTime = getStartTime();
        // A programme starting today gets the on-now or later-today string from resources in place
        // of a weekday. The result is upper-cased in the default locale, so a Monday start on
        // another day gives MONDAY.
        String sectionLabel = sWeekdayFormat.format(startTime);
        if (TimeUtils.isStartingToday(startTime)) {
            sectionLabel = context.getResources().getString(TimeUtils.isProgrammeOnNow(mProgramme) ?
                    R.string.on_now : R.string.search_later_today);
        }
        return sectionLabel.toUpperCase(Locale.getDefault());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mBrandTitle);
        dest.writeString(mEpisodeTitle);
        dest.writeString(mImageUrl);
        dest.writeString(mChannelName);
        dest.writeString(mChannelLogo);
        dest.writeParcelable(mProgramme, flags);
    }

    public static final Parcelable.Creator<ScheduleSearchResult> CREATOR = new Parcelable.Creator<ScheduleSearchResult>() {
        public ScheduleSearchResult createFromParcel(Parcel in) {
            return new ScheduleSearchResult(in);
        }

        public ScheduleSearchResult[] newArray(int size) {
            return new ScheduleSearchResult[size];
        }
    };

}
