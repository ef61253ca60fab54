package com.dalrevex.sdk.service.signal.blue;

import com.dalrevex.sdk.service.signal.BaseSignal;

/** Leaves the connected Wi-Fi network; reply OK or FAIL. Code 104. */
public class WifiDisconnectSignal extends BaseSignal {
    public static final int CODE = 104;

    @Override
    public int getCode() {
        return CODE;
    }
}
