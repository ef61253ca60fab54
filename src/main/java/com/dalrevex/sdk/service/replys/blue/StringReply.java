package com.dalrevex.sdk.service.replys.blue;

/** A reply as text: the module's line (or what the signal made of it). */
public class StringReply {
    private final String data;

    public StringReply(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return data;
    }
}
