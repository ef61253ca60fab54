/*
 * Keeps one TCP link to the network test module and carries text lines both ways between it and
 * the app's Handlers. sendDataToService queues work on the single io thread, which connects
 * lazily, records each signal in sent by code, and writes it as one CRLF-terminated line. A reader
 * thread per socket parses incoming lines in dispatch and posts the results. socket, sent and
 * handlers are shared by caller, io and reader threads, and queued calls run in submission order.
 */
package com.dalrevex.sdk.service;

import android.os.Handler;

import com.dalrevex.sdk.constant.CmdMessage;
import com.dalrevex.sdk.constant.SettingKeys;
import com.dalrevex.sdk.service.replys.blue.StringReply;
import com.dalrevex.sdk.service.serviceread.ConnectSocketReadMsg;
import com.dalrevex.sdk.service.serviceread.DisConnectSocketReadMsg;
import com.dalrevex.sdk.service.signal.BaseSignal;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * TCP client of the network test module (host / port from SettingKeys). Connects, writes and disconnects on one
 * background thread; a reader thread turns each reply line into its reply object (the latest sent signal with
 * that code parses it) and hands it to every added Handler (stubs/README.md):
 * what=0 obj=reply object; what=10000 obj=text for a toast (module's "CMD:10000,text", a failed connect, a
 * dropped link); what=10001 obj=a module line that is not in "CMD:code," form.
 */
public class ServiceEngine {
    public static final int WHAT_REPLY = 0;
    public static final int WHAT_TOAST = CmdMessage.MSG_TOAST.getValue();
    private static final int WHAT_RAW = CmdMessage.MSG_RAW.getValue();

    private static ServiceEngine engine;

    private final List<Handler> handlers = new CopyOnWriteArrayList<>();
    /**
     * Holds the latest signal per code: a newer signal with the same code replaces the older one.
     * Entries stay after their reply, so later lines with that code also parse with it.
     */
    private final Map<Integer, BaseSignal> sent = new ConcurrentHashMap<>();
    /**
     * One thread serializes connect, write and close. It is a daemon thread, so it does not hold
     * the process open.
     */
    private final ExecutorService io = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "ServiceEngine-io");
        t.setDaemon(true);
        return t;
    });
    private volatile Socket socket;

    public static synchronized ServiceEngine getServiceEngine() {
        if (engine == null) {
            engine = new ServiceEngine();
        }
        return engine;
    }

    public void addHandler(Handler handler) {
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

    /** A BaseSignal (connecting first when needed), ConnectSocketReadMsg or DisConnectSocketReadMsg. */
    public void sendDataToService(Object data) {
        io.execute(() -> handle(data));
    }

    /** Same path as sendDataToService. */
    public void newSendDataToService(Object data) {
        sendDataToService(data);
    }

    private void handle(Object data) {
        // connect() is only tried for a BaseSignal. When it fails, the signal is dropped after the
        // failure toast, and data of any other type is ignored.
        if (data instanceof DisConnectSocketReadMsg) {
            close();
        } else if (data instanceof ConnectSocketReadMsg) {
            connect();
        } else if (data instanceof BaseSignal && connect()) {
            BaseSignal signal = (BaseSignal) data;
            // Recorded before the write, so a reply that arrives at once finds its signal.
            sent.put(signal.getCode(), signal);
            // Trailing CR and LF characters are stripped and exactly one CRLF added, so abc\n
            // becomes abc\r\n.
            String line = signal.toLine().replaceAll("[\r\n]+$", "") + "\r\n";
            try {
                OutputStream out = socket.getOutputStream();
                out.write(line.getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                close();
                notifyHandlers(WHAT_TOAST, "网络模块连接已断开");
            }
        }
    }

    private boolean connect() {
        // Any non-null socket counts as connected. read and close null it when the link ends, so
        // the next call reconnects.
        if (socket != null) {
            return true;
        }
        String host = SettingKeys.get(SettingKeys.SERVICE_HOST, SettingKeys.DEFAULT_SERVICE_HOST);
        String port = SettingKeys.get(SettingKeys.SERVICE_PORT, SettingKeys.DEFAULT_SERVICE_PORT);
        Socket s = new Socket();
        try {
            // A blank or non-numeric port throws NumberFormatException, which is caught as a
            // RuntimeException and reported like a refused connect. The connect timeout is 3000
            // ms.
            s.connect(new InetSocketAddress(host, Integer.parseInt(port.trim())), 3000);
        } catch (IOException | RuntimeException e) {
            notifyHandlers(WHAT_TOAST, "网络模块连接失败 " + host + ":" + port);
            return false;
        }
        socket = s;
        Thread reader = new Thread(() -> read(s), "ServiceEngine-read");
        reader.setDaemon(true);
        reader.start();
        return true;
    }

    private void close() {
        Socket s = socket;
        // The field is cleared before closing, so read sees socket != s and ends without a
        // disconnect toast when the app asked for the close.
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void read(Socket s) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                dispatch(line);
            }
        } catch (IOException ignored) {
        }
        // A drop the app did not ask for: the next signal reconnects.
        if (socket == s) {
            close();
            notifyHandlers(WHAT_TOAST, "网络模块连接已断开");
        }
    }

    private void dispatch(String line) {
        if (line.isEmpty()) {
            return;
        }
        int comma = line.indexOf(',');
        // The line must start with CMD:, contain a comma, and have 1 to 9 digits between them, so
        // parseInt cannot overflow. CMD:41,x gives 41, while CMD:,x or plain text goes out as a
        // raw line.
        if (!line.startsWith("CMD:") || comma < 0 || !line.substring(4, comma).matches("\\d{1,9}")) {
            notifyHandlers(WHAT_RAW, line);
            return;
        }
        int code = Integer.parseInt(line.substring(4, comma));
        if (code == WHAT_TOAST) {
            notifyHandlers(WHAT_TOAST, line.substring(comma + 1));
            return;
        }
        BaseSignal signal = sent.get(code);
        Object reply;
        try {
            // With no recorded signal for the code, or a parser that throws, the reply is a
            // StringReply wrapping the whole line.
            reply = signal == null ? new StringReply(line) : signal.parseReply(line);
        } catch (RuntimeException e) {
            reply = new StringReply(line);
        }
        notifyHandlers(WHAT_REPLY, reply);
    }

    private void notifyHandlers(int what, Object obj) {
        for (Handler handler : handlers) {
            // Each Handler gets its own Message carrying the same obj, delivered on that Handler's
            // thread.
            handler.obtainMessage(what, obj).sendToTarget();
        }
    }
}
