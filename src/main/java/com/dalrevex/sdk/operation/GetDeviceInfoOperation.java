package com.dalrevex.sdk.operation;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalrevex.sdk.pojo.onutest.DeviceInfo;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.cmd.GetDeviceInfoReply;
import com.dalrevex.sdk.service.signal.cmd.GetDeviceInfoSignal;

/** Reads the ONU's identity from the network module once per start(); onFail after 5 s without a reply. */
public class GetDeviceInfoOperation extends BaseOperation {
    private GetDeviceInfoListener listener;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj instanceof GetDeviceInfoReply) {
                stop();
                if (listener != null) {
                    listener.onSuccess(((GetDeviceInfoReply) msg.obj).getDeviceInfo());
                }
            }
        }
    };

    private final Runnable timeout = () -> {
        stop();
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
            ServiceEngine.getServiceEngine().addHandler(handler);
            handler.removeCallbacks(timeout);
            handler.postDelayed(timeout, 5000);
            ServiceEngine.getServiceEngine().sendDataToService(new GetDeviceInfoSignal());
        });
    }

    private void stop() {
        handler.removeCallbacks(timeout);
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }

    @Override
    public void close() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }

    public interface GetDeviceInfoListener {
        void onSuccess(DeviceInfo deviceInfo);

        void onFail();
    }
}
