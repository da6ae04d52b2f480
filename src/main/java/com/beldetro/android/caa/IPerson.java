/*
 * Contract for a person that can be followed and passed between Android components as a
 * Parcelable, exposing profile images, social identifiers, descriptions, a background resource and
 * a profile launcher.
 */
package com.beldetro.android.caa;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcelable;

import com.beldetro.android.caa.follow.Followable;

@SuppressLint("ParcelCreator")
public interface IPerson extends Followable, Parcelable {
    /**
     * The flag selects which variant of the profile image URL is returned.
     */
    String getProfileImageUrl(boolean big);

    String getFacebookId();

    String getTwitterId();

    String getTwitterScreenName();

    String getTwitterDescription();

    String getDescription();

    int getBackgroundResourceId();

    boolean isUser();

    void launchProfile(Context context);

    @Override
    String toString();
}
