package com.beldetro.android.caa.authentication.model;

import com.google.gson.annotations.SerializedName;

/**
 * A login request to the REST API.
 */
public class LoginRequest {
    /**
     * Method variables to authentication.
     */
    private Method method;

    /**
     * timezone user.
     */
    private String timezone;

    /**
     * Origin variables to authentication.
     */
    private Origin origin;

    /**
     * Create object for request to API.
     * @param origin user information
     * @param timezone user timezone
     */
    public LoginRequest(final Origin origin, final String timezone) {
        // method stays null here. The factories then add exactly one authentication method, so a
        // request built directly with this constructor has none until an add call is made.
        this.setTimezone(timezone);
        this.origin = origin;
    }

    /**
     * Create LoginRequest from email and password.
     * @param origin user information
     * @param timezone user timezone
     * @param email value to be added
     * @param password value to be added
     * @return LoginRequest
     */
    public static LoginRequest createLoginRequestWithEmailAuth(final Origin origin, final String timezone, final String email, final String password) {
        final LoginRequest request = new LoginRequest(origin, timezone);
        // Email login leaves username null, and the username factory does the reverse, so
        // UserMethod carries only one identifier.
        request.addEmailAuth(email, null, password);
        return request;
    }

    /**
     * Create LoginRequest from username and password.
     * @param origin user information
     * @param timezone user timezone
     * @param username value to be added
     * @param pwd value to be added
     * @return LoginRequest
     */
    public static LoginRequest createLoginRequestWithUsernameAuth(final Origin origin, final String timezone, final String username, final String pwd) {
        final LoginRequest request = new LoginRequest(origin, timezone);
        // email is null here, so only username and password identify the user.
        request.addEmailAuth(null, username, pwd);
        return request;
    }

    /**
     * Create LoginRequest from twitter token and secret.
     * @param origin user information
     * @param timezone user timezone
     * @param token value to be added
     * @param secret value to be added
     * @return LoginRequest
     */
    public static LoginRequest createLoginRequestWithTwitterAuth(final Origin origin, final String timezone, final String token, final String secret) {
        final LoginRequest request = new LoginRequest(origin, timezone);
        request.addTwitterAuth(token, secret);
        return request;
    }

    /**
     * Create LoginRequest from Facebook token.
     * @param origin user information
     * @param timezone user timezone
     * @param token value to be added
     * @return LoginRequest
     */
    public static LoginRequest createLoginRequestWithFacebookAuth(final Origin origin, final String timezone, final String token) {
        final LoginRequest request = new LoginRequest(origin, timezone);
        request.addFacebookAuth(token);
        return request;
    }

    /**
     * Create LoginRequest from Google server code.
     * @param origin user information
     * @param timezone user timezone
     * @param serverCode the authenticated code from google server
     * @return LoginRequest
     */
    public static LoginRequest createLoginRequestWithGoogleAuth(final Origin origin, final String timezone, final String serverCode) {
        final LoginRequest request = new LoginRequest(origin, timezone);
        // Google uses a server auth code, not an access token.
        request.addGoogleAuth(serverCode);
        return request;
    }

    /**
     * Set Origin information.
     * @param origin the origin to set
     */
    public void setOrigin(Origin origin) {
        this.origin = origin;
    }

    /**
     * Return Origin data.
     * @return Origin data
     */
    public Origin getOrigin() {
        return origin;
    }

    /**
     * Add information of email address, user name and password.
     * @param email user email address value to add
     * @param username user name value to add
     * @param password user password value to add
     */
    public void addEmailAuth(String email, String username, String password) {
        // Every add call replaces method with a new Method, so only the last one survives. For
        // example, calling addTwitterAuth after addEmailAuth drops the user credentials.
        method = new Method();

        method.user = new Method.UserMethod();
        // Serialised by Gson as "email_address" through @SerializedName; username and password
        // keep their field names.
        method.user.emailAddress = email;
        method.user.password = password;
        method.user.username = username;
    }

    /**
     * Add information token and secret of twitter to Method object.
     * @param token user token value to add
     * @param secret user secret value to add
     */
    public void addTwitterAuth(String token, String secret) {
        // Only twitter is set; facebook, google and user stay null.
        method = new Method();
        method.twitter = new TwitterInfo(token, secret);
    }

    /**
     * Add information token of facebook to Method object.
     * @param token user facebook value to add
     */
    public void addFacebookAuth(String token) {
        method = new Method();
        method.facebook = new FacebookInfo(token);
    }

    /**
     * Add information server code of google to Method object.
     * @param serverCode user google server code value to add
     */
    public void addGoogleAuth(String serverCode) {
        method = new Method();
        method.google = new GoogleInfo(serverCode);
    }

    /**
     * Getting the user timezone.
     * @return the timezone code for current user
     */
    public String getTimezone() {
        return timezone;
    }

    /**
     * Setting the user timezone
     * @param timezone the current user's timezone
     */
    public void setTimezone(final String timezone) {
        // Stored as given, with no format check.
        this.timezone = timezone;
    }

    /**
     * A class handles all login authentication method.
     */
    public static class Method {
        /**
         * Twitter information, to be used to user login with the twitter method.
         */
        public TwitterInfo twitter;
        /**
         * Facebook information, to be used to user login with the facebook method.
         */
        public FacebookInfo facebook;

        /**
         * Google server auth code, to be used to user login with authentication.
         */
        public GoogleInfo google;

        /**
         * User information to login. Can use either username or email to login.
         */
        public UserMethod user;

        /**
         * User information for login authentication.
         */
        public static class UserMethod {
            /**
             * User email address .
             */
            @SerializedName("email_address")
            public String emailAddress;

            /**
             * User username on creating account.
             */
            public String username;

            /**
             * User password on creating account.
             */
            public String password;
        }

    }


}
