package com.beldetro.android.caa.tvrooms.models.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.beldetro.android.caa.home.feed.json.FeedContent;

/**
 * Acts as both a complete FeedContent for pretty rendering by the view adapters, and the small wrapper
 * used for crosspost source reporting back to the API.
 */
public class CrosspostContentWrapper extends CrosspostSource {

	/**
	 * The same FeedContent the superclass reduces. It is kept whole for rendering, while the
	 * superclass fields form the part reported to the API.
	 */
	private FeedContent full_content;

	public CrosspostContentWrapper(FeedContent content) {
		super(content);
		full_content = content;
	}

	/**
	 * The superclass reads its fields first, so the full content must come after them, mirroring
	 * writeToParcel.
	 */
	public CrosspostContentWrapper(Parcel in) {
		super(in);
		full_content = in.readParcelable(CrosspostContentWrapper.class.getClassLoader());
	}

	public FeedContent getFullContent() {
		return full_content;
	}

	@Override public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(full_content, flags);
	}

	public static final Parcelable.Creator<CrosspostContentWrapper> CREATOR
		= new Parcelable.Creator<CrosspostContentWrapper>() {

		public CrosspostContentWrapper createFromParcel(Parcel in) {
			return new CrosspostContentWrapper(in);
		}

		public CrosspostContentWrapper[] newArray(int size) {
			return new CrosspostContentWrapper[size];
		}
	};

}
