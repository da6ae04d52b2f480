/*
 * Parcelable Topic holding an id, a name, a results URL and an optional search query. Parcel
 * writing and reading use the same field order.
 */
package com.beldetro.android.caa.zeetags;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.beldetro.android.caa.ui.topic.Topic;

public class ZeetagTopic implements Parcelable, Topic {
	private String id;
	private String name;
	private String results;
    private String twitter_search_query;

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getUrl() {
		// The URL a Topic exposes is the results field.
		return results;
	}

	@Override
	public String getTitle() {
		return getName();
	}

    @Override
    public String getTwitterSearchQuery() {
        // Falls back to the name when the query is null or empty.
        return !TextUtils.isEmpty(twitter_search_query) ? twitter_search_query : getName();
    }

    @Override
	public String getDownloadsRef() {
		// Always null for this topic type.
		return null;
	}

	public static final Parcelable.Creator<ZeetagTopic> CREATOR = new Parcelable.Creator<ZeetagTopic>() {
		@Override
		public ZeetagTopic createFromParcel(Parcel in) {
			// Reads the strings in exactly the order writeToParcel writes them; changing one order
			// without the other would shift fields.
			ZeetagTopic topic = new ZeetagTopic();
			topic.id = in.readString();
			topic.name = in.readString();
			topic.results = in.readString();
            topic.twitter_search_query = in.readString();
			return topic;
		}

		@Override
		public ZeetagTopic[] newArray(int size) {
			return new ZeetagTopic[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(results);
        dest.writeString(twitter_search_query);
	}

}
