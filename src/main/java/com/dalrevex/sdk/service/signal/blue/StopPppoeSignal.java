package com.dalrevex.sdk.service.signal.blue;

import com.dalrevex.sdk.service.signal.BaseSignal;

/** Ends the PPPoE session; reply OK or FAIL. Code 112. */
public class StopPppoeSignal extends BaseSignal {
    public static final int CODE = 112;

    @Override
    public int getCode() {
        return CODE;
    }
}
