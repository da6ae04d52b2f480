/*
 * Holds one programme guide entry in compact form, for storing many entries in a chunk.
 * fillFromProgramme copies a full EpgProgramme, turning times into int seconds after s_epoch and
 * compressing the title and image path into a shared byte stream, of which only offsets are kept.
 * serialize and deserialize write and read the fields in one fixed binary order. The text getters
 * decode those offsets from the buffer of the EpgChunkStubs passed in. Negative or zero broadcast
 * event ids mark placeholder entries, and status and booking values are bit sets.
 */
package epg;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.bookings.BookableProgramme;
import com.beldetro.android.caa.config.ServiceUrls;

import data.Deserializer;
import data.Serializable;
import data.Serializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

public class EpgProgrammeStub implements Serializable, BookableProgramme {
    /**
     * Sentinel broadcast event ids for placeholder entries. isProgrammeClickable is false for any
     * of them.
     */
    public final static int BROADCASTEVENTID_INVALID = 0;
    public final static int BROADCASTEVENTID_OFF_AIR = -1;
    public final static int BROADCASTEVENTID_LOADING = -2;

    public final static long s_epoch = 1325397600; // Sun, 01 Jan 2012 06:00:00 GMT
    /**
     * Turns epoch milliseconds into whole seconds after s_epoch, truncating both the division and
     * the cast to int. For example, (s_epoch + 3600) * 1000 gives 3600, and times before s_epoch
     * give negative values.
     */
    public static int makeStubTime(long absolute) {
        return (int) ((absolute / DateUtils.SECOND_IN_MILLIS) - s_epoch);
    }

    private byte genre0;
    private byte genre1;
    protected int broadcastEventId;

    /**
     * Seconds after s_epoch, as built by makeStubTime.
     */
    private int startTime;
    private int endTime;
    /**
     * Offsets into the chunk's compressed string buffer, or -1 for no string.
     */
    private int brand_title_offset;
    private int imageUrl_offset;
    private int brandId;
    private int episodeId;

    private int yearOfMovie;
    private byte statusFlag;
    private byte bookingType;

    public byte getGenre0() {
        return genre0;
    }

    public byte getGenre1() {
		return genre1;
	}

    void setImageUrlOffset(int offset) {
		imageUrl_offset = offset;
	}

    void setBrandTitleOffset(int offset) {
		brand_title_offset = offset;
	}

    public EpgProgrammeStub() {
	}

    /**
     * Returns null when no image was stored. Otherwise it decodes the path and prefixes the
     * configured base URL and a "{width}x{height}/" placeholder segment for the caller to fill in.
     * The decode holds the shared static codec's lock, and an empty decoded path is returned
     * without the prefix.
     */
    public String getImageTemplate(EpgChunkStubs chunk) {
		String ret;
		if (imageUrl_offset == -1) {
			ret = null;
		} else {
			synchronized(Codecs.codec_url) {
				ret = Codecs.codec_url.decompress(chunk.getStringBuffer(), imageUrl_offset);
			}
            if (!TextUtils.isEmpty(ret)) {
                ret = BeldetroApplication.get(ServiceUrls.class).getEpgImageBaseUrl() + "{width}x{height}/" + ret;
            }
		}
		return ret;
	}

    public String getBrandTitle(EpgChunkStubs chunk) {
		String ret;
		if (brand_title_offset == -1) {
			ret = null;
		} else {
			synchronized(Codecs.codec_title) {
				ret = Codecs.codec_title.decompress(chunk.getStringBuffer(), brand_title_offset);
			}
		}
		return ret;
	}

    @Override
	public String getBrandId() {
        return Integer.toString(brandId);
	}

    int getBrandIdInt() {
        return brandId;
    }

    public int getEpisodeId() {
        return episodeId;
    }

    @Override
    public long getStartTime() {
        // The cast to long comes before the addition and multiplication so the millisecond value
        // cannot overflow int. Raw 3600 gives (3600 + s_epoch) * 1000.
        return ((long)startTime + s_epoch) * DateUtils.SECOND_IN_MILLIS;
    }

    @Override
    public long getEndTime() {
        return ((long)endTime + s_epoch) * DateUtils.SECOND_IN_MILLIS;
    }

    public int getRawStartTime() {
        return startTime;
    }

    public int getRawEndTime() {
        return endTime;
    }

    void setRawStartTime(int time) {
        startTime = time;
    }

    void setRawEndTime(int time) {
        endTime = time;
    }

	/**
	 * Keeps at most the first two genre ids. The 0xFFFF mask is followed by a byte cast, so only
	 * the low 8 bits survive: 300 becomes 44.
	 */
	private void updateGenreInfo(List<Integer> genreIds) {
		genre1 = genre0 = 0;
		if (genreIds != null) {
			int n = genreIds.size();
			if (n > 0) {
				genre0 = (byte)(genreIds.get(0) & 0xFFFF);
			}
			if (n > 1) {
				genre1 = (byte)(genreIds.get(1) & 0xFFFF);
			}
		}
	}

