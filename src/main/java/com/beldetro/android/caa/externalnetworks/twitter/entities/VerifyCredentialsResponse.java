package com.beldetro.android.caa.externalnetworks.twitter.entities;

/**
 * The user returned by account/verify_credentials. Field names keep the snake_case key names
 * because they are filled by name.
 */
public class VerifyCredentialsResponse {

    private String name;
    private String screen_name;

    public String getName() {
        return name;
    }

    public String getScreenName() {
        return screen_name;
    }
}
