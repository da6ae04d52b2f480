/*
 * Holds an activity event's URI, image template and optional target, and carries them across
 * Android parcels. writeToParcel and the Parcel constructor must write and read the same fields in
 * the same order. One presence byte decides whether the four target strings follow, and CREATOR
 * sends unparceling to that constructor.
 */
package com.beldetro.android.caa.tvrooms.models.data;

import android.os.Parcel;
import android.os.Parcelable;

public class UserActivityEvent implements Parcelable {

    public static class MetaTarget {
        private String id;
        private String kind;
        private String title;
        private String subtitle;
    }

    private String uri;

    private String image_template;

    private MetaTarget target;

    public UserActivityEvent() {
        super();
    }

    /**
     * Reads in the order writeToParcel writes: two strings, a presence byte, then the target
     * strings only when that byte is 1.
     */
    public UserActivityEvent(Parcel in) {
        super();
        this.uri = in.readString();
        this.image_template = in.readString();

        boolean hasTarget = in.readByte() == 1;

        if (hasTarget) {
            this.target = new MetaTarget();
            this.target.id = in.readString();
            this.target.kind = in.readString();
            this.target.title = in.readString();
            this.target.subtitle = in.readString();
        }
    }

    /**
     * The target getters return null when there is no target, as after the no-argument constructor
     * or a parcel whose presence byte was 0.
     */
    public String getTargetKind() {
        return null == target ? null : target.kind;
    }

    public String getTargetTitle() {
        return null == target ? null : target.title;
    }

    public String getTargetSubtitle() {
        return null == target ? null : target.subtitle;
    }

    public String getUri() {
        return uri;
    }

    public String getImageTemplate() {
        return image_template;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uri);
        dest.writeString(image_template);

        if (null == target) {
            dest.writeByte((byte) 0);
        }
        else {
            dest.writeByte((byte) 1);
            dest.writeString(target.id);
            dest.writeString(target.kind);
            dest.writeString(target.title);
            dest.writeString(target.subtitle);
        }
    }

    public static final Parcelable.Creator<UserActivityEvent> CREATOR = new Parcelable.Creator<UserActivityEvent>() {

        @Override
        public UserActivityEvent createFromParcel(Parcel in) {
            return new UserActivityEvent(in);
        }

        @Override
        public UserActivityEvent[] newArray(int size) {
            return new UserActivityEvent[size];
        }
    };
}
