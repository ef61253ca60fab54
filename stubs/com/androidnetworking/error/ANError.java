// Stand-in for Fast Android Networking's ANError (library not served): why a request failed.
package com.androidnetworking.error;

public class ANError extends Exception {
    private final int errorCode;

    public ANError(String message, int errorCode, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    /** The HTTP status, 0 when the request did not get one. */
    public int getErrorCode() {
        return errorCode;
    }
}
