package com.dalrevex.sdk.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;

import com.dalrevex.sdk.service.signal.blue.BlueBaseSignal;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one classic-Bluetooth (RFCOMM, Serial Port Profile) link to the instrument, shared by every
 * screen. One long-lived IO thread connects and does every write; one reader thread per link hands
 * each received chunk, on the main looper, to the callback of the latest sendData that gave one
 * (a new request replaces the previous one).
 */
public class BluetoothEngine {

    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private static BluetoothEngine bluetoothEngine;

    /** Replies of one request; every method is called on the main looper. */
    public interface BluetoothResultCallBack {

        void onResult(BluetoothDevice device, byte[] data);

        /** The command could not be written (no link, or the write failed). */
        void onWriteFailed();

        /** The link dropped while this was the latest request. */
        void disConnect();
    }

    /** State of the link for the connect screen; every method is called on the main looper. */
    public interface ConnectCallBack {

        void onConnected(BluetoothDevice device);

        void onConnectFailed(BluetoothDevice device);

        void onDisconnected(BluetoothDevice device);
    }

    private static final class Link {
        final BluetoothDevice device;
        final BluetoothSocket socket;
        final OutputStream out;
        Thread reader;
        boolean closed;

        Link(BluetoothDevice device, BluetoothSocket socket) throws IOException {
            this.device = device;
            this.socket = socket;
            this.out = socket.getOutputStream();
        }
    }

    /** Connects and writes, on one thread for the whole run. */
    private final ExecutorService io = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "bt-io");
        t.setDaemon(true);
        return t;
    });

    private volatile Link link;

    private volatile BluetoothResultCallBack callBack;

    private volatile ConnectCallBack connectCallBack;

    /** Raised by sendData(..., true): chunks read under an older value are dropped. */
    private volatile int epoch;

    public static synchronized BluetoothEngine getBluetoothEngine() {
        if (bluetoothEngine == null) {
            bluetoothEngine = new BluetoothEngine();
        }
        return bluetoothEngine;
    }

    public boolean getConnectStatus() {
        Link l = link;
        return l != null && l.socket.isConnected();
    }

    /** The connected device, or null. */
    public BluetoothDevice getConnectedDevice() {
        Link l = link;
        return getConnectStatus() ? l.device : null;
    }

    /** Connects to the device (dropping a link to another one); the result goes to connectCallBack. */
    public void connect(final BluetoothDevice device, ConnectCallBack connectCallBack) {
        this.connectCallBack = connectCallBack;
        io.execute(() -> {
            Link old = link;
            if (old != null && old.device.equals(device) && old.socket.isConnected()) {
                post(() -> notifyConnect(device, true));
                return;
            }
            if (old != null) {
                close(old);
            }
            BluetoothSocket socket = null;
            try {
                try {
                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    if (adapter != null) {
                        adapter.cancelDiscovery();
                    }
                } catch (SecurityException ignored) {
                    // discovery may go on; connecting still works
                }
                socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                socket.connect();
                Link l = new Link(device, socket);
                InputStream in = socket.getInputStream();
                synchronized (this) {
                    link = l;
                }
                startReader(l, in);
                post(() -> notifyConnect(device, true));
            } catch (IOException | RuntimeException e) {
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException ignored) {
                        // already unusable
                    }
                }
                post(() -> notifyConnect(device, false));
            }
        });
    }

    public void sendData(BlueBaseSignal signal, BluetoothResultCallBack callBack) {
        sendData(signal, callBack, false);
    }

    /**
     * Writes signal.getSignal() + CR LF. A callback becomes the receiver of every chunk from now on;
     * with no callback the current receiver keeps getting replies (so the OTDR test still hears its
     * "finish" after "otdr test stop").
     *
     * @param clearPending true: reply bytes that reached the phone before this request and are not
     *                     yet delivered are dropped, so this reply starts clean (the OTDR exchange
     *                     chains requests from inside reply callbacks and parses binary frames);
     *                     false: such bytes go to the latest callback too.
     */
    public void sendData(BlueBaseSignal signal, final BluetoothResultCallBack callBack, boolean clearPending) {
        if (clearPending) {
            epoch++;
        }
        if (callBack != null) {
            this.callBack = callBack;
        }
        final byte[] bytes = (signal.getSignal() + "\r\n").getBytes(StandardCharsets.UTF_8);
        io.execute(() -> {
            try {
                Link l = link;
                if (l == null || !l.socket.isConnected()) {
                    throw new IOException("not connected");
                }
                l.out.write(bytes);
                l.out.flush();
            } catch (IOException | RuntimeException e) {
                if (callBack != null) {
                    post(callBack::onWriteFailed);
                }
            }
        });
    }

    public void sendData(BlueBaseSignal signal, boolean clearPending) {
        sendData(signal, null, clearPending);
    }

    /** Drops the link; the latest callback hears disConnect. */
    public void disConnectBluetooth() {
        Link l = link;
        if (l != null) {
            close(l);
        }
    }

    private void startReader(final Link l, final InputStream in) {
        l.reader = new Thread(() -> {
            byte[] buf = new byte[1024];
            try {
                int n;
                while ((n = in.read(buf)) != -1) {
                    final byte[] chunk = Arrays.copyOf(buf, n);
                    final int readEpoch = epoch;
                    post(() -> deliver(l, readEpoch, chunk));
                }
            } catch (IOException ignored) {
                // the link is gone (or closed by us: close() already told everyone)
            }
            close(l);
        }, "bt-reader");
        l.reader.setDaemon(true);
        l.reader.start();
    }

    private void deliver(Link l, int readEpoch, byte[] chunk) {
        BluetoothResultCallBack cb = callBack;
        if (readEpoch == epoch && cb != null) {
            cb.onResult(l.device, chunk);
        }
    }

    /** Closes the link once and tells the latest callback and the connect screen. */
    private void close(Link l) {
        synchronized (this) {
            if (l.closed) {
                return;
            }
            l.closed = true;
            if (link == l) {
                link = null;
            }
        }
        try {
            l.socket.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        if (l.reader != null && l.reader != Thread.currentThread()) {
            l.reader.interrupt();
        }
        final BluetoothResultCallBack cb = callBack; // the request of this link, not a later one
        post(() -> {
            if (cb != null) {
                cb.disConnect();
            }
            ConnectCallBack ccb = connectCallBack;
            if (ccb != null) {
                ccb.onDisconnected(l.device);
            }
        });
    }

    private void notifyConnect(BluetoothDevice device, boolean ok) {
        ConnectCallBack ccb = connectCallBack;
        if (ccb == null) {
            return;
        }
        if (ok) {
            ccb.onConnected(device);
        } else {
            ccb.onConnectFailed(device);
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
