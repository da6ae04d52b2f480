/*
 * A user's settings record as filled by Gson: EPG preferences, privacy choices, language,
 * notification delivery mode and per-key notification flags. As a Parcelable it writes its EPG,
 * privacy and language values in a fixed order. The nested NotificationDelivery enum ties each
 * delivery mode to its wire string and a display label.
 */
package com.beldetro.android.caa.user.connector.user;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.beldetro.android.caa.R;

import java.util.Map;

public class UserSettings implements Parcelable
{
    public static final String NOTIFICATION_DELIVERY_KEY = "notifications.delivery";

    private UserEpg epg;
    private UserPrivacy privacy;

    /**
     * Gson matches the JSON key "notifications.delivery" literally; the dot is part of the key,
     * not a path.
     */
    @SerializedName(NOTIFICATION_DELIVERY_KEY)
    private NotificationDelivery delivery;

    private String language;

    private Map<String, Boolean> notifications;

    public UserSettings()
    {
    }

    /**
     * delivery and notifications stay null.
     */
    public UserSettings(UserEpg userEpg, UserPrivacy userPrivacy, String language)
    {
        epg = userEpg;
        privacy = userPrivacy;
        this.language = language;
    }

    protected UserSettings(Parcel in)
    {
        readFromParcel(in);
    }

    public NotificationDelivery getDelivery()
    {
        return delivery;
    }

    public UserEpg getEpg()
    {
        return epg;
    }

    public UserPrivacy getPrivacy()
    {
        return privacy;
    }

    public String getLanguage()
    {
        return language;
    }

    /**
     * Returns the map held by this object, not a copy, so a caller's changes show up here; null
     * when no notifications entry was read.
     */
    public Map<String, Boolean> getNotificationValues()
    {
        return notifications;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Order is epg, privacy, language; readFromParcel reads the same order, and privacy goes
        // through UserPrivacy's own writeToParcel.
        dest.writeParcelable(epg, flags);
        dest.writeParcelable(privacy, flags);
        dest.writeString(language);
    }

    private void readFromParcel(Parcel in)
    {
        epg = in.readParcelable(UserEpg.class.getClassLoader());
        privacy = in.readParcelable(UserPrivacy.class.getClassLoader());
        language = in.readString();
    }

    public static final Parcelable.Creator<UserSettings> CREATOR = new Parcelable.Creator<UserSettings>()
    {
        @Override
        public UserSettings createFromParcel(Parcel in)
        {
            return new UserSettings(in);
        }

        @Override
        public UserSettings[] newArray(int size)
        {
            return new UserSettings[size];
        }
    };

    public enum NotificationDelivery
    {
        @SerializedName("emailnpush")
        EMAIL_AND_PUSH(R.string.settings_notifications_email_and_push, "emailnpush"),
        @SerializedName("emailonly")
        EMAIL_ONLY(R.string.settings_notifications_email_only, "emailonly"),
        @SerializedName("pushonly")
        PUSH_ONLY(R.string.settings_notifications_push_only, "pushonly"),
        @SerializedName("nonotifications")
        NONE(R.string.settings_notifications_none, "nonotifications");

        private final int mLabelResId;
        private final String mSerializedName;

        NotificationDelivery(int labelResId, String serializedName)
        {
            mLabelResId = labelResId;
            mSerializedName = serializedName;
        }

        /**
         * Resolved through the given Context, so the text follows the app's current resources and
         * locale.
         */
        public String getLabel(Context context)
        {
            return context.getString(mLabelResId);
        }

        public String getSerializedName()
        {
            return mSerializedName;
        }
    }
}
