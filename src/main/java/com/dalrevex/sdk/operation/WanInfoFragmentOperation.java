package com.dalrevex.sdk.operation;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalrevex.sdk.pojo.onutest.WanInfo;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.cmd.GetWanStatusReply;
import com.dalrevex.sdk.service.signal.cmd.GetWanStatusSignal;

/** Reads the ONU's WAN connection status once per start(): show(WanInfo), or end() after 4 s without a reply. */
public class WanInfoFragmentOperation extends BaseOperation {
    private OnWanInfoFragmentListener listener;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj instanceof GetWanStatusReply) {
                handler.removeCallbacks(timeout);
                if (listener != null) {
                    listener.show(((GetWanStatusReply) msg.obj).wanInfo);
                }
            }
        }
    };

    private final Runnable timeout = () -> {
        if (listener != null) {
            listener.end();
        }
    };

    public void setListener(OnWanInfoFragmentListener listener) {
        this.listener = listener;
    }

    /** May be called from any thread (the screens poll from their own). */
    public void start() {
        handler.post(() -> {
            ServiceEngine.getServiceEngine().addHandler(handler);
            handler.removeCallbacks(timeout);
            handler.postDelayed(timeout, 4000);
            ServiceEngine.getServiceEngine().sendDataToService(new GetWanStatusSignal());
        });
    }

    @Override
    public void close() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }

    public interface OnWanInfoFragmentListener {
        void show(WanInfo wanInfo);

        void end();
    }
}
