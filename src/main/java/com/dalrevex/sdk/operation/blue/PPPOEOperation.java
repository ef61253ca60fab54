/*
 * Dials PPPoE and stops it through the module, routing replies by code: PppoeSignal lines go to
 * the dial callback, StopPppoeSignal lines to the stop callback. The handler stays attached after
 * a result, so later lines still arrive.
 */
package com.dalrevex.sdk.operation.blue;

import com.dalrevex.sdk.service.signal.blue.PppoeSignal;
import com.dalrevex.sdk.service.signal.blue.StopPppoeSignal;

/**
 * PPPoE dial-up on the module's wired port: msg(...) for each progress line, then pppoeResult with
 * the address (success) or the reason (failure).
 */
public class PPPOEOperation extends ServiceOperation {
    private PPPOECallBack callBack;
    private StopPPPOECallBack stopCallBack;

    public void setPppoeCallBack(PPPOECallBack callBack) {
        this.callBack = callBack;
    }

    public void pppoe(String user, String password) {
        send(new PppoeSignal(user, password));
    }

    public void stopPPPOE(StopPPPOECallBack stopCallBack) {
        this.stopCallBack = stopCallBack;
        send(new StopPppoeSignal());
    }

    @Override
    protected void onReply(int code, String payload) {
        if (code == PppoeSignal.CODE && callBack != null) {
            if (payload.startsWith("MSG")) {
                callBack.msg(rest(payload));
            } else {
                callBack.pppoeResult(payload.startsWith("OK"), rest(payload));
            }
        } else if (code == StopPppoeSignal.CODE && stopCallBack != null) {
            // The stop callback fires once. It is cleared before the call, so a further stop reply
            // is ignored unless stopPPPOE is called again, even from inside stopResult.
            StopPPPOECallBack cb = stopCallBack;
            stopCallBack = null;
            cb.stopResult(payload.startsWith("OK"));
        }
    }

    public interface PPPOECallBack {
        void msg(String msg);

        void pppoeResult(boolean isSuccess, String result);
    }

    public interface StopPPPOECallBack {
        void stopResult(boolean isSuccess);
    }
}
