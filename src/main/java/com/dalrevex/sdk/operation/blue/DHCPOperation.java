/*
 * Starts DHCP on the module through DhcpSignal and turns its reply into success or fail.
 */
package com.dalrevex.sdk.operation.blue;

import com.dalrevex.sdk.service.signal.blue.DhcpSignal;

/** DHCP on the module's wired port; success gets the leased address. */
public class DHCPOperation extends ServiceOperation {
    private DhcpCallBack callBack;

    public void setDhcpCallBack(DhcpCallBack callBack) {
        this.callBack = callBack;
    }

    public void dhcp() {
        send(new DhcpSignal());
    }

    @Override
    protected void onReply(int code, String payload) {
        // Replies with any other code are ignored.
        if (code != DhcpSignal.CODE || callBack == null) {
            return;
        }
        if (payload.startsWith("OK") && !rest(payload).isEmpty()) {
            callBack.success(rest(payload));
        } else {
            callBack.fail();
        }
    }

    public interface DhcpCallBack {
        void success(String ipAddress);

        void fail();
    }
}
