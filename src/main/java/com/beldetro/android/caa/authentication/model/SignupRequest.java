/*
 * Holds the body of a signup request. It is filled through setters, and the add methods wrap
 * social credentials in their own objects. Field names become the JSON keys, and @SerializedName
 * gives snake_case keys where the Java name differs.
 */
package com.beldetro.android.caa.authentication.model;

import com.google.gson.annotations.SerializedName;

/**
 * A signup request to the gateway: the account's details, where it comes from, and the social
 * networks to connect to it at once (each optional).
 */
public class SignupRequest {
    private String username;
    @SerializedName("email_address")
    private String emailAddress;
    @SerializedName("display_name")
    private String displayName;
    private String password;
    /**
     * Serialized as a nested object with domain, platform, tvc and macro_region.
     */
    private Origin origin;
    private String timezone;
    private String signature;
    @SerializedName("date_of_birth")
    private String dateOfBirth;
    private String gender;
    /**
     * Each of these three fields stays null unless its add method is called. By default Gson
     * leaves null fields out, so the gateway receives only the networks that were added.
     */
    private TwitterInfo twitter;
    private FacebookInfo facebook;
    private GoogleInfo google;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Origin getOrigin() {
        return origin;
    }

    public void setOrigin(Origin origin) {
        this.origin = origin;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    /**
     * @param dateOfBirth "yyyy-MM-dd", or null
     */
    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * Replaces any Twitter info set before. The TwitterInfo constructor always sets web_flow to
     * false.
     */
    public void addTwitter(String token, String secret) {
        twitter = new TwitterInfo(token, secret);
    }

    /**
     * Same replace-on-repeat behaviour as addTwitter, and the Facebook info's web_flow is false
     * too.
     */
    public void addFacebook(String token) {
        facebook = new FacebookInfo(token);
    }

    /**
     * Takes the code exactly as passed; any later call overwrites the earlier one.
     */
    public void addGoogle(String code) {
        google = new GoogleInfo(code);
    }

    public TwitterInfo getTwitter() {
        return twitter;
    }

    public FacebookInfo getFacebook() {
        return facebook;
    }

    public GoogleInfo getGoogle() {
        return google;
    }
}
