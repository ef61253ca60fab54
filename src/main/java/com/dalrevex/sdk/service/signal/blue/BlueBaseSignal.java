package com.dalrevex.sdk.service.signal.blue;

/**
 * A text command for the instrument over Bluetooth. BluetoothEngine writes getSignal() followed by CR LF.
 */
public abstract class BlueBaseSignal {

    public abstract String getSignal();
}
