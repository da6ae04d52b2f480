/*
 * Kinds of followable entity, each with a display label from getLabel; FollowUrls routes USER
 * apart from all the others.
 */
package com.beldetro.android.caa.follow;

public enum FollowableType {
    USER("User"),
    SHOW("TV Show"),
    CELEBRITY("Celebrity"),
    TV_ROOM("TV Room"),
    GENRE("Genre"),
    GAME("Game"),
    NOT_FOLLOWABLE("Not follwable");

    private final String mLabel;

    private FollowableType(String label) {
        mLabel = label;
    }

    public String getLabel() {
        return mLabel;
    }
}
