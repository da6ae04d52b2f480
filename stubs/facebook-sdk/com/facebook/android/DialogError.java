package com.facebook.android;

/**
 * Stand-in for the Facebook SDK (not served): a Facebook dialog (login or share) that could not be
 * shown or did not finish.
 */
public class DialogError extends Throwable {

    private static final long serialVersionUID = 1L;

    private final int mErrorCode;
    private final String mFailingUrl;

    public DialogError(String message, int errorCode, String failingUrl) {
        super(message);
        mErrorCode = errorCode;
        mFailingUrl = failingUrl;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getFailingUrl() {
        return mFailingUrl;
    }
}
