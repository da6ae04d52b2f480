/*
 * Reads and writes one watched-event record in two formats. The JSON form is read by key through a
 * streaming JsonReader. The binary form is written and read by position with Serializer and
 * Deserializer, in a fixed order: two strings, then two longs. serialize and
 * deserialize(Deserializer) must keep that same order, or the fields shift into one another. A
 * time that is missing becomes null, is written as Long.MIN_VALUE, and is read back as null again.
 */
package com.beldetro.android.caa.user.connector.watching;

import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;

import data.Deserializer;
import data.JsonSerializable;
import data.Serializer;

import java.io.IOException;
import java.util.Date;

public class WatchingResponse implements JsonSerializable {

	private String broadcastevent_id;
	private String masterbrand_id;
	private Date start_time;
	private Date end_time;

	@Override
	public void deserialize(JsonReader in) throws IOException, JsonParseException {
		// Keys can come in any order and unknown keys are skipped; a JSON null under any of the
		// four known keys is rejected by the nextString or nextLong call for it.
		in.beginObject();
		while (in.hasNext()) {
			String name = in.nextName();
			if ("broadcastevent_id".equals(name)) {
				broadcastevent_id = in.nextString();
			} else if ("masterbrand_id".equals(name)) {
				masterbrand_id = in.nextString();
			} else if ("start_time".equals(name)) {
				// The times are read as epoch milliseconds; for example 0 gives
				// 1970-01-01T00:00:00Z.
				start_time = new Date(in.nextLong());
			} else if ("end_time".equals(name)) {
				end_time = new Date(in.nextLong());
			} else {
				in.skipValue();
			}
		}
		in.endObject();
	}

	@Override
	public void serialize(Serializer out) throws IOException {
		out.writeString(broadcastevent_id);
		out.writeString(masterbrand_id);
		// A JSON source may have left either time unset; an unset time is stored as Long.MIN_VALUE.
		out.writeLong(start_time != null ? start_time.getTime() : Long.MIN_VALUE);
		out.writeLong(end_time != null ? end_time.getTime() : Long.MIN_VALUE);
	}

	/**
	 * Reverses the sentinel used in serialize. As a side effect, a real date at exactly
	 * Long.MIN_VALUE milliseconds would also come back as null.
	 */
	private static Date toDate(long millis) {
		return millis == Long.MIN_VALUE ? null : new Date(millis);
	}

	@Override
	public void deserialize(Deserializer in) throws IOException {
		broadcastevent_id = in.readString();
		masterbrand_id = in.readString();
		start_time = toDate(in.readLong());
		end_time = toDate(in.readLong());
	}

	public String getBroadcastevent_id() {
		return broadcastevent_id;
	}

	public String getMasterbrand_id() {
		return masterbrand_id;
	}

	public Date getStart_time() {
		return start_time;
	}

	public Date getEnd_time() {
		return end_time;
	}

}
