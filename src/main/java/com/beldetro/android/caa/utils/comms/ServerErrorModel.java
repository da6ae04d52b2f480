/*
 * Holds an error code and a description from a server error body; getErrorType maps the code onto
 * the known enum.
 */
package com.beldetro.android.caa.utils.comms;

public class ServerErrorModel {

    String error;

    public ServerErrorType getErrorType() {
        return ServerErrorType.parse(error);
    }

    public enum ServerErrorType {
        TVR_ERROR_CONTAINS_PROFANITY, ;


        /**
         * Matches constant names ignoring case; an unknown or null code returns null.
         */
        public static ServerErrorType parse(String error) {
            for (ServerErrorType value : ServerErrorType.values()) {
                if (value.name().equalsIgnoreCase(error)) {
                    return value;
                }
            }
            return null;
        }

    }

    String description;

    public String getDescription() {
        return description;
    }

}
