/*
 * Sends static IPv4 settings to the module and reports whether the module accepted them.
 */
package com.dalrevex.sdk.operation.blue;

import com.dalrevex.sdk.service.signal.blue.StaticIpSignal;

/** Static IPv4 settings for the module's wired port. */
public class StaticOperation extends ServiceOperation {
    private StaticCallBack callBack;

    public void setStaticCallBack(StaticCallBack callBack) {
        this.callBack = callBack;
    }

    public void staticIp(String ip, String mask, String gateway, String dns, String dns2) {
        // All five values go in one StaticIpSignal, and the answer arrives later through onReply.
        send(new StaticIpSignal(ip, mask, gateway, dns, dns2));
    }

    @Override
    protected void onReply(int code, String payload) {
        if (code != StaticIpSignal.CODE || callBack == null) {
            return;
        }
        // Only the OK prefix counts: "OK" or "OK,..." gives success(), and anything else gives
        // fail().
        if (payload.startsWith("OK")) {
            callBack.success();
        } else {
            callBack.fail();
        }
    }

    public interface StaticCallBack {
        void success();

        void fail();
    }
}
