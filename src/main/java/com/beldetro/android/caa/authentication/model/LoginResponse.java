/*
 * Models the reply to a login call: Gson fills the token, session, user and two flag fields from
 * the JSON keys named in the annotations, and the nested Error turns a failed Volley request into
 * a numeric problem code. ZGatewayError's constructor parses the error body and then calls the
 * overridden setErrorFromJson with the HTTP status. That method maps 400, 401 and 404 here and
 * passes any other status back to the base mapping.
 */
package com.beldetro.android.caa.authentication.model;

import com.google.gson.annotations.SerializedName;

import com.android.volley.VolleyError;

/**
 * Login result. verified and beldetroAccount are Boolean objects, so they stay null when the server
 * omits them, and unboxing them unchecked can throw.
 */
public class LoginResponse extends BaseZGatewayResponse {
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("session_id")
    private String sessionId;
    @SerializedName("user_id")
    private String userId;
    private Boolean verified;
    @SerializedName("beldetro_account")
    private Boolean beldetroAccount;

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

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Boolean getVerified() {
        return verified;
    }

    public void setVerified(Boolean verified) {
        this.verified = verified;
    }

    public Boolean isBeldetroAccount() {
        return beldetroAccount;
    }

    public void setBeldetroAccount(Boolean beldetroAccount) {
        this.beldetroAccount = beldetroAccount;
    }

    public static class Error extends ZGatewayError {
        public static final int BAD_REQUEST = 4000;
        public static final int UNAUTHORIZED = 4010;
        public static final int EMAIL_UNAVAILABLE_FACEBOOK_HINT = 4011;
        public static final int EMAIL_UNAVAILABLE_GOOGLE_HINT = 4012;
        public static final int NOT_FOUND = 4040;

        public Error(VolleyError volleyError) {
            super(volleyError);
        }

        /**
         * Called from the ZGatewayError constructor before this subclass has finished
         * construction, so it reads only static constants and its arguments. The base constructor
         * only calls it with a non-null error.
         */
        @Override
        protected void setErrorFromJson(int statusCode, ErrorResponse error) {
            String problemType = error.getProblemType();

            switch (statusCode) {
                case 400: {
                    setProblemType(BAD_REQUEST);
                    break;
                }

                case 401: {
                    // A 401 with no problem type becomes UNKNOWN rather than UNAUTHORIZED.
                    if(problemType == null) {
                        setProblemType(UNKNOWN);
                    } else if(problemType.endsWith("invalid/hint")) {
                        setProblemType(EMAIL_UNAVAILABLE_FACEBOOK_HINT);
                    } else if(problemType.endsWith("invalid/hint/google")) {
                        setProblemType(EMAIL_UNAVAILABLE_GOOGLE_HINT);
                    } else {
                        setProblemType(UNAUTHORIZED);
                    }
                    break;
                }

                case 404: {
                    setProblemType(NOT_FOUND);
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
