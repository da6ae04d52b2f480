/*
 * Collects the fields of a profile update through chained setters that each return this, so a
 * caller sets only the fields it changes. Gson writes each field under the key in its annotation
 * or under its own name. Dates and picture origins are turned into strings when set.
 */
package com.beldetro.android.caa.authentication.model;

import android.text.format.DateFormat;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.Locale;

public class UpdateRequest {
    private String username;
    @SerializedName("email_address")
    private String emailAddress;
    private String password;
    private String description;
    @SerializedName("display_name")
    private String displayName;
    @SerializedName("date_of_birth")
    private String dateOfBirth;
    @SerializedName("profile_picture")
    private String profilePicture;
    @SerializedName("profile_picture_origin")
    private String profilePictureOrigin;
    @SerializedName("cover_image")
    private String coverImage;
    public UpdateRequest setUsername(String username) {
        this.username = username;

        return this;
    }

    public UpdateRequest setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;

        return this;
    }

    public UpdateRequest setDisplayName(String displayName) {
        this.displayName = displayName;

        return this;
    }

    public UpdateRequest setPassword(String password) {
        this.password = password;

        return this;
    }

    /**
     * A null Calendar clears the date. Otherwise the android.text.format.DateFormat pattern gives
     * a year-month-day string, for example 5 March 1990 becomes 1990-03-05.
     */
    public UpdateRequest setDateOfBirth(Calendar dateOfBirth) {
        if(dateOfBirth == null) {
            this.dateOfBirth = null;
        } else {
            this.dateOfBirth = DateFormat.format("yyyy-MM-dd", dateOfBirth).toString();
        }

        return this;
    }

    public UpdateRequest setDescription(String description) {
        this.description = description;

        return this;
    }

    /**
     * origin must not be null. Its name is lower-cased, e.g. BELDETRO becomes "beldetro".
     */
    public UpdateRequest setProfilePicture(String profilePicture, ProfilePictureOrigin origin) {
        this.profilePicture = profilePicture;
        // Locale.ROOT keeps the lower-casing the same on every device, so the origin string does
        // not change with the user's language settings.
        this.profilePictureOrigin = origin.name().toLowerCase(Locale.ROOT);

        return this;
    }

    public UpdateRequest setCoverImage(String coverImage) {
        this.coverImage = coverImage;

        return this;
    }

    public enum ProfilePictureOrigin {
        FACEBOOK,
        TWITTER,
        BELDETRO
    }
}
