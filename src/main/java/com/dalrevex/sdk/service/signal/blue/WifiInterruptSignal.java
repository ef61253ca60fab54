package com.dalrevex.sdk.service.signal.blue;

import com.dalrevex.sdk.service.signal.BaseSignal;

/** Interrupts a running Wi-Fi scan; reply OK. Code 102. */
public class WifiInterruptSignal extends BaseSignal {
    public static final int CODE = 102;

    @Override
    public int getCode() {
        return CODE;
    }
}
