package com.beldetro.android.caa.tvrooms.models.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.beldetro.android.caa.home.feed.json.FeedContent;
import com.beldetro.android.caa.home.feed.json.OriginalEntity;

/**
 * A simple version of FeedContent (without recursive crosspost data) to include in a crosspost response.
 * Must match actual FeedContent as much as possible; this is used to POST data back to API.
 */
public class CrosspostSource implements Parcelable {

	private final OriginalEntity original_entity;
	private final String content_type;
	private final String content_id;

	/**
	 * content must be non-null. Only its original entity, type and id are copied, so nested
	 * crosspost data is left out.
	 */
	public CrosspostSource(FeedContent content) {
		this.original_entity = content.getOriginalEntity();
		this.content_type = content.getContentType();
		this.content_id = content.getContentId();
	}

	/**
	 * Read order must match writeToParcel: original entity, type, id. CrosspostContentWrapper
	 * appends its own field after these, so inserting a field here shifts both classes.
	 */
	public CrosspostSource(Parcel in) {
		original_entity = in.readParcelable(CrosspostSource.class.getClassLoader());
		content_type = in.readString();
		content_id = in.readString();
	}

	@Override public int describeContents() {
		return 0;
	}

	@Override public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(original_entity, flags);
		dest.writeString(content_type);
		dest.writeString(content_id);
	}

	public static final Parcelable.Creator<CrosspostSource> CREATOR
		= new Parcelable.Creator<CrosspostSource>() {

		public CrosspostSource createFromParcel(Parcel in) {
			return new CrosspostSource(in);
		}

		public CrosspostSource[] newArray(int size) {
			return new CrosspostSource[size];
		}
	};
}
