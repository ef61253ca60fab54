package com.dalrevex.sdk.service.signal.blue;

/** Instrument command (Bluetooth) "h5 check": is the high-speed module up? Answer "high ok" or "high fail". */
public class CheckHighSignal extends BlueBaseSignal {
    @Override
    public String getSignal() {
        return "h5 check";
    }
}
