package com.dalrevex.sdk.service.signal.blue;

import com.dalrevex.sdk.service.signal.BaseSignal;

/** Stops the running packet capture; reply OK,<file>,<seconds> or FAIL,<reason>. Code 122. */
public class StopCaptureSignal extends BaseSignal {
    public static final int CODE = 122;

    @Override
    public int getCode() {
        return CODE;
    }
}
