/*
 * Holds topic data for a cast or crew credit, such as one tapped without an entity id. It starts
 * from just the credit's topic URL and name, and fillTopic later fills it from a JSON response. It
 * travels between Android components as a Parcelable, so writeToParcel and CREATOR must keep the
 * same field order. Two URLs are kept apart: mTopicUrl comes from the credit the topic was made
 * for, while mUrl is read from the JSON.
 */
package com.beldetro.android.caa.ui.programme.show.castandcrew;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.stream.JsonReader;
import com.beldetro.android.caa.ui.topic.Topic;
import com.beldetro.android.caa.utils.Logger;

import epg.EpgCredit;

import java.io.IOException;

public class CastAndCrewTopic implements Topic {

    private static final String CAST_AND_CREW_TOPIC = "topic";
    private static final String CAST_AND_CREW_ID = "id";
    private static final String CAST_AND_CREW_TITLE = "title";
    private static final String CAST_AND_CREW_URL = "url";
    private static final String CAST_AND_CREW_TWITTER_SEARCH_QUERY = "twitter_search_query";
    private static final String CAST_AND_CREW_DOWNLOADS_HREF = "downloads_href";
    private static String TAG = CastAndCrewTopic.class.getSimpleName();

    private String mId;
    private String mTitle;
    private String mUrl;
    private String mTwitterSearchQuery;
    private String mDownloadsRef;

    private String mName;
    private String mTopicUrl;
    /**
     * Carried through parcelling as a 1 or 0 byte; the JSON parsing below does not set it.
     */
    public boolean mEnriched;


    public static CastAndCrewTopic makeTopic(EpgCredit credit) {
        // A topic already stored on the credit is reused, keeping any fields filled earlier;
        // otherwise a bare one is built.
        CastAndCrewTopic topic = credit.getTopic();
        if(topic == null) {
            topic = makeTopic(credit.getTopicUrl(), credit.getName());
        }
        return topic;
    }

    public static CastAndCrewTopic makeTopic(String url, String name) {
        // Only the URL and name are set; id, title, url, query and downloads ref stay null until
        // fillTopic fills them, so their getters return null before then.
        CastAndCrewTopic topic = new CastAndCrewTopic();
        topic.mTopicUrl = url;
        topic.mName = name;
        return topic;
    }

    @Override
    public String getUrl() {
        // Returns the URL parsed from JSON, not the credit's topic URL that getTopicUrl gives.
        return mUrl;
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public String getName() {
        return mName;
    }

    public String getTopicUrl() {
        return mTopicUrl;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public String getTwitterSearchQuery() {
        return mTwitterSearchQuery;
    }

    @Override
    public String getDownloadsRef() {
        return mDownloadsRef;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match createFromParcel exactly; a new field has to go at the same
        // position in both, or every later field is read into the wrong member.
        dest.writeString(mId);
        dest.writeString(mName);
        dest.writeString(mTopicUrl);
        dest.writeString(mTitle);
        dest.writeString(mUrl);
        dest.writeString(mTwitterSearchQuery);
        dest.writeString(mDownloadsRef);
        // The boolean is written as a byte, 1 or 0, and read back as true only for 1.
        dest.writeByte((byte)(mEnriched?1:0));
    }

    public static final Parcelable.Creator<CastAndCrewTopic> CREATOR = new Parcelable.Creator<CastAndCrewTopic>() {
        public CastAndCrewTopic createFromParcel(Parcel in) {
            CastAndCrewTopic topic = new CastAndCrewTopic();
            topic.mId = in.readString();
            topic.mName = in.readString();
            topic.mTopicUrl = in.readString();
            topic.mTitle = in.readString();
            topic.mUrl = in.readString();
            topic.mTwitterSearchQuery = in.readString();
            topic.mDownloadsRef = in.readString();
            topic.mEnriched = in.readByte()==1;
            return topic;
        }

        public CastAndCrewTopic[] newArray(int size) {
            return new CastAndCrewTopic[size];
        }
    };



    public boolean fillTopic(JsonReader reader) throws IOException {



        String topicTagName;
        String indexTagName;
        try {


            // The top level must be an object; only its topic member is read, and every other
            // member is skipped, as are unknown keys inside topic.
            reader.beginObject();
            while (reader.hasNext()) {
                topicTagName = reader.nextName();
                if (CAST_AND_CREW_TOPIC.equals(topicTagName)) {
                    reader.beginObject();
                    while (reader.hasNext()) {
                        indexTagName = reader.nextName();
                        if (CAST_AND_CREW_ID.equals(indexTagName)) {
                            mId = reader.nextString();
                        } else if (CAST_AND_CREW_TITLE.equals(indexTagName)) {
                            mTitle = reader.nextString();
                        } else if (CAST_AND_CREW_URL.equals(indexTagName)) {
                            mUrl = reader.nextString();
                        } else if (CAST_AND_CREW_TWITTER_SEARCH_QUERY.equals(indexTagName)) {
                            mTwitterSearchQuery = reader.nextString();
                        } else if (CAST_AND_CREW_DOWNLOADS_HREF.equals(indexTagName)) {
                            mDownloadsRef = reader.nextString();
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                } else {
                    reader.skipValue();
                }
            }
            // Returns true only when all five fields are non-null. A topic with id, title and url
            // but no downloads_href returns false, yet the three fields stay set, and fields set
            // by an earlier call also count.
            return mId != null && mTitle != null && mUrl != null && mTwitterSearchQuery != null && mDownloadsRef != null;
        } catch (IOException ioe) {
            // Read failures are logged and returned as false rather than thrown, so callers see
            // the same result as for incomplete data.
            Logger.e(TAG, "IOException reading topic data", ioe);
            return false;
        }

    }
}
