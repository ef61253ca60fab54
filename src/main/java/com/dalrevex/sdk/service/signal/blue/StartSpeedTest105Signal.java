package com.dalrevex.sdk.service.signal.blue;

import com.dalrevex.sdk.service.Wire;
import com.dalrevex.sdk.service.replys.blue.StringReply;
import com.dalrevex.sdk.service.signal.BaseSignal;

/**
 * Starts a download speed test from ip (a URL or host[:port]) with the given read buffer size.
 * Code 105. The module sends one line per second and ends with an AVERAGESPEED line; each becomes a
 * StringReply holding that line's text and a line break, as SpeedTestActivity appends it as is.
 */
public class StartSpeedTest105Signal extends BaseSignal {
    public static final int CODE = 105;
    private String ip;
    private String type;
    private String bufferSize;

    public StartSpeedTest105Signal(String ip, String type, String bufferSize) {
        this.ip = ip;
        this.type = type;
        this.bufferSize = bufferSize;
    }

    @Override
    public int getCode() {
        return CODE;
    }

    @Override
    public String getArgs() {
        return Wire.encode(this);
    }

    @Override
    public Object parseReply(String line) {
        return new StringReply(Wire.payload(line) + "\n");
    }
}
