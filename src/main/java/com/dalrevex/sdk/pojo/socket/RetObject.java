package com.dalrevex.sdk.pojo.socket;

/** Result of a set call on the module (Wire-encoded: success, message). */
public class RetObject {
    private boolean success;
    private String message;

    public RetObject() {
    }

    public RetObject(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
