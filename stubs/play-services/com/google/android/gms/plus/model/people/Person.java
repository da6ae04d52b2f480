package com.google.android.gms.plus.model.people;

/**
 * Stand-in for Google Play Services (not served): a Google+ profile, the fields the app reads.
 * The birthday is yyyy-MM-dd.
 */
public interface Person {

    boolean hasDisplayName();

    String getDisplayName();

    boolean hasBirthday();

    String getBirthday();

    boolean hasId();

    String getId();
}
