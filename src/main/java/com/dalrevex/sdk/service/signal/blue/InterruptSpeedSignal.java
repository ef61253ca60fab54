package com.dalrevex.sdk.service.signal.blue;

import com.dalrevex.sdk.service.Wire;
import com.dalrevex.sdk.service.replys.blue.StringReply;
import com.dalrevex.sdk.service.signal.BaseSignal;

/** Stops a running speed test (code 106); the test then sends its AVERAGESPEED line under 105. */
public class InterruptSpeedSignal extends BaseSignal {
    public static final int CODE = 106;

    @Override
    public int getCode() {
        return CODE;
    }

    @Override
    public Object parseReply(String line) {
        return new StringReply(Wire.payload(line) + "\n");
    }
}
