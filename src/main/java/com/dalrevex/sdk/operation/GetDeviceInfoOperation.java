/*
 * Asks the network module for the ONU's device info and reports one outcome per start(): onSuccess
 * with the reply's DeviceInfo, or onFail when no reply comes within 5 seconds. Both outcomes
 * detach the handler through ServiceOperation.close() but keep the listener, so start() can be
 * called again.
 */
package com.dalrevex.sdk.operation;

import com.dalrevex.sdk.operation.blue.ServiceOperation;
import com.dalrevex.sdk.pojo.onutest.DeviceInfo;
import com.dalrevex.sdk.service.replys.cmd.GetDeviceInfoReply;
import com.dalrevex.sdk.service.signal.cmd.GetDeviceInfoSignal;

/** Reads the ONU's identity from the network module once per start(); onFail after 5 s without a reply. */
public class GetDeviceInfoOperation extends ServiceOperation {
    private GetDeviceInfoListener listener;

    /**
     * Runs on the main looper. Because super.close() removes the handler first, a reply arriving
     * after the timeout is no longer delivered here.
     */
    private final Runnable timeout = () -> {
        super.close();
        if (listener != null) {
            listener.onFail();
        }
    };

    public void setGetDeviceInfoListener(GetDeviceInfoListener listener) {
        this.listener = listener;
    }

    /** May be called from any thread. */
    public void start() {
        handler.post(() -> {
            // Cancelling first means repeated start() calls leave one timeout, counted from the
            // latest request.
            handler.removeCallbacks(timeout);
            handler.postDelayed(timeout, 5000);
            send(new GetDeviceInfoSignal());
        });
    }

    @Override
    protected void onReply(Object reply) {
        if (reply instanceof GetDeviceInfoReply) {
            super.close();
            if (listener != null) {
                listener.onSuccess(((GetDeviceInfoReply) reply).getDeviceInfo());
            }
        }
    }

    @Override
    public void close() {
        listener = null;
        super.close();
    }

    public interface GetDeviceInfoListener {
        void onSuccess(DeviceInfo deviceInfo);

        void onFail();
    }
}
