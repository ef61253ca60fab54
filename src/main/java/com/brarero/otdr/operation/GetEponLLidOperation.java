package com.brarero.otdr.operation;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalrevex.sdk.operation.BaseOperation;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.cmd.GetLLidReply;
import com.dalrevex.sdk.service.signal.cmd.GetLLidSignal;

/**
 * Reads the ONU's EPON LLIDs (ponType 2) or GPON T-CONTs: each reply goes to the last given Handler as msg.obj
 * (List&lt;LLidInfo&gt; or List&lt;TCout&gt;, what 0); the module's toasts go there as what 10000.
 */
public class GetEponLLidOperation extends BaseOperation {
    private volatile Handler target;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Handler t = target;
            if (t == null) {
                return;
            }
            if (msg.obj instanceof GetLLidReply) {
                t.obtainMessage(0, ((GetLLidReply) msg.obj).getList()).sendToTarget();
            } else if (msg.what == ServiceEngine.WHAT_TOAST) {
                t.obtainMessage(msg.what, msg.obj).sendToTarget();
            }
        }
    };

    public void addHandler() {
        ServiceEngine.getServiceEngine().addHandler(handler);
    }

    public void removeHandler() {
        ServiceEngine.getServiceEngine().removeHandler(handler);
    }

    /** May be called from any thread. */
    public void getEponLLid(int ponType, Handler handler) {
        target = handler;
        ServiceEngine.getServiceEngine().sendDataToService(new GetLLidSignal(ponType));
    }

    @Override
    public void close() {
        target = null;
        removeHandler();
        handler.removeCallbacksAndMessages(null);
    }
}