    /**
     * A null booking-type list leaves both the broadcast event and brand bits set, and an empty
     * list clears both. A non-empty list narrows to a single bit only when exactly one of the two
     * bookable checks holds; otherwise both bits stay set.
     */
    private void updateBookingType(EpgProgramme rawProgramme){
        bookingType = (byte)(EpgProgramme.BookingType.BCE.slot | EpgProgramme.BookingType.BRAND.slot);
        List<String> bookingTypes = rawProgramme.getBookingTypes();
        if (bookingTypes != null) {
            if (bookingTypes.isEmpty()) {
                 bookingType = 0;
            } else if (rawProgramme.isBroadcastEventBookable() && !rawProgramme.isBrandBookable()) {
                 bookingType = EpgProgramme.BookingType.BCE.slot;
            } else if (!rawProgramme.isBroadcastEventBookable() && rawProgramme.isBrandBookable()) {
                 bookingType = EpgProgramme.BookingType.BRAND.slot;
            }
        }
    }

    /**
     * Offsets come from compress writing into bo. Later title and image lookups only work with a
     * chunk whose string buffer holds these bytes at those offsets.
     */
    void fillFromProgramme(EpgProgramme rawProgramme, ByteArrayOutputStream bo) {
        broadcastEventId = rawProgramme.getBroadcastEventIdInt();
		startTime = EpgProgrammeStub.makeStubTime(rawProgramme.getStartTime());
		endTime = EpgProgrammeStub.makeStubTime(rawProgramme.getEndTime());
		updateGenreInfo(rawProgramme.getGenreIds());
		
		imageUrl_offset = Codecs.codec_url.compress(bo, rawProgramme.getRawImageTemplate());
        brand_title_offset = Codecs.codec_title.compress(bo, rawProgramme.getTitle());
        brandId = rawProgramme.getBrandIdInt();
		episodeId = rawProgramme.getEpisodeId();
        statusFlag = rawProgramme.getStatusFlags();
        yearOfMovie = rawProgramme.getYearOfMovie();
        updateBookingType(rawProgramme);
	}

	@Override
	public void serialize(Serializer out) throws IOException {
		out.writeByte(genre0);
		out.writeByte(genre1);
        out.writeInt(broadcastEventId);
		out.writeInt(startTime);
		out.writeInt(endTime);
		out.writeInt(brand_title_offset );
        out.writeInt(imageUrl_offset);
		out.writeInt(brandId);
		out.writeInt(episodeId);

		out.writeByte(statusFlag);
		out.writeInt(yearOfMovie);
        out.writeByte(bookingType);
	}

	@Override
	public void deserialize(Deserializer in) throws IOException {
        genre0 = in.readByte();
        genre1 = in.readByte();
        broadcastEventId = in.readInt();
		startTime = in.readInt();
		endTime = in.readInt();
		brand_title_offset = in.readInt();
        imageUrl_offset = in.readInt();
        brandId = in.readInt();
        episodeId = in.readInt();
        statusFlag = in.readByte();
        yearOfMovie = in.readInt();
        bookingType = in.readByte();
	}


    public boolean isOffAir() {
        return broadcastEventId == BROADCASTEVENTID_OFF_AIR;
    }

    public boolean isInValid() {
        return broadcastEventId == BROADCASTEVENTID_INVALID;
    }

    private boolean isLoading() {
        return broadcastEventId == BROADCASTEVENTID_LOADING;
    }

    public boolean isProgrammeClickable() {
        return !isOffAir() && !isLoading() && !isInValid();
    }

    public int getBroadcastEventIdInt() {
        return broadcastEventId;
    }

    @Override
    public String getBroadcastEventId() {
        return Integer.toString(broadcastEventId);
    }

    public String getEpisodeTitle(EpgChunkStubs chunk) {
        return getBrandTitle(chunk);
    }

    public String getShortTitle(EpgChunkStubs chunk) {
        return getBrandTitle(chunk);
    }

    public String getShortTitleWithYearOfMovie(EpgChunkStubs chunk) {
        String ret = getBrandTitle(chunk);
        if (yearOfMovie > 0) {
            // A year of zero or below leaves the plain title, otherwise the year is appended in
            // brackets.
            ret = String.format("%s (%d)", ret, yearOfMovie);
        }
        return ret;
    }

    public int getDurationInSeconds() {
        // Both raw times are seconds, so the difference is the length in seconds, for example 5400
        // minus 1800 gives 3600.
        return endTime - startTime;
    }

    public int getYearOfMovie() {
        return yearOfMovie;
    }

    public byte getStatusFlag() {
        return statusFlag;
    }

    public boolean isLive() {
        // Bit value 2 of statusFlag means live and bit value 1 means new, and the two are tested
        // independently.
        return (statusFlag & 2) == 2;
    }

    public boolean isNew() {
        return (statusFlag & 1) == 1;
    }

    public byte getBookingType() {
        return bookingType;
    }

    @Override
    public boolean isBroadcastEventBookable() {
        // Each check tests its own bit, so a booking type carrying both bits answers true to both.
        return (bookingType & EpgProgramme.BookingType.BCE.slot) == EpgProgramme.BookingType.BCE.slot;
    }

    @Override
    public boolean isBrandBookable() {
        return (bookingType & EpgProgramme.BookingType.BRAND.slot) == EpgProgramme.BookingType.BRAND.slot;
    }
}
