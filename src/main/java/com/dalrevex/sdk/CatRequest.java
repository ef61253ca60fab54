package com.dalrevex.sdk;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import com.dalrevex.sdk.bluetooth.BluetoothEngine;
import com.dalrevex.sdk.command.CatCommands;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * One CAT exchange over Bluetooth: sends the command and hands over the text after its reply word (reply(null)
 * on "cat error", a failed write or the timeout). The link gives every chunk to the latest request's callback,
 * so the reply lines of all pending requests are gathered in one place and go, in order, to the oldest pending
 * request whose reply word they start with. Everything runs on the main looper; a request is answered once.
 */
abstract class CatRequest implements BluetoothEngine.BluetoothResultCallBack {
    private static final List<CatRequest> PENDING = new ArrayList<>();
    private static final StringBuilder LINES = new StringBuilder();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String word;
    private volatile boolean done;
    private final Runnable timeout = () -> finish(null);

    CatRequest(String word) {
        this.word = word;
    }

    /** Sends from any thread; with no link the request hears disconnected(). */
    void send(final CatCommands command, final long timeoutMs) {
        main.post(() -> {
            if (done) {
                return;
            }
            if (!BluetoothEngine.getBluetoothEngine().getConnectStatus()) {
                disConnect();
                return;
            }
            synchronized (PENDING) {
                PENDING.add(this);
            }
            main.postDelayed(timeout, timeoutMs);
            BluetoothEngine.getBluetoothEngine().sendData(command, this);
        });
    }

    boolean isDone() {
        return done;
    }

    void cancel() {
        done = true;
        main.removeCallbacks(timeout);
        synchronized (PENDING) {
            PENDING.remove(this);
        }
    }

    @Override
    public void onResult(BluetoothDevice device, byte[] data) {
        List<String> lines = new ArrayList<>();
        synchronized (PENDING) {
            LINES.append(new String(data, StandardCharsets.UTF_8));
            for (int nl; (nl = LINES.indexOf("\n")) >= 0; LINES.delete(0, nl + 1)) {
                lines.add(LINES.substring(0, nl).trim());
            }
            if (LINES.length() > 65536) {
                LINES.setLength(0);
            }
        }
        for (String line : lines) {
            CatRequest to = null;
            synchronized (PENDING) {
                for (CatRequest r : PENDING) {
                    if (line.startsWith(r.word) || line.startsWith("cat error")) {
                        to = r;
                        break;
                    }
                }
            }
            if (to != null) {
                to.finish(line.startsWith(to.word) ? line.substring(to.word.length()).trim() : null);
            }
        }
    }

    @Override
    public void onWriteFailed() {
        finish(null);
    }

    /** The link dropped: every pending request hears it. */
    @Override
    public void disConnect() {
        List<CatRequest> all;
        synchronized (PENDING) {
            all = new ArrayList<>(PENDING);
        }
        all.add(this);
        for (CatRequest r : all) {
            if (!r.done) {
                r.cancel();
                r.disconnected();
            }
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
