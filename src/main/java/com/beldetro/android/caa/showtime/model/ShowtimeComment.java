/*
 * Carries a comment card's text, heading, message and logo, read from the query parameters of a
 * URI, and passes them between Android components as a Parcelable. The four strings are written
 * and read in the same fixed order.
 */
package com.beldetro.android.caa.showtime.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class ShowtimeComment implements Parcelable {
    /**
     * Query parameter names looked up in the URI constructor.
     */
    public final static String COMMENT_TEXT = "text",
            COMMENT_HEADING = "heading",
            COMMENT_MESSAGE = "message",
            COMMENT_LOGO = "logo";

    private String text;
    private String heading;
    private String message;
    private String logo;

    /**
     * Any parameter missing from the URI leaves its field null.
     */
    public ShowtimeComment(Uri uri) {
        text = uri.getQueryParameter(COMMENT_TEXT);
        heading = uri.getQueryParameter(COMMENT_HEADING);
        message = uri.getQueryParameter(COMMENT_MESSAGE);
        logo = uri.getQueryParameter(COMMENT_LOGO);
    }

    public ShowtimeComment(Parcel in) {
        readFromParcel(in);
    }

    public String getText() {
        return text;
    }

    public String getHeading() {
        return heading;
    }

    public String getMessage() {
        return message;
    }

    public String getLogo() {
        return logo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Order must match readFromParcel exactly, or fields are restored into the wrong slots.
        out.writeString(text);
        out.writeString(heading);
        out.writeString(message);
        out.writeString(logo);
    }

    /**
     * Public so an existing instance can be refilled from a parcel written by writeToParcel.
     */
    public void readFromParcel(Parcel in) {
        text=in.readString();
        heading=in.readString();
        message=in.readString();
        logo=in.readString();
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<ShowtimeComment> CREATOR
            = new Parcelable.Creator<ShowtimeComment>() {
        public ShowtimeComment createFromParcel(Parcel in) {
            return new ShowtimeComment(in);
        }

        public ShowtimeComment[] newArray(int size) {
            return new ShowtimeComment[size];
        }
    };

}
