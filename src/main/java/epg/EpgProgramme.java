/*
 * Holds one scheduled programme on a channel: its times, titles, episode and series numbers,
 * image, social links, status flags and booking types. It is filled from a TmsChannelBroadcast,
 * from compact schedule JSON via deserialize(JsonReader), or from a binary stream via
 * deserialize(Deserializer). processEnrichedEpisodeJson can later lay richer episode and brand
 * details over the same object. serialize and the binary deserialize must handle fields in the
 * same order, with times stored as seconds on the stream and held as milliseconds in memory. When
 * no channel was set directly, it is looked up through the application's Epg, and the channel
 * broadcast id is built from it and cached.
 */
package epg;

import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.bookings.BookableProgrammeWithMasterBrandId;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.ui.HasAccentColor;
import com.beldetro.android.caa.utils.ColorUtils;
import com.beldetro.android.caa.utils.collections.Lists;

import data.Deserializer;
import data.JsonSerializable;
import data.Serializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EpgProgramme implements JsonSerializable, BookableProgrammeWithMasterBrandId, HasAccentColor {

	/**
	 * Key that getChannel uses to look up the channel when the channel field is null.
	 */
	private String channelServiceId;
	/**
	 * The value -1 marks an off-air slot; the JSON "offair" flag sets it and isOffAir tests it.
	 */
	private int broadcastEventId;
	private String channelBroadcastId;

	EpgChannel channel;
	/**
	 * Start and end are held in milliseconds; both deserializers multiply the incoming seconds by
	 * 1000.
	 */
	private long startTime;
	private long endTime;
	private String imageTemplate;
	private int brandId;
	private String brandTitle;
	private int episodeId;
	private String episodeTitle;
    private String shortTitle;

	private String name;

	private int seriesNumber;
	private int totalEpisodes;
    private int episodeNumber;

	private String description;
	private String color;
	private String showtimeConfigURL;
	private List<Integer> genreIds;
	private List<EpgTwitterSearch> twitterSearches;
	private List<EpgTwitterList> twitterLists;
	private List<EpgCredit> credits;
	private String slug;
	private List<EpgLink> links;
	private String original_air_date;
    private String broadcastId;
	private boolean episodeEnriched;
	/**
	 * serialize does not write this field, so a binary round trip loses it; only
	 * processEnrichedEpisodeJson sets it.
	 */
	private transient String defaultTwitterHashtag;

	/**
	 * Bit masks combined in statusFlags, so one byte can record both live and new at once.
	 */
	public static final byte IS_NEW = 0x01;
	public static final byte IS_LIVE = 0x02;

	private byte statusFlags;
	private int yearOfMovie;
	private List<String> bookingTypes;
	public static final int NO_BRAND_ID = 0;

	/**
	 * With no bid the numeric event id is used, so channel "abc" and 42 give "c:abc-b:42";
	 * otherwise bid replaces the number, giving "c:abc-b:" followed by bid. Locale.US keeps the %d
	 * digits locale-independent.
	 */
	private String makeChannelBroadcastId(String channelId, int broadcastId, String bid) {
		return bid == null ? String.format(Locale.US, "c:%s-b:%d", channelId, broadcastId) : String.format(Locale.getDefault(), "c:%s-b:%s", channelId, bid);
	}

    @Deprecated
    public EpgProgramme() {

    }

	public EpgProgramme(String channelServiceId) {
		this.channelServiceId = channelServiceId;
	}

	/**
	 * Copies only the fields the broadcast offers; titles, series data and flags keep their
	 * defaults. Because channelBroadcastId is copied, getChannelBroadcastId returns it without
	 * building a new one.
	 */
	public EpgProgramme(TmsChannelBroadcast broadcast) {
		this.channelServiceId = broadcast.getChannelServiceId();
		this.broadcastEventId = broadcast.getBroadcastEventId();
		this.channelBroadcastId = broadcast.getChannelBroadcastId();
		this.channel = broadcast.getChannel();
		this.episodeId = broadcast.getEpisodeId();
		this.startTime = broadcast.getStartTime();
		this.endTime = broadcast.getEndTime();
		this.description = broadcast.getDescription();
		this.brandTitle = broadcast.getTitle();
		this.imageTemplate = broadcast.getImageUrl();
		this.brandId = broadcast.getBrandId();
	}

    public EpgChannel getChannel() {
		// The looked-up channel is not stored in the field, so each call repeats the lookup and
		// can return null.
		return channel != null ? channel : BeldetroApplication.get(Epg.class).getChannelByChannelServiceId(channelServiceId);
	}

	@Override
	public void deserialize(Deserializer input) throws IOException {

		// The read order must mirror serialize exactly. channelServiceId, channelBroadcastId,
		// original_air_date and the primary hashtag are not on the stream, so they stay at
		// whatever they held before.
		this.broadcastEventId = input.readInt();
		// The stream holds seconds, so 3600 read here becomes 3600000 ms.
		startTime = input.readLong() * 1000;
		endTime = input.readLong() * 1000;

		imageTemplate = input.readString();

		episodeEnriched = input.readBoolean();
		episodeId = input.readInt();

		brandTitle = input.readString();
		episodeTitle = input.readString();
        shortTitle = input.readString();

		brandId = input.readInt();
		name = input.readString();

		seriesNumber = input.readInt();
		totalEpisodes = input.readInt();
        episodeNumber = input.readInt();

		description = input.readString();

		color = input.readString();
		slug = input.readString();

		showtimeConfigURL = input.readString();
		genreIds = input.readIntArray();
		twitterSearches = input.readSerializableArray(EpgTwitterSearch.class);
		twitterLists = input.readSerializableArray(EpgTwitterList.class);
		credits = input.readSerializableArray(EpgCredit.class);
		links = input.readSerializableArray(EpgLink.class);
		broadcastId = input.readString();
		statusFlags = input.readByte();
		yearOfMovie = input.readInt();
		bookingTypes = input.readStringArray();

	}

	@Override
	public void serialize(Serializer output) throws IOException {
		// Only a scheduling hint; it does not change what is written.
		Thread.yield();
		output.writeInt(broadcastEventId);
		// Integer division drops sub-second parts, so 1500 ms is written as 1 and reads back as
		// 1000.
		output.writeLong(startTime / 1000);
		output.writeLong(endTime / 1000);

		output.writeString(imageTemplate);

		output.writeBoolean(episodeEnriched);
		output.writeInt(episodeId);

		output.writeString(brandTitle);
		output.writeString(episodeTitle);
        output.writeString(shortTitle);

		output.writeInt(brandId);
		output.writeString(name);

		output.writeInt(seriesNumber);
		output.writeInt(totalEpisodes);
        output.writeInt(episodeNumber);

		output.writeString(description);

		output.writeString(color);
		output.writeString(slug);

		output.writeString(showtimeConfigURL);
		output.writeIntArray(genreIds);
		output.writeSerializableArray(twitterSearches);
		output.writeSerializableArray(twitterLists);
		output.writeSerializableArray(credits);
		output.writeSerializableArray(links);
		output.writeString(broadcastId);

		// A single byte carries both the IS_NEW and IS_LIVE bits.
		output.writeByte(statusFlags);
		output.writeInt(yearOfMovie);
		output.writeStringArray(bookingTypes);

	}

	@Override
	public void deserialize(JsonReader reader) throws IOException, JsonParseException {

		// Unknown keys fall through to skipValue, so extra server fields do not break parsing.
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			if ("bce".equals(name)) {
				this.broadcastEventId = reader.nextInt();
			} else if ("b".equals(name)) {
				broadcastId = reader.nextString();
			} else if ("start".equals(name)) {
				startTime = reader.nextLong() * 1000;
			} else if ("end".equals(name)) {
				endTime = reader.nextLong() * 1000;
			} else if ("offair".equals(name)) {
				// Off-air overwrites the event id with -1, but a "bce" key that appears later in
				// the object replaces it again.
				boolean isOffAir = reader.nextBoolean();
				if (isOffAir) {
					broadcastEventId = -1;
				}
			} else if ("img".equals(name)) {
				imageTemplate = reader.nextString();
			} else if ("eid".equals(name)) {
				episodeId = reader.nextInt();
			} else if ("brand_id".equals(name)) {
				brandId = reader.nextInt();
			} else if ("title".equals(name)) {
				brandTitle = reader.nextString();
			} else if ("etitle".equals(name)) {
				episodeTitle = reader.nextString();
			} else if ("shtitle".equals(name)) {
                shortTitle = reader.nextString();
			} else if ("desc".equals(name)) {
				description = reader.nextString();
			} else if ("color".equals(name)) {
				color = reader.nextString();
			} else if ("is_live".equals(name)) {
				// Flags are only ever set here, never cleared, so false leaves any bit already set
				// unchanged.
				boolean isLive = reader.nextBoolean();
				if (isLive) {
					statusFlags |= IS_LIVE;
				}
			} else if ("is_new".equals(name)) {
				boolean isNew = reader.nextBoolean();
				if (isNew) {
					statusFlags |= IS_NEW;
				}
			} else if ("ryear".equals(name)) {
				yearOfMovie = reader.nextInt();
			} else if ("g".equals(name)) {
				reader.beginArray();
				// Replaces any previous genre list instead of appending to it.
				genreIds = Lists.newArrayList();
				while (reader.hasNext()) {
					genreIds.add(reader.nextInt());
				}
				reader.endArray();
			} else if ("booking_types".equals(name)) {
                reader.beginArray();
	            bookingTypes = Lists.newArrayList();
                while (reader.hasNext()) {
                    // Stored lowercased with the default locale, the same way the bookable checks
                    // lowercase the enum names, so the contains tests compare like with like.
                    String type = reader.nextString().toLowerCase(Locale.getDefault());  // nextString will perform string decoding, numbers included
	                bookingTypes.add(type);
                }
                reader.endArray();
            } else {
				reader.skipValue();
			}
		}
		reader.endObject();
	}

	/**
	 * Overlays enrichment data; keys that are absent leave the current values unchanged. It does
	 * not set episodeEnriched, since setIsEnriched does that separately. Ids and episode numbers
	 * arrive as strings and go through Integer.parseInt, which throws NumberFormatException on
	 * text that is not numeric.
	 */
	public void processEnrichedEpisodeJson(JsonReader reader) throws IOException {
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			if ("episode_id".equals(name)) {
				episodeId = Integer.parseInt(reader.nextString());
			} else if ("title".equals(name)) {
				episodeTitle = reader.nextString();
			} else if ("image".equals(name)) {
				imageTemplate = reader.nextString();
			} else if ("description".equals(name)) {
				description = reader.nextString();
			} else if ("episode_number".equals(name)) {
                episodeNumber = Integer.parseInt(reader.nextString());
            } else if ("series".equals(name)) {
				// The nested series object supplies the total episode count and the series number;
				// its other keys are skipped.
				reader.beginObject();
				while (reader.hasNext()) {
					name = reader.nextName();
					if ("total_episodes".equals(name)) {
						totalEpisodes = reader.nextInt();
					} else if ("series_number".equals(name)) {
						seriesNumber = reader.nextInt();
					} else {
						reader.skipValue();
					}
				}
				reader.endObject();
			} else if ("credits".equals(name)) {
				reader.beginArray();
				// Credits, genres and links are replaced wholesale each time their key appears.
				this.credits = new ArrayList<EpgCredit>();
				while (reader.hasNext()) {
					this.credits.add(new EpgCredit(reader));
				}
				reader.endArray();
			} else if ("genre_ids".equals(name)) {
				reader.beginArray();
				this.genreIds = new ArrayList<Integer>();
				while (reader.hasNext()) {
					this.genreIds.add(reader.nextInt());
				}
				reader.endArray();
			} else if ("brand".equals(name)) {
				reader.beginObject();
				while (reader.hasNext()) {
					name = reader.nextName();
					if ("id".equals(name)) {
						brandId = Integer.parseInt(reader.nextString());
					} else if ("title".equals(name)) {
						brandTitle = reader.nextString();
					} else if ("links".equals(name)) {
						reader.beginArray();
						this.links = new ArrayList<EpgLink>();
						while (reader.hasNext()) {
							this.links.add(new EpgLink(reader));
						}
						reader.endArray();
					} else if ("twitterlists".equals(name)) {
						reader.beginArray();
						// Twitter lists are appended rather than replaced, so lists under "brand"
						// and at the top level build up in one list.
						if (this.twitterLists == null) {
							this.twitterLists = new ArrayList<EpgTwitterList>();
						}
						while (reader.hasNext()) {
							this.twitterLists.add(new EpgTwitterList(reader));
						}
						reader.endArray();
					} else if ("feed".equals(name)) {
						reader.beginObject();
						while (reader.hasNext()) {
							name = reader.nextName();
							if ("color".equals(name)) {
								color = reader.nextString();
							} else {
								reader.skipValue();
							}
						}
						reader.endObject();
					} else {
						reader.skipValue();
					}
				}
				reader.endObject();
			} else if ("twitterlists".equals(name)) {
				reader.beginArray();
				if (this.twitterLists == null) {
					this.twitterLists = new ArrayList<EpgTwitterList>();
				}
				while (reader.hasNext()) {
					this.twitterLists.add(new EpgTwitterList(reader));
				}
				reader.endArray();
			} else if ("twitter_searches".equals(name)) {
				reader.beginArray();
				this.twitterSearches = new ArrayList<EpgTwitterSearch>();

				while (reader.hasNext()) {
					EpgTwitterSearch epgTwitterSearch = new EpgTwitterSearch(reader);
					this.twitterSearches.add(epgTwitterSearch);

					// A search named "ALL", in any case, becomes the primary hashtag; if several
					// match, the last one wins.
					if (epgTwitterSearch.getName().equalsIgnoreCase("ALL")) {
						defaultTwitterHashtag = epgTwitterSearch.getHashtag();
					}
				}
				reader.endArray();
			} else if ("showtime_config".equals(name)) {
				showtimeConfigURL = reader.nextString();
			} else if ("slug".equals(name)) {
				slug = reader.nextString();
			} else if ("movie_release_year".equals(name)) {
				yearOfMovie = reader.nextInt();
			} else if ("original_air_date".equals(name)) {
				original_air_date = reader.nextString();
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
	}
	@Override
	public String getBrandId() {
		// A zero or negative id means no brand, returned as null here; getBrandIdInt maps the same
		// case to -1 and hasBrand to false.
		return brandId <= 0 ? null : Integer.toString(brandId);
	}

    int getBrandIdInt() {
        return brandId <= 0 ? -1 : brandId;
    }

    @Override
    public String getMasterBrandId() {
        EpgChannel channel = getChannel();
        return channel != null ? channel.getMasterbrandId() : null;
    }

    public String getBroadcastId() {
        return broadcastId;
    }

    @Override
	public String getBroadcastEventId() {
		// Off-air programmes yield "-1".
		return Integer.toString(broadcastEventId);
	}

    int getBroadcastEventIdInt() {
        return broadcastEventId;
    }

    /**
     * Built once and cached, so later changes to broadcastId or the channel are not reflected.
     * Null while the programme's channel is unknown.
     */
    public String getChannelBroadcastId() {
		// Nothing is cached until the channel can be resolved, so an early call returns null and a
		// later call may build the id.
		if (channelBroadcastId == null) {
			EpgChannel channel = getChannel();
			if (channel != null) {
				channelBroadcastId = makeChannelBroadcastId(channel.getId(), broadcastEventId, broadcastId);
			}
		}
		return channelBroadcastId;
	}

	public String getImageTemplate() {
		// Relative names get the EPG base URL plus size placeholders, so "abc.jpg" becomes base +
		// "{width}x{height}/abc.jpg". Empty values and values starting with "http" pass through
		// unchanged.
		return !TextUtils.isEmpty(imageTemplate) && !imageTemplate.startsWith("http")
				? BeldetroApplication.get(ServiceUrls.class).getEpgImageBaseUrl() + "{width}x{height}/" + imageTemplate
				: imageTemplate;

	}

	String getRawImageTemplate() {
		return imageTemplate;
	}

	public String getTitle() {
		return brandTitle;
	}

	public String getBrandTitle() {
		return brandTitle;
	}

	public int getTotalEpisodes() {
		return totalEpisodes;
	}

	public String getEpisodeNumber() {
		// Zero or negative episode numbers read as absent (null).
		return episodeNumber <= 0 ? null : Integer.toString(episodeNumber);
	}

	public String getEpisodeTitle() {
		return episodeTitle;
	}

    public String getShortTitle() {
        return shortTitle;
    }

	public String getChannelName() {
		EpgChannel channel = getChannel();
		return channel != null ? channel.getName() : null;
	}

    public String getChannelServiceId() {
		return channelServiceId;
	}

	@Override
	public long getStartTime() {
		return startTime;
	}

	@Override
	public long getEndTime() {
		return endTime;
	}

	public boolean isOffAir() {
		return broadcastEventId == -1;
	}

	public int getEpisodeId() {
		return episodeId;
	}

	public String getShowtimeConfigUrl() {
		return showtimeConfigURL;
	}

	public List<EpgCredit> getCredits() {
		return credits;
	}

	public String getSlug() {
		return slug;
	}

	@Override
	public int getAccentColor() {
		// Parsing is left to ColorUtils; hasAccentColor only checks that the string is non-empty.
		return ColorUtils.safelyParseColor(color);
	}

	public String getOriginalAiringDate() {
		return original_air_date;
	}

	public List<EpgLink> getLinks() {
		return links;
	}

	public List<EpgTwitterSearch> getTwitterSearches() {
		return twitterSearches;
	}

	public List<EpgTwitterList> getTwitterLists() {
		return twitterLists;
	}

	public String getDescription() {
		return description;
	}

	public String getSeriesNumber() {
		// Unlike getEpisodeNumber, only zero maps to null here, so a negative series number is
		// still returned as text.
		return seriesNumber == 0 ? null : Integer.toString(seriesNumber);
	}

	public boolean hasEpisode() {
		return episodeEnriched;
	}

	public boolean hasBrand() {
		return brandId > 0;
	}

	public List<Integer> getGenreIds() {
		return genreIds;
	}

	public String getServiceId() {
		return channelServiceId;
	}

	public String getPrimaryHashtag() {
		return defaultTwitterHashtag;
	}

	public byte getStatusFlags() {
		return statusFlags;
	}

	public boolean isLive() {
		// Mask test on the byte, so statusFlags 0x03 makes both isLive and isNew true.
		return (statusFlags & IS_LIVE) == IS_LIVE;
	}

	public boolean isNew() {
		return (statusFlags & IS_NEW) == IS_NEW;
	}

	public int getYearOfMovie() {
		return yearOfMovie;
	}

	public List<String> getBookingTypes() {
        return bookingTypes;
    }

	@Override
	public String toString() {
		// Prints the raw channelBroadcastId field, which stays null until getChannelBroadcastId
		// has built it or the broadcast constructor has copied it.
		return brandTitle + " (" + brandId + ") , episode " + episodeId + " of series " + seriesNumber + "\n" + channelServiceId + ", " + broadcastEventId + ", " + channelBroadcastId + "\n" + startTime + " to " + endTime + "\n";
	}

	@Override
	public boolean isBroadcastEventBookable() {
		// A missing list means no restrictions were given, so the programme counts as bookable. An
		// empty list makes both checks false.
		if(bookingTypes == null){
			return true;
		}

		// The enum name lowercases to "bce", matching the lowercase values stored during JSON
		// parsing.
		String type = BookingType.BCE.name().toLowerCase(Locale.getDefault());
		return bookingTypes.contains(type);
	}

	@Override
	public boolean isBrandBookable() {
		if(bookingTypes == null){
			return true;
		}

		// Lowercases to "brand" for the same comparison.
		String type = BookingType.BRAND.name().toLowerCase(Locale.getDefault());
		return bookingTypes.contains(type);
	}

	public boolean isEnriched() {
		return episodeEnriched;
	}
	/**
	 * Sets the flag that both hasEpisode and isEnriched report, and that serialize writes to the
	 * stream.
	 */
	void setIsEnriched(boolean isEnriched) {
		episodeEnriched = isEnriched;
	}

	@Override
	public boolean hasAccentColor() {
		return !TextUtils.isEmpty(color);
	}

	/**
	 * Each constant carries a distinct bit in slot, but the bookable checks in this class compare
	 * by lowercased name, not by slot.
	 */
	public enum BookingType {

        BCE((byte) 0x01),
        BRAND((byte) 0x02);

        public byte slot;

        BookingType(byte slot) {
            this.slot = slot;
        }
    }

}
