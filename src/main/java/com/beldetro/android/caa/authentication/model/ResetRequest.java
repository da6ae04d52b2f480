package com.beldetro.android.caa.authentication.model;

import com.google.gson.annotations.SerializedName;

/**
 * Asks the gateway to send a password reset e-mail for the account with this username or e-mail
 * address.
 */
public class ResetRequest {
    private String username;

    @SerializedName("email_address")
    private String emailAddress;

    public ResetRequest(String username, String emailAddress) {
        this.username = username;
        this.emailAddress = emailAddress;
    }

    public String getUsername() {
        return username;
    }

    public String getEmailAddress() {
        return emailAddress;
    }
}
