package com.dalrevex.sdk.operation;

import com.dalrevex.sdk.operation.blue.ServiceOperation;
import com.dalrevex.sdk.pojo.onutest.WanInfo;
import com.dalrevex.sdk.service.replys.cmd.GetWanStatusReply;
import com.dalrevex.sdk.service.signal.cmd.GetWanStatusSignal;

/** Reads the ONU's WAN connection status once per start(): show(WanInfo), or end() after 4 s without a reply. */
public class WanInfoFragmentOperation extends ServiceOperation {
    private OnWanInfoFragmentListener listener;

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
            handler.removeCallbacks(timeout);
            handler.postDelayed(timeout, 4000);
            send(new GetWanStatusSignal());
        });
    }

    @Override
    protected void onReply(Object reply) {
        if (reply instanceof GetWanStatusReply) {
            handler.removeCallbacks(timeout);
            if (listener != null) {
                listener.show(((GetWanStatusReply) reply).wanInfo);
            }
        }
    }

    @Override
    public void close() {
        listener = null;
        super.close();
    }

    public interface OnWanInfoFragmentListener {
        void show(WanInfo wanInfo);

        void end();
    }
}
