package com.beldetro.android.caa.authentication.model;

import com.google.gson.annotations.SerializedName;

/**
 * A class to collect all uri links available  for ZGateway.
 */
public class Links
{

    /**
     * The link for public resource.
     */
    @SerializedName("public")
    private Link publicLink;

    /**
     * The link for social resource.
     */
    @SerializedName("social")
    private Link socialLink;

    /**
     * The link for available resource.
     */
    @SerializedName("available")
    private Link availableLink;

    /**
     * The link for login resource.
     */
    @SerializedName("login")
    private Link loginLink;

    /**
     * The link for reset resource.
     */
    @SerializedName("reset")
    private Link resetLink;

    /**
     * The link for signup resource.
     */
    @SerializedName("signup")
    private Link signupLink;

    /**
     * The link for connect resource.
     */
    @SerializedName("connect")
    private Link connectLink;

    /**
     * The link for disconnect resource.
     */
    @SerializedName("disconnect")
    private Link disconnectLink;

    /**
     * The link for logout resource.
     */
    @SerializedName("logout")
    private Link logoutLink;

    /**
     * The link for delete resource.
     */
    @SerializedName("delete")
    private Link deleteLink;

    /**
     * The link for verify resend resource.
     */
    @SerializedName("verify_resend")
    private Link verifyResendLink;

    /**
     * Lists the names of the links that are set.
     * @return A string listing the configured links
     */
    @Override
    public String toString() {
        // Lists only the names of links that are present, never their URIs.
        StringBuffer buf = new StringBuffer();

        buf.append("links: [\n");
        // A link counts as present only when its href is non-null, so a setter called with null
        // leaves it listed as absent.
        buf.append(String.format(getPublicLink()          == null ? "" : " -public\n"));
        buf.append(String.format(getAvailableLink()       == null ? "" : " -available\n"));
        buf.append(String.format(getLoginLink()           == null ? "" : " - login\n"));
        buf.append(String.format(getResetLink()           == null ? "" : " - reset\n"));
        buf.append(String.format(getSignupLink()          == null ? "" : " - signup\n"));
        buf.append(String.format(getSocialLink()          == null ? "" : " - social\n"));
        buf.append(String.format(getConnectLink()         == null ? "" : " - connect\n"));
        buf.append(String.format(getDisconnectLink()      == null ? "" : " - disconnect\n"));
        buf.append(String.format(getLogoutLink()           == null ? "" : " - logout\n"));
        buf.append(String.format(getDeleteLink()           == null ? "" : " - delete\n"));
        buf.append(String.format(getVerifyResendLink()           == null ? "" : " - verify_resend\n"));
        buf.append("]\n");

        return buf.toString();
    }

    /**
     * Returns the uri link for a public item that the user can do without authentication.
     * @return Uri link for a public item that the user can do without authentication
     */
    public String getPublicLink() {
        // The JSON key is "public", which is a Java keyword, hence the field name publicLink. This
        // returns null when the key is missing or its href is null.
        return getLinkHref(publicLink);
    }

    /**
     * Shared null guard: a missing Link and a Link with a null href both return null.
     */
    private String getLinkHref(Link link) {
        return link == null ? null : link.href;
    }

    /**
     * Sets the public link uri for a public item that the user can do without authentication.
     * @param publicLink A string uri
     */
    public void setPublicLink(String publicLink) {
        // Always wraps the value in a new Link, even when it is null; the getter then still
        // returns null.
        this.publicLink = new Link(publicLink);
    }

    /**
     * Returns the uri link for social resources.
     * @return The social resources uri
     */
    public String getSocialLink() {
        return getLinkHref(socialLink);
    }

    /**
     * Sets the social link uri for social resources.
     * @param socialLink A string uri
     */
    public void setSocialLink(String socialLink) {
        this.socialLink = new Link(socialLink);
    }

    /**
     * Returns the uri link for available resource.
     * @return The available resources uri
     */
    public String getAvailableLink() {
        return getLinkHref(availableLink);
    }

    /**
     * Sets the available link uri for available resource.
     * @param availableLink The available uri
     */
    public void setAvailableLink(String availableLink) {
        this.availableLink = new Link(availableLink);
    }

    /**
     * Returns the login link uri.
     * @return the login link
     */
    public String getLoginLink() {
        return getLinkHref(loginLink);
    }

    /**
     * Sets the login link.
     * @param loginLink A login link uri
     */
    public void setLoginLink(String loginLink) {
        this.loginLink = new Link(loginLink);
    }

    /**
     * Returns the reset link uri.
     * @return The reset link uri
     */
    public String getResetLink() {
        return getLinkHref(resetLink);
    }

    /**
     * Sets the reset link.
     * @param resetLink A reset link uri
     */
    public void setResetLink(String resetLink) {
        this.resetLink = new Link(resetLink);
    }

    /**
     * Returns the signup link uri.
     * @return A signup link uri
     */
    public String getSignupLink() {
        return getLinkHref(signupLink);
    }

    /**
     * Sets the signup link.
     * @param signupLink A signup link uri
     */
    public void setSignupLink(String signupLink) {
        this.signupLink = new Link(signupLink);
    }

    /**
     * Returns the connect link uri.
     * @return A connect link uri
     */
    public String getConnectLink() {
        return getLinkHref(connectLink);
    }

    /**
     * Sets the connect link.
     * @param connectLink A connect link uri
     */
    public void setConnectLink(String connectLink) {
        this.connectLink = new Link(connectLink);
    }

    /**
     * Returns the disconnect link uri.
     * @return The disconnect link uri value
     */
    public String getDisconnectLink() {
        return getLinkHref(disconnectLink);
    }

    /**
     * Sets the disconnect link.
     * @param disconnectLink A disconnect link uri
     */
    public void setDisconnectLink(String disconnectLink) {
        this.disconnectLink = new Link(disconnectLink);
    }

    /**
     * Returns the logout link uri.
     * @return The logout link uri value
     */
    public String getLogoutLink() {
        return getLinkHref(logoutLink);
    }

    /**
     * Sets the logout link.
     * @param logoutLink A logout link uri
     */
    public void setLogoutLink(String logoutLink) {
        this.logoutLink = new Link(logoutLink);
    }

    /**
     * Returns the delete link uri.
     * @return The delete link uri value
     */
    public String getDeleteLink() {
        return getLinkHref(deleteLink);
    }

    /**
     * Sets the delete link.
     * @param deleteLink A delete link uri
     */
    public void setDeleteLink(String deleteLink) {
        this.deleteLink = new Link(deleteLink);
    }

    /**
     * Returns the verify resend link uri.
     * @return The verify resend link uri value
     */
    public String getVerifyResendLink() {
        // Read from the JSON key "verify_resend" through @SerializedName.
        return getLinkHref(verifyResendLink);
    }

    /**
     * Sets the verify resend link.
     * @param verifyResendLink A verify resend link uri
     */
    public void setVerifyResendLink(String verifyResendLink) {
        this.verifyResendLink = new Link(verifyResendLink);
    }

    /**
     * A class contain one attribute uri for processing.
     */
    private static class Link {
        /**
         * The link url.
         */
        private String href;

        /**
         * Creates Link object.
         * @param href A string uri for creating
         */
        public Link(String href) {
            // Used only by the setters. When parsing JSON, Gson fills href from the "href" key by
            // reflection.
            this.href = href;
        }
    }


}
