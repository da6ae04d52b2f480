package com.facebook.android;

/**
 * Stand-in for the Facebook SDK (not served): an error Facebook reported (a Graph API error body
 * or a refused authorization), with Facebook's error code and type.
 */
public class FacebookError extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private int mErrorCode = 0;
    private String mErrorType;

    public FacebookError(String message) {
        super(message);
    }

    public FacebookError(String message, String type, int code) {
        super(message);
        mErrorType = type;
        mErrorCode = code;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorType() {
        return mErrorType;
    }
}
