/*
 * Drives the module's Wi-Fi through ServiceOperation.send and turns replies, matched by signal
 * code in onReply, into WifiCallBack calls. The scan loop is scanTask, which re-posts itself on
 * handler while the shared scanning flag is true. autoScan starts or restarts it, and stopScan,
 * interruptScan, exitWifi and close end it through that flag and removeCallbacks. Replies that
 * arrive while no callback is set are dropped.
 */
package com.dalrevex.sdk.operation.blue;

import com.dalrevex.sdk.pojo.WifiDTO;
import com.dalrevex.sdk.service.Wire;
import com.dalrevex.sdk.service.signal.blue.IwconfigSignal;
import com.dalrevex.sdk.service.signal.blue.WifiConnectSignal;
import com.dalrevex.sdk.service.signal.blue.WifiDisconnectSignal;
import com.dalrevex.sdk.service.signal.blue.WifiExitSignal;
import com.dalrevex.sdk.service.signal.blue.WifiInitSignal;
import com.dalrevex.sdk.service.signal.blue.WifiInterruptSignal;
import com.dalrevex.sdk.service.signal.blue.WifiScanSignal;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Wi-Fi on the network module. autoScan scans (and reads iwconfig) every SCAN_PERIOD until stopScan
 * or interruptScan; interruptScan also stops the module's scan and reports interrupt(), after which
 * a connect may be sent. iwconfig(...) is reported only while associated, as HTML lines.
 */
public class WifiOperation extends ServiceOperation {
    private static final long SCAN_PERIOD = 5000;

    private WifiCallBack callBack;
    private boolean scanning;

    /**
     * Each round sends a scan and an iwconfig request, then schedules the next round. The flag
     * check ends the chain for a run already under way when stopScan cleared it.
     */
    private final Runnable scanTask = new Runnable() {
        @Override
        public void run() {
            if (!scanning) {
                return;
            }
            send(new WifiScanSignal());
            send(new IwconfigSignal());
            handler.postDelayed(this, SCAN_PERIOD);
        }
    };

    public void setWifiCallBack(WifiCallBack callBack) {
        this.callBack = callBack;
    }

    public void init() {
        send(new WifiInitSignal());
    }

    public void autoScan() {
        // Removing a pending round first keeps a second autoScan from running two chains. The
        // first round runs at once on the calling thread.
        handler.removeCallbacks(scanTask);
        scanning = true;
        scanTask.run();
    }

    public void stopScan() {
        scanning = false;
        handler.removeCallbacks(scanTask);
    }

    public void interruptScan() {
        // The local loop stops before the interrupt is sent, so no new scan follows it.
        stopScan();
        send(new WifiInterruptSignal());
    }

    public void connect(String ssid, String password, String key) {
        send(new WifiConnectSignal(ssid, password, key));
    }

    public void dissconnect() {
        send(new WifiDisconnectSignal());
    }

    /** Stops scanning and whatever the module is doing. */
    public void interrupt() {
        interruptScan();
    }

    public void exitWifi() {
        stopScan();
        send(new WifiExitSignal());
    }

    @Override
    public void close() {
        stopScan();
        super.close();
    }

    @Override
    protected void onReply(int code, String payload) {
        if (callBack == null) {
            return;
        }
        boolean ok = payload.startsWith("OK");
        switch (code) {
            case WifiInitSignal.CODE:
                if (ok) {
                    callBack.initSuccess();
                } else {
                    callBack.initFail();
                }
                break;
            case WifiScanSignal.CODE:
                // An empty payload gives an empty list without decoding. Otherwise the decoded
                // list is copied into a fresh ArrayList.
                List<WifiDTO> list = payload.isEmpty() ? new ArrayList<WifiDTO>()
                        : new ArrayList<>(Wire.decodeList(payload, WifiDTO.class));
                callBack.scanResult(list);
                break;
            case WifiInterruptSignal.CODE:
                callBack.interrupt();
                break;
            case WifiConnectSignal.CODE:
                if (ok) {
                    callBack.connectSuccess(rest(payload));
                    // After a successful connect, an iwconfig request follows, so the association
                    // details are reported too.
                    send(new IwconfigSignal());
                } else if (payload.startsWith("AUTHFAIL")) {
                    // AUTHFAIL is reported as an empty address, the failure form described on
                    // connectSuccess.
                    callBack.connectSuccess("");
                } else if (payload.startsWith("DHCPFAIL")) {
                    callBack.dhcpFail();
                } else {
                    callBack.fail(rest(payload));
                }
                break;
            case WifiDisconnectSignal.CODE:
                callBack.dissconnectWifiResult(ok);
                break;
            case IwconfigSignal.CODE:
                String text = decode(payload);
                // Only an associated interface's text carries ESSID:". The text is trimmed, each
                // newline becomes <br>, and one more <br> ends it, so the lines ESSID:"x" and
                // Mode:Managed give ESSID:"x"<br>Mode:Managed<br>.
                if (text.contains("ESSID:\"")) {
                    callBack.iwconfig(text.trim().replace("\n", "<br>") + "<br>");
                }
                break;
            default:
                break;
        }
    }

    /**
     * URL-decodes as UTF-8, so %22 becomes a quote and + becomes a space. On a malformed escape,
     * such as a lone %, it falls back to the raw payload.
     */
    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    public interface WifiCallBack {
        void iwconfig(String result);

        void scanResult(List<WifiDTO> result);

        /** An empty address means the connection failed (e.g. a wrong password). */
        void connectSuccess(String ipAddress);

        void dhcpFail();

        void dissconnectWifiResult(boolean disconnectWifiResult);

        void initSuccess();

        void initFail();

        void interrupt();

        void fail(String msg);
    }
}
