/*
 * Sends mode-switch and high-speed-check commands over Bluetooth and turns each text answer into a
 * boolean for the app's callbacks. switchMode sends nothing while Bluetooth is down. Otherwise it
 * records in switchedOn whether its own on succeeded, reports the result, and sends checkHigh only
 * after a successful on. Every command goes through request, which buffers answer chunks into
 * lines and fires its Answer once a line ends in " ok" or " fail" or starts with "error". close
 * relies on switchedOn, so it sends off only after a successful on from switchMode.
 */
package com.dalrevex.sdk.operation.blue;

import android.bluetooth.BluetoothDevice;

import com.dalrevex.sdk.bluetooth.BluetoothEngine;
import com.dalrevex.sdk.operation.BaseOperation;
import com.dalrevex.sdk.service.signal.blue.BlueBaseSignal;
import com.dalrevex.sdk.service.signal.blue.CheckHighSignal;
import com.dalrevex.sdk.service.signal.blue.SwitchModeSignal;

/**
 * Switches the instrument into a mode over Bluetooth ("h5 on" answers "h5 on ok"/"... fail"). After
 * a successful switch on, it asks whether the high-speed module is up ("h5 check" answers
 * "high ok"/"high fail"; an "error ..." line counts as fail). close() switches back off when it
 * had switched on. unConnect() when Bluetooth is not connected (or drops).
 */
public class SwitchModeOperation extends BaseOperation {
    public enum Mode { h5 }

    public enum State { on, off }

    private SwitchModeCallback switchModeCallback;
    private CheckHighCallBack checkHighCallBack;
    /**
     * The mode this operation switched on and has not switched off. It is null after a failed on,
     * any off answer, or close, so close only undoes a switch it made itself.
     */
    private Mode switchedOn;

    public void setSwitchModeCallback(SwitchModeCallback switchModeCallback) {
        this.switchModeCallback = switchModeCallback;
    }

    public void setCheckHighCallBack(CheckHighCallBack checkHighCallBack) {
        this.checkHighCallBack = checkHighCallBack;
    }

    public void switchMode(final Mode mode, final State state) {
        if (!BluetoothEngine.getBluetoothEngine().getConnectStatus()) {
            if (switchModeCallback != null) {
                switchModeCallback.unConnect();
            }
            return;
        }
        request(new SwitchModeSignal(mode.name(), state.name()), new Answer() {
            @Override
            void line(boolean ok) {
                // A failed on, or any off answer whether ok or not, clears the mode. For example,
                // on h5 followed by off h5 leaves null, and close then sends nothing.
                switchedOn = ok && state == State.on ? mode : null;
                if (switchModeCallback != null) {
                    switchModeCallback.switchResult(ok);
                }
                // The result is reported before the high check is sent, so the app sees
                // switchResult(true) first.
                if (ok && state == State.on) {
                    checkHigh();
                }
            }
        });
    }

    private void checkHigh() {
        request(new CheckHighSignal(), new Answer() {
            @Override
            void line(boolean ok) {
                if (checkHighCallBack != null) {
                    checkHighCallBack.checkResult(ok);
                }
            }
        });
    }

    private void request(BlueBaseSignal signal, final Answer answer) {
        BluetoothEngine.getBluetoothEngine().sendData(signal, new BluetoothEngine.BluetoothResultCallBack() {
            private final StringBuilder text = new StringBuilder();

            @Override
            public void onResult(BluetoothDevice device, byte[] data) {
                // Chunks may split a line: "h5 o" and then "n ok\n" stay buffered until the
                // newline arrives, then give the line "h5 on ok" and so line(true).
                text.append(new String(data));
                int nl;
                while ((nl = text.indexOf("\n")) >= 0) {
                    String line = text.substring(0, nl).trim();
                    text.delete(0, nl + 1);
                    // Other lines are dropped. return skips the rest of this chunk, and any text
                    // after the matched line stays buffered in text.
                    if (line.endsWith(" ok") || line.endsWith(" fail") || line.startsWith("error")) {
                        answer.line(line.endsWith(" ok"));
                        return;
                    }
                }
            }

            @Override
            public void onWriteFailed() {
                // A failed write counts as a failed answer, so for switchMode it also clears
                // switchedOn.
                answer.line(false);
            }

            @Override
            public void disConnect() {
                if (switchModeCallback != null) {
                    switchModeCallback.unConnect();
                }
            }
        });
    }

    /** Drops the callbacks; switches the mode off again if this operation had switched it on. */
    @Override
    public void close() {
        // The callbacks are cleared first, so the off answer below, and a disconnect during it,
        // reach no one.
        switchModeCallback = null;
        checkHighCallBack = null;
        if (switchedOn != null && BluetoothEngine.getBluetoothEngine().getConnectStatus()) {
            request(new SwitchModeSignal(switchedOn.name(), State.off.name()), new Answer() {
                @Override
                void line(boolean ok) {
                }
            });
        }
        switchedOn = null;
    }

    private abstract static class Answer {
        abstract void line(boolean ok);
    }

    public interface SwitchModeCallback {
        void switchResult(boolean isSuccess);

        void unConnect();
    }

    public interface CheckHighCallBack {
        void checkResult(boolean isSuccess);
    }
}
