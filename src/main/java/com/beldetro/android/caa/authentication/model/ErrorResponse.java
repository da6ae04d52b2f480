/*
 * Holds the problemType, title and detail of a gateway error body parsed from JSON with Gson, and
 * toString renders them as a multi-line block for logging. ZGatewayError subclasses in this
 * package read getProblemType to pick a code; for example, AvailableResponse maps a 400 whose
 * problemType ends with "invalid" to 4002.
 */
package com.beldetro.android.caa.authentication.model;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.beldetro.android.caa.utils.Logger;

public class ErrorResponse {
    static public ErrorResponse fromJson(String jsonString) {
        ErrorResponse errorResponse = null;

        try {
            errorResponse = new Gson().fromJson(jsonString, ErrorResponse.class);
        } catch (JsonSyntaxException e) {
            Logger.e("zdata", String.format("Can't parse error response: %s", jsonString), e);
            errorResponse = new ErrorResponse();
        }

        return errorResponse;
    }

    /**
     * Represents a URI identifying the problem type.
     */
    private String problemType;

    /**
     * Represents a short title that highlights the kind of error that has occurred.
     */
    private String title;

    /**
     * Represents a human readable explanation specific to this occurrence of the problem.
     */
    private String detail;

    @Override
    public String toString() {
        // A null field prints as "null" here, because String.format renders a null argument that
        // way.
        StringBuffer buf = new StringBuffer();

        buf.append("----- error ---------\n");
        buf.append(String.format("problemType:\n    %s\n", getProblemType()));
        buf.append(String.format("title:\n    %s\n", getTitle()));
        buf.append(String.format("detail:\n    %s\n", getDetail()));

        return buf.toString();
    }

    public String getProblemType() {
        return problemType;
    }

    public void setProblemType(String problemType) {
        this.problemType = problemType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
