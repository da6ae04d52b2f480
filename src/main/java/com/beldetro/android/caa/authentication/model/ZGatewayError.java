/*
 * Turns a failed Volley request, or a missing body, into a numeric problem type and an optional
 * title. The VolleyError constructor tests the cases in order: null, no connection, no network
 * response, then a body for which ErrorResponse.fromJson returns null. Only after those does it
 * reach a parsed body, whose HTTP status setErrorFromJson maps. Subclasses override that method to
 * add their own codes and call back here for the rest.
 */
package com.beldetro.android.caa.authentication.model;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;

public class ZGatewayError {
    private static final String RESPONSE_IS_NOT_IN_THE_EXPECTED_FORMAT = "Response is not in the expected format";
    private static final String SERVER_RESPONSE_BODY_IS_EMPTY = "Server response body is empty";
    public static final int UNKNOWN = 99999;
    public static final int NO_INTERNET_CONNECTION = 999998;
    public static final int UNAVAILABLE = 5030;

    private int mProblemType;
    private String mTitle;
    private String mMessage;
    private VolleyError mVolleyError;

    /**
     * Gives the same code and title as the constructor's null and empty-body cases, without
     * needing a VolleyError.
     */
    public static ZGatewayError createEmptyResponseError() {
        return new ZGatewayError(UNKNOWN, SERVER_RESPONSE_BODY_IS_EMPTY);
    }

    public ZGatewayError(int problemType, String title) {
        mProblemType = problemType;
        mTitle = title;
    }

    /**
     * The VolleyError passed here is not stored, so mVolleyError stays null unless setVolleyError
     * is called.
     */
    public ZGatewayError(VolleyError volleyError) {
        if(volleyError == null) {
            setEmptyResponseError();
        } else if(volleyError instanceof NoConnectionError) {
            setNoInternetConnectionError();
        } else if(volleyError.networkResponse == null) {
            setUnexpectedResponseFormatError();
        } else {
            // The body bytes are decoded with the platform default charset before parsing.
            ErrorResponse error = ErrorResponse.fromJson(new String(volleyError.networkResponse.data));

            if(error == null) {
                setEmptyResponseError();
            } else {
                setErrorFromJson(volleyError.networkResponse.statusCode, error);
            }
        }
    }

    public int getProblemType() {
        return mProblemType;
    }

    public void setProblemType(int problemType) {
        this.mProblemType = problemType;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }

    public VolleyError getVolleyError() {
        return mVolleyError;
    }

    public void setVolleyError(VolleyError volleyError) {
        this.mVolleyError = volleyError;
    }

    /**
     * This is the base mapping that subclasses' default branches reach. Only 503 is recognised, as
     * UNAVAILABLE, and every other status becomes UNKNOWN. The title is not set on this path, so
     * it stays null.
     */
    protected void setErrorFromJson(int statusCode, ErrorResponse error) {
        switch (statusCode) {
            case 503: {
                mProblemType = UNAVAILABLE;
                break;
            }

            default: {
                mProblemType = UNKNOWN;
                break;
            }
        }
    }

    private void setNoInternetConnectionError() {
        mProblemType = NO_INTERNET_CONNECTION;
        mTitle = "No internet connection";
    }

    private void setEmptyResponseError() {
        setUnknownError(SERVER_RESPONSE_BODY_IS_EMPTY);
    }

    private void setUnexpectedResponseFormatError() {
        setUnknownError(RESPONSE_IS_NOT_IN_THE_EXPECTED_FORMAT);
    }

    private void setUnknownError(String title) {
        mProblemType = UNKNOWN;
        mTitle = title;
    }
}
