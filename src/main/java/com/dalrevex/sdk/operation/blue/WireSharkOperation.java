/*
 * Runs packet capture as two chained requests: checkoutUsb stores the interface and file name and
 * asks for the drive, and a good drive reply in onReply sends the start-capture request. The
 * pending flag gates onReply. Replies are ignored unless a checkout is in progress, result clears
 * the flag so each checkout reports once, and stopWireShark clears it so a late reply is not
 * reported.
 */
package com.dalrevex.sdk.operation.blue;

import com.dalrevex.sdk.service.signal.blue.CheckoutUsbDriveSignal;
import com.dalrevex.sdk.service.signal.blue.StartCaptureSignal;
import com.dalrevex.sdk.service.signal.blue.StopCaptureSignal;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Packet capture onto the module's USB drive: checkoutUsb checks the drive, then starts tcpdump on
 * the interface into <drive>/<fileName>.pcapng; checkoutUsbResult tells whether capture is running.
 */
public class WireSharkOperation extends ServiceOperation {
    private WireSharkCallBack callBack;
    private String iface;
    private String fileName;
    private boolean pending;

    public void setWireSharkCallBack(WireSharkCallBack callBack) {
        this.callBack = callBack;
    }

    /** fileName null or empty: a name from the current time. */
    public void checkoutUsb(String iface, String fileName) {
        this.iface = iface;
        // The pattern yyyyMMdd_HHmmss with Locale.US keeps the generated name in ASCII digits.
        this.fileName = fileName == null || fileName.isEmpty()
                ? "capture_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) : fileName;
        pending = true;
        send(new CheckoutUsbDriveSignal());
    }

    public void stopWireShark() {
        pending = false;
        send(new StopCaptureSignal());
    }

    @Override
    protected void onReply(int code, String payload) {
        if (!pending) {
            return;
        }
        boolean ok = payload.startsWith("OK");
        if (code == CheckoutUsbDriveSignal.CODE) {
            if (ok) {
                // If rest(payload) is /mnt/usb and fileName is cap, the file is
                // /mnt/usb/cap.pcapng.
                send(new StartCaptureSignal(iface, rest(payload) + "/" + fileName + ".pcapng"));
            } else {
                result(false);
            }
        } else if (code == StartCaptureSignal.CODE) {
            result(ok);
        }
    }

    private void result(boolean ok) {
        pending = false;
        if (callBack != null) {
            callBack.checkoutUsbResult(ok);
        }
    }

    public interface WireSharkCallBack {
        void checkoutUsbResult(boolean result);
    }
}
