package com.beldetro.android.caa.authentication.model;

/**
 * Using for creating a request to connect to social network using post request.
 */
public class ConnectRequest {
    /**
     * TwitterInfo: contain token and secret to be able to use the connect function.
     */
    private TwitterInfo twitter;

    /**
     * FacebookInfo: contain token to be able to use the connect function.
     */
    private FacebookInfo facebook;

    /**
     * GoogleInfo: contain token to be able to use the connect function.
     */
    private GoogleInfo google;

    /**
     * Creates ConnectRequest object.
     * @param token twitter token
     * @param secret twitter secret
     * @return A new post request
     */
    public static ConnectRequest createConnectToTwitter(final String token, final String secret) {
        // Each factory fills exactly one of twitter, facebook or google and leaves the other two
        // null.
        ConnectRequest request = new ConnectRequest();
        request.setTwitter(new TwitterInfo(token,secret));
        return request;
    }

    /**
     * Creates ConnectRequest object.
     * @param facebookToken facebook token
     * @return A new post request
     */
    public static ConnectRequest createConnectToFacebook(final String facebookToken) {
        ConnectRequest request = new ConnectRequest();
        request.setFacebook(new FacebookInfo(facebookToken));
        return request;
    }

    /**
     * Creates ConnectRequest object.
     * @param code authentication code
     * @return A new post request
     */
    public static ConnectRequest createConnectToGoogle(final String code) {
        // Google takes an authentication code rather than an access token, and the code is passed
        // to GoogleInfo unchanged.
        ConnectRequest request = new ConnectRequest();
        request.setGoogle(new GoogleInfo(code));
        return request;
    }

    /**
     * Returns the TwitterInfo object.
     * @return A TwitterInfo contain token, secret
     */
    public TwitterInfo getTwitter() {
        return twitter;
    }

    /**
     * Sets the TwitterInfo object.
     * @param twitter the TwitterInfo
     */
    public void setTwitter(TwitterInfo twitter) {
        // The setters can fill more than one network on the same request; the factories never do.
        this.twitter = twitter;
    }

    /**
     * Returns the FacebookInfo object.
     * @return A FacebookInfo contain token
     */
    public FacebookInfo getFacebook() {
        return facebook;
    }

    /**
     * Sets the FacebookInfo object.
     * @param facebook the FacebookInfo
     */
    public void setFacebook(FacebookInfo facebook) {
        this.facebook = facebook;
    }

    /**
     * Sets the GoogleInfo object.
     * @param google the GoogleInfo
     */
    public void setGoogle(GoogleInfo google) {
        this.google = google;
    }

    /**
     * Returns the GoogleInfo object.
     * @return A GoogleInfo contain token
     */
    public GoogleInfo getGoogle() {
        return google;
    }

}
