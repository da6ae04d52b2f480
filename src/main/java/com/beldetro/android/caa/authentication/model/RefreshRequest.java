/*
 * Builds a refresh request for one sign-in provider. Each static factory starts from an empty
 * RefreshRequest and fills exactly one of the twitter, facebook or google fields, leaving the
 * other two null. The nested info classes carry the token, plus a secret for Twitter.
 */
package com.beldetro.android.caa.authentication.model;

public class RefreshRequest {
    private TwitterInfo twitter;
    private FacebookInfo facebook;
    private GoogleInfo google;

    /**
     * Arguments are stored as given, with no null or empty check.
     */
    public static RefreshRequest createRefreshRequestForTwitter(String token, String secret) {
        RefreshRequest refreshRequest = new RefreshRequest();
        refreshRequest.twitter = new TwitterInfo(token, secret);

        return refreshRequest;
    }

    public static RefreshRequest createRefreshRequestForFacebook(String token) {
        RefreshRequest refreshRequest = new RefreshRequest();
        refreshRequest.facebook = new FacebookInfo(token);

        return refreshRequest;
    }

    public static RefreshRequest createRefreshRequestForGoogle(String token) {
        RefreshRequest refreshRequest = new RefreshRequest();
        refreshRequest.google = new GoogleInfo(token);

        return refreshRequest;
    }

    public static class GoogleInfo {
        private String token;

        public GoogleInfo(String token) {
            this.token = token;
        }
    }

    public static class FacebookInfo {
        private String token;
        /**
         * This is a boxed Boolean, but the only constructor always sets it to false.
         */
        private Boolean web_flow;

        public FacebookInfo(String token) {
            this.token = token;
            this.web_flow = false;
        }
    }

    public static class TwitterInfo {
        private String token;
        private String secret;
        private Boolean web_flow;

        public TwitterInfo(String token, String secret) {
            this.token = token;
            this.secret = secret;
            this.web_flow = false;
        }
    }
}
