package com.dalrevex.sdk;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import com.dalrevex.sdk.bluetooth.BluetoothEngine;
import com.dalrevex.sdk.command.CatCommands;

import java.nio.charset.StandardCharsets;

/**
 * One CAT exchange over Bluetooth: sends the command, gathers reply chunks into lines and hands over the text
 * after the reply word (reply(null) on "cat error", a failed write or the timeout). Everything runs on the
 * main looper; a request is answered once.
 */
abstract class CatRequest implements BluetoothEngine.BluetoothResultCallBack {
    private final Handler MAIN = new Handler(Looper.getMainLooper());

    private final StringBuilder buf = new StringBuilder();
    private final String word;
    private volatile boolean done;
    private final Runnable timeout = () -> finish(null);

    CatRequest(String word) {
        this.word = word;
    }

    /** Sends from any thread; with no link the request hears disconnected(). */
    void send(final CatCommands command, final long timeoutMs) {
        MAIN.post(() -> {
            if (done) {
                return;
            }
            if (!BluetoothEngine.getBluetoothEngine().getConnectStatus()) {
                disConnect();
                return;
            }
            MAIN.postDelayed(timeout, timeoutMs);
            BluetoothEngine.getBluetoothEngine().sendData(command, this, true);
        });
    }

    boolean isDone() {
        return done;
    }

    void cancel() {
        done = true;
        MAIN.removeCallbacks(timeout);
    }

    @Override
    public void onResult(BluetoothDevice device, byte[] data) {
        buf.append(new String(data, StandardCharsets.UTF_8));
        int nl;
        while (!done && (nl = buf.indexOf("\n")) >= 0) {
            String line = buf.substring(0, nl).trim();
            buf.delete(0, nl + 1);
            if (line.startsWith(word)) {
                finish(line.substring(word.length()).trim());
            } else if (line.startsWith("cat error")) {
                finish(null);
            }
        }
    }

    @Override
    public void onWriteFailed() {
        finish(null);
    }

    @Override
    public void disConnect() {
        if (!done) {
            cancel();
            disconnected();
        }
    }

    private void finish(String text) {
        if (!done) {
            cancel();
            reply(text);
        }
    }

    abstract void reply(String text);

    abstract void disconnected();
}
