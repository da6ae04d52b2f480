package com.beldetro.android.caa.authentication.model;

/**
 * Defines which properties available will be checked to see if it available and not in use.
 * Available to send at least one property values (username or email address).
 */
public class AvailableRequest {
    /**
     * String value save email address on creating an account.
     */
    private String email;

    /**
     * String value save username address on creating an account.
     */
    private String username;

    /**
     * To initialize request information.
     * @param usernameOrEmail the value of username or email, it can be either username or email.
     *                        If it does not contain "@", it will be initialized as the username.
     */
    public AvailableRequest(String usernameOrEmail) {
        // Exactly one of the two fields is set and the other stays null. Any "@" makes the value
        // an email: "a@b" goes to email and "alice" goes to username. A null argument throws
        // NullPointerException.
        if (usernameOrEmail.contains("@")) {
            email = usernameOrEmail;
        } else
            username = usernameOrEmail;
    }

    /**
     * Return user name.
     * @return user name value
     */
    public String getUsername() {
        return username;
    }

    /**
     * Return email address.
     * @return email address value
     */
    public String getEmail() {
        return email;
    }
}
