/*
 * Holds one channel broadcast read from a JSON object, with its nested channel and service
 * details, and exposes the values to package code. Fields are filled by streaming through the
 * object with a Gson JsonReader. Top-level keys go into this object's fields, while the "channel"
 * object and its inner "service" object go into the owned EpgChannel.
 */
package epg;

import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;

import data.Deserializer;
import data.JsonSerializable;
import data.Serializer;

import java.io.IOException;

public class TmsChannelBroadcast implements JsonSerializable {

	private EpgChannel channel;
	private String title, brandId, description, imageUrl, channelBroadcastId, broadcastEventId, episodeId;
	private long startTime, endTime;

	/**
	 * The channel is created up front so the nested "channel" object has somewhere to be written,
	 * and getChannel never returns null.
	 */
	public TmsChannelBroadcast() {
		channel = new EpgChannel();
	}

	@Override
	public void serialize(Serializer output) throws IOException {
	}

	@Override
	public void deserialize(Deserializer input) throws IOException {
	}

	@Override
	public void deserialize(JsonReader reader) throws IOException, JsonParseException {
		// Keys are matched by exact name, and unknown keys at every level are skipped with
		// skipValue, so extra fields in the response don't break parsing.
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			if ("id".equals(name)) {
				channelBroadcastId = reader.nextString();
			} else if ("channel".equals(name)) {
				reader.beginObject();
				while (reader.hasNext()) {
					name = reader.nextName();
					if ("id".equals(name)) {
						channel.setId(reader.nextString());
					} else if ("logical_channel_number".equals(name)) {
						// Each logical_channel_number value is passed to addLCN instead of a
						// setter.
						channel.addLCN(reader.nextString());
					} else if ("service".equals(name)) {
						reader.beginObject();
						while (reader.hasNext()) {
							name = reader.nextName();
							if ("id".equals(name)) {
								channel.setServiceId(reader.nextString());
							} else if ("name".equals(name)) {
								channel.setName(reader.nextString());
							} else if ("logo".equals(name)) {
								channel.setLogo(reader.nextString());
							} else if ("masterbrand_id".equals(name)) {
								channel.setMasterbrandId(reader.nextString());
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
			} else if ("broadcastevent_id".equals(name)) {
				broadcastEventId = reader.nextString();
			} else if ("episode_id".equals(name)) {
				episodeId = reader.nextString();
			} else if ("brand_id".equals(name)) {
				brandId = reader.nextString();
			} else if ("title".equals(name)) {
				title = reader.nextString();
			} else if ("description".equals(name)) {
				description = reader.nextString();
			} else if ("image".equals(name)) {
				imageUrl = reader.nextString();
			} else if ("start_time".equals(name)) {
				startTime = reader.nextLong();
			} else if ("end_time".equals(name)) {
				endTime = reader.nextLong();
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
	}

	String getTitle() {
		return title;
	}

	EpgChannel getChannel() {
		return channel;
	}

	String getChannelServiceId() {
		return channel.getServiceId();
	}

	/**
	 * IDs are kept as strings and parsed on each call, so a missing or non-numeric value throws
	 * NumberFormatException here rather than during parsing.
	 */
	int getBroadcastEventId() {
		return Integer.parseInt(broadcastEventId);
	}

	String getChannelBroadcastId() {
		return channelBroadcastId;
	}

	int getEpisodeId() {
		return Integer.parseInt(episodeId);
	}

	long getStartTime() {
		return startTime;
	}

	long getEndTime() {
		return endTime;
	}

	String getDescription() {
		return description;
	}

	String getImageUrl() {
		return imageUrl;
	}

	/**
	 * A missing brand_id gives 0 instead of throwing, unlike the broadcast event and episode IDs.
	 */
	int getBrandId() {
		return brandId == null ? 0 : Integer.parseInt(brandId);
	}
}
