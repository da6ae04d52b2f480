/*
 * Models the signup reply: Gson fills tokens, ids and flags from the annotated JSON keys, plus an
 * optional connected object that holds per-provider link details. The two connected getters read
 * through the private Connected holder and return null when the server sent no connected object.
 * The nested Error turns a failed Volley request into a numeric code, using the status and, for
 * 400 and 410, the suffix of the problem type. It falls back to ZGatewayError for any other
 * status.
 */
package com.beldetro.android.caa.authentication.model;

import com.google.gson.annotations.SerializedName;

import com.android.volley.VolleyError;

public class SignupResponse extends BaseZGatewayResponse {
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("session_id")
    private String sessionId;
    /**
     * These are primitive flags, unlike LoginResponse's Boolean ones. When a key is missing they
     * keep the default false, so a missing value cannot be told apart from false.
     */
    @SerializedName("beldetro_account")
    private boolean beldetroAccount;
    @SerializedName("verified")
    private boolean verified;
    @SerializedName("user_id")
    private String userId;
    /**
     * Has no annotation, so Gson uses the field name created as the key. It has a getter but no
     * setter.
     */
    private boolean created;
    private Connected connected;

    /**
     * Returns null when either the connected object or its facebook entry is absent, so callers
     * must check before reading id or failReason.
     */
    public ConnectedDetails getFacebookConnectedDetails() {
        return (connected != null) ? connected.facebook : null;
    }

    public ConnectedDetails getTwitterConnectedDetails() {
        return (connected != null) ? connected.twitter : null;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public boolean isBeldetroAccount() {
        return beldetroAccount;
    }

    public void setBeldetroAccount(boolean beldetroAccount) {
        this.beldetroAccount = beldetroAccount;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isCreated() {
        return created;
    }

    /**
     * The holder is private, so callers reach its facebook and twitter entries only through the
     * two getters above.
     */
    private class Connected {
        private ConnectedDetails facebook;
        private ConnectedDetails twitter;
    }

    public static class ConnectedDetails {
        private String id;
        @SerializedName("fail_reason")
        private String failReason;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getFailReason() {
            return failReason;
        }

        public void setFailReason(String failReason) {
            this.failReason = failReason;
        }
    }

    public static class Error extends ZGatewayError {
        public static final int BAD_REQUEST = 4000;
        public static final int UNACCEPTABLE_DISPLAYNAME = 4001;
        public static final int UNACCEPTABLE_USERNAME = 4002;
        public static final int UNAUTHORIZED = 4010;
        public static final int CONFLICT = 4100;
        public static final int GONE_USERNAME = 4101;
        public static final int EMAIL_UNAVAILABLE_ORIGINAL_EMAIL = 4102;
        public static final int EMAIL_UNAVAILABLE_ORIGINAL_FACEBOOK = 4103;
        public static final int EMAIL_UNAVAILABLE_ORIGINAL_GOOGLE = 4104;

        public Error(VolleyError volleyError) {
            super(volleyError);
        }

        @Override
        protected void setErrorFromJson(int statusCode, ErrorResponse error) {
            String problemType = error.getProblemType();

            switch (statusCode) {
                case 400: {
                    // A 400 with no problem type yields UNKNOWN, not BAD_REQUEST. A type ending in
                    // username/unacceptable yields 4002.
                    if(problemType == null) {
                        setProblemType(UNKNOWN);
                    } else if(problemType.endsWith("username/unacceptable")) {
                        setProblemType(UNACCEPTABLE_USERNAME);
                    } else if(problemType.endsWith("display_name/unacceptable")) {
                        setProblemType(UNACCEPTABLE_DISPLAYNAME);
                    } else {
                        setProblemType(BAD_REQUEST);
                    }

                    break;
                }

                case 401: {
                    setProblemType(UNAUTHORIZED);
                    break;
                }

                case 409: {
                    setProblemType(CONFLICT);
                    break;
                }

                case 410: {
                    // None of these suffixes is a suffix of another, so at most one test matches.
                    // For example, a type ending in email_address/hint/google fails the first
                    // three tests and yields 4104. A null or unmatched type yields UNKNOWN.
                    if(problemType == null) {
                        setProblemType(UNKNOWN);
                    } else if(problemType.endsWith("unavailable")) {
                        setProblemType(GONE_USERNAME);
                    } else if(problemType.endsWith("email_address")) {
                        setProblemType(EMAIL_UNAVAILABLE_ORIGINAL_EMAIL);
                    } else if(problemType.endsWith("email_address/hint")) {
                        setProblemType(EMAIL_UNAVAILABLE_ORIGINAL_FACEBOOK);
                    } else if(problemType.endsWith("email_address/hint/google")) {
                        setProblemType(EMAIL_UNAVAILABLE_ORIGINAL_GOOGLE);
                    } else {
                        setProblemType(UNKNOWN);
                    }

                    break;
                }

                default: {
                    super.setErrorFromJson(statusCode, error);
                    break;
                }
            }
        }
    }
}
