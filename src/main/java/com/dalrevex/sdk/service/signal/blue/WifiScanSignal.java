package com.dalrevex.sdk.service.signal.blue;

import com.dalrevex.sdk.service.signal.BaseSignal;

/** One Wi-Fi scan; reply is Wire.encodeList of WifiDTO. Code 101. */
public class WifiScanSignal extends BaseSignal {
    public static final int CODE = 101;

    @Override
    public int getCode() {
        return CODE;
    }
}
