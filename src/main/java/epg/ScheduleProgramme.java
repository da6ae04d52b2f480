/*
 * Parcelable record of one broadcast, used for schedule rows and booking. It copies the fields it
 * needs from an EpgProgrammeStub, keeping times in the stub's raw form and status and booking type
 * as bit fields, and converts or tests them on read. The Parcel constructor reads fields in
 * exactly the order writeToParcel writes them, so the two must change together.
 */
package epg;

import android.os.Parcel;
import android.os.Parcelable;

import com.beldetro.android.caa.bookings.BookableProgrammeWithMasterBrandId;

public class ScheduleProgramme implements Parcelable, BookableProgrammeWithMasterBrandId {

    private String mBroadcastEventId;
    private String mBrandId;
    private long mStartTime;
    private long mEndTime;
    private int mYearOfMovie;
    private byte mStatusFlag;
    private byte mBookingType;
    private String mMasterBrandId;

    public ScheduleProgramme(EpgProgrammeStub programme, EpgChannel channel) {
        mBroadcastEventId = programme.getBroadcastEventId();
        mBrandId = programme.getBrandId();
        mStartTime = programme.getRawStartTime();
        mEndTime = programme.getRawEndTime();
        mYearOfMovie = programme.getYearOfMovie();
        mStatusFlag = programme.getStatusFlag();
        mBookingType = programme.getBookingType();
        // Without a channel the master brand id stays null; writeString and readString carry that
        // null through a parcel.
        if (channel != null) {
            mMasterBrandId = channel.getMasterbrandId();
        }
    }

    public ScheduleProgramme(Parcel in) {
        mBroadcastEventId = in.readString();
        mBrandId = in.readString();
        mStartTime = in.readLong();
        mEndTime = in.readLong();
        mYearOfMovie = in.readInt();
        mStatusFlag = in.readByte();
        mBookingType = in.readByte();
        mMasterBrandId = in.readString();
    }

    @Override
    public String getBroadcastEventId() {
        return mBroadcastEventId;
    }

    @Override
    public String getBrandId() {
        return mBrandId;
    }

    @Override
    public String getMasterBrandId() {
        return mMasterBrandId;
    }

    // Raw times are seconds relative to a fixed epoch offset
    @Override
    public long getStartTime() {
        // Adds the shared epoch offset and multiplies by 1000 to get milliseconds, so a raw value
        // of 60 becomes (60 + s_epoch) * 1000.
        return (mStartTime + EpgProgrammeStub.s_epoch) * 1000L;
    }

    @Override
    public long getEndTime() {
        return (mEndTime + EpgProgrammeStub.s_epoch) * 1000L;
    }

    public int getYearOfMovie() {
        return mYearOfMovie;
    }

    public boolean isLive() {
        // Bit value 2 marks live and bit value 1 marks new, and each is tested on its own; a flag
        // of 3 makes both isLive and isNew true.
        return (mStatusFlag & 2) == 2;
    }

    public boolean isNew() {
        return (mStatusFlag & 1) == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mBroadcastEventId);
        dest.writeString(mBrandId);
        dest.writeLong(mStartTime);
        dest.writeLong(mEndTime);
        dest.writeInt(mYearOfMovie);
        dest.writeByte(mStatusFlag);
        dest.writeByte(mBookingType);
        dest.writeString(mMasterBrandId);
    }

    @Override
    public boolean isBroadcastEventBookable() {
        // True when all bits of the BCE slot are set in the booking type. The brand test below
        // works the same way with the brand slot, and both can be true at once.
        return (mBookingType & EpgProgramme.BookingType.BCE.slot) == EpgProgramme.BookingType.BCE.slot;
    }

    @Override
    public boolean isBrandBookable() {
        return (mBookingType & EpgProgramme.BookingType.BRAND.slot) == EpgProgramme.BookingType.BRAND.slot;
    }

    public static final Parcelable.Creator<ScheduleProgramme> CREATOR = new Parcelable.Creator<ScheduleProgramme>() {
        public ScheduleProgramme createFromParcel(Parcel in) {
            return new ScheduleProgramme(in);
        }

        public ScheduleProgramme[] newArray(int size) {
            return new ScheduleProgramme[size];
        }
    };

}
