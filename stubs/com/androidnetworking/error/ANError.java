// Stand-in for Fast Android Networking's ANError (library not served): why a request failed.
package com.androidnetworking.error;

public class ANError extends Exception {

    public ANError(String message, Throwable cause) {
        super(message, cause);
    }
}
