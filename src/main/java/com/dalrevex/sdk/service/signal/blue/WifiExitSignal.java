package com.dalrevex.sdk.service.signal.blue;

import com.dalrevex.sdk.service.signal.BaseSignal;

/** Leaves Wi-Fi test mode; reply OK. Code 107. */
public class WifiExitSignal extends BaseSignal {
    public static final int CODE = 107;

    @Override
    public int getCode() {
        return CODE;
    }
}
