package com.beldetro.android.caa.externalnetworks.twitter;

/**
 * The author of a tweet as Twitter's JSON gives it. Gson fills the fields by name, so they keep the
 * snake_case key names.
 */
public class TweetUser {

    private long id;
    private String screen_name;
    private String name;
    private String profile_image_url;

    public long getId() {
        return id;
    }

    public String getScreenName() {
        return screen_name;
    }

    public void setScreenname(String screenName) {
        this.screen_name = screenName;
    }

    public String getRealName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProfileImageUrl() {
        return profile_image_url;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profile_image_url = profileImageUrl;
    }
}
