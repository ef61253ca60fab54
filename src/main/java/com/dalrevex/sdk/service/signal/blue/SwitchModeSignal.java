package com.dalrevex.sdk.service.signal.blue;

/**
 * Instrument command (Bluetooth) that switches a mode on or off, e.g. "h5 on". The instrument
 * answers "h5 on ok" or "h5 on fail".
 */
public class SwitchModeSignal extends BlueBaseSignal {
    private final String mode;
    private final String state;

    public SwitchModeSignal(String mode, String state) {
        this.mode = mode;
        this.state = state;
    }

    @Override
    public String getSignal() {
        return mode + " " + state;
    }
}
