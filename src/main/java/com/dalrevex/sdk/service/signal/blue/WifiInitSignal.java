package com.dalrevex.sdk.service.signal.blue;

import com.dalrevex.sdk.service.signal.BaseSignal;

/** Powers up the module's Wi-Fi; reply OK or FAIL. Code 100. */
public class WifiInitSignal extends BaseSignal {
    public static final int CODE = 100;

    @Override
    public int getCode() {
        return CODE;
    }
}
