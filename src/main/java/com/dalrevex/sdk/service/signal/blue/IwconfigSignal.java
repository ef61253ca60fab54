package com.dalrevex.sdk.service.signal.blue;

import com.dalrevex.sdk.service.signal.BaseSignal;

/** Asks for the wlan0 state; reply is the URL-encoded iwconfig text. Code 108. */
public class IwconfigSignal extends BaseSignal {
    public static final int CODE = 108;

    @Override
    public int getCode() {
        return CODE;
    }
}
