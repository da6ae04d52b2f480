/*
 * Downloads and caches the list of programme genres, each with a numeric id and a name, and keeps
 * a per-genre counter that callers fill in. getUrl builds the CDN path from the lowercased TVC,
 * and the base download is given a refresh period of 0. resetGenreCounters zeroes every counter
 * and bumpGenreCount then increments one genre at a time, so a count only means something after a
 * reset followed by a run of bumps. Lookups by id scan the list linearly.
 */
package epg;

import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.config.ServiceUrls;

import data.Deserializer;
import data.JsonSerializable;
import data.Serializable;
import data.Serializer;
import data.SimpleDownload;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import misc.AsyncTask;

public class EpgGenres extends SimpleDownload {
    public final static int GENRE_ID_NONE = 0;

    EpgGenres(Epg epg) {
        super("genres", epg.getFilePath("genres.dat"), 0, AsyncTask.NETWORK_EXECUTOR_EPG);
    }

    @Override
    public String getUrl() {
        String url = BeldetroApplication.get(ServiceUrls.class).getEpgBaseUrlCDN()
                + "1/" + BeldetroApplication.get(AppPreferences.class).getTVC().toLowerCase(Locale.getDefault())
                + "/genres";
        return url;
    }

    @Override
    public Serializable createDataInstance() {
        return new Data();
    }

    void resetGenreCounters() {
        Data data = (Data)currentData;
        if (data != null) {
            for (Genre genre : data.genres) {
                genre.currentCount = 0;
            }
        }
    }

    void bumpGenreCount(int id) {
        Data data = (Data)currentData;
        // Id 0 (GENRE_ID_NONE) is ignored, and so is a call made while no list is loaded. Only the
        // first genre with a matching id is bumped.
        if (!(id == GENRE_ID_NONE || data == null)) {
            for (Genre genre : data.genres) {
                if (genre.id == id) {
                    ++genre.currentCount;
                    break;
                }
            }
        }
    }

    List<Genre> getGenres() {
        List<Genre> genres = new ArrayList<Genre>();
        Data data = (Data)currentData;
        if (data != null) {
            // The returned list is a new object but holds the same Genre objects, so their
            // counters stay live.
            genres.addAll(data.genres);
        }
        return genres;
    }

    String getGenreName(int id) {
        Data data = (Data)currentData;
        if (data != null) {
            for (Genre genre : data.genres) {
                if (genre.id == id) {
                    return genre.name;
                }
            }
        }
        return null;
    }

    public static class Genre implements JsonSerializable {
        public long id;
        public String name;
        public int channelCount;
        /**
         * This field is transient and serialize never writes it, so counts start at 0 after
         * loading and are not part of the stored data.
         */
        public transient int currentCount;

        public void serialize(Serializer output) throws IOException {
            output.writeLong(id);
            output.writeString(name);
            output.writeInt(channelCount);
        }
        public void deserialize(Deserializer input) throws IOException {
            id   = input.readLong();
            name = input.readString();
            channelCount = input.readInt();
        }
        /**
         * Only id and name are taken from JSON and every other key is skipped. channelCount is
         * therefore not set here and stays 0.
         */
        public void deserialize(JsonReader reader) throws IOException,JsonParseException {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if ("id".equals(name)) {
                    id = reader.nextLong();
                } else if ("name".equals(name)) {
                    this.name = reader.nextString();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        }
    }

    public static class Data implements JsonSerializable {
        List<Genre> genres = new ArrayList<Genre>();

        public void serialize(Serializer output) throws IOException {
            output.writeSerializableArray(genres);
        }
        public void deserialize(Deserializer input) throws IOException {
            // Unlike the JSON path, this replaces the list object rather than clearing it.
            genres = input.readSerializableArray(Genre.class);
        }
        public void deserialize(JsonReader reader) throws IOException,JsonParseException {
            genres.clear();
            reader.beginArray();
            while (reader.hasNext()) {
                Genre genre = new Genre();
                genre.deserialize(reader);
                genres.add(genre);
            }
            reader.endArray();
        }
    }
}
