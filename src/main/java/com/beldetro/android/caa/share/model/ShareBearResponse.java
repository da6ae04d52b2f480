/*
 * Holds a share-service reply (an ID, a web URL and optional Facebook, Twitter and email sections)
 * and builds share text with fallbacks: when the Twitter or email section is absent, the tweet and
 * the plain-text email body fall back to the web URL, while the email subject becomes null.
 */
package com.beldetro.android.caa.share.model;

public class ShareBearResponse {
    private String id;
    private String web_url;
    private ShareBearFacebook facebook;
    private ShareBearTwitter twitter;
    private ShareBearEmail email;

    /**
     * The success path receives the parsed reply; the error path carries no details.
     */
    public interface ShareBearCallback {
        public abstract void onShareBearResponse(ShareBearResponse response);
        public abstract void onShareBearError();
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return web_url;
    }

    public String getTweet() {
        return twitter == null ? web_url : twitter.tweet;
    }

    public String getEmailSubject() {
        return email == null ? null : email.subject;
    }

    public String getEmailPlainTextBody() {
        return email == null ? web_url : email.plain_text_body;
    }

    public static class ShareBearFacebook {
        private String picture;
        private String caption;
        private String name;
        private String description;
    }

    public static class ShareBearTwitter {
        private String tweet;
    }

    public static class ShareBearEmail {
        private String html_body;
        private String plain_text_body;
        private String subject;
    }
}
