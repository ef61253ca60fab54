package com.dalrevex.sdk.service.signal.blue;

import com.dalrevex.sdk.service.signal.BaseSignal;

/**
 * Starts a packet capture; code 120 with the tcpdump line as its text, the form TestSignal("120,tcpdump ...")
 * also sends. Reply OK or FAIL,<reason>.
 */
public class StartCaptureSignal extends BaseSignal {
    public static final int CODE = 120;
    private final String iface;
    private final String file;

    public StartCaptureSignal(String iface, String file) {
        this.iface = iface;
        this.file = file;
    }

    @Override
    public int getCode() {
        return CODE;
    }

    @Override
    public String getArgs() {
        return "tcpdump -i " + iface + " -w " + file;
    }
}
