/*
 * Sends one WanConfigInfo under code 67 and turns the module's answer into a
 * NewAddWanConfigInfoReply.
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.pojo.onutest.WanConfigInfo;
import com.dalrevex.sdk.pojo.socket.RetObject;
import com.dalrevex.sdk.service.Wire;
import com.dalrevex.sdk.service.replys.news.NewAddWanConfigInfoReply;
import com.dalrevex.sdk.service.signal.BaseSignal;

/** Adds a WAN config (the ONU names it); reply payload: a RetObject. */
public class AddWanConfigInfoSignal extends BaseSignal {
    public static final int CODE = 67;
    private final WanConfigInfo wanConfigInfo;

    public AddWanConfigInfoSignal(WanConfigInfo wanConfigInfo) {
        this.wanConfigInfo = wanConfigInfo;
    }

    @Override
    public String getArgs() {
        // Encodes the config's own declared fields; a null wanConfigInfo encodes to an empty
        // payload.
        return Wire.encode(wanConfigInfo);
    }

    @Override
    public int getCode() {
        return CODE;
    }

    @Override
    public Object parseReply(String line) {
        // payload strips "CMD:67," and decode fills a RetObject by field name, skipping unknown
        // keys; an empty payload still yields a RetObject.
        return new NewAddWanConfigInfoReply(Wire.decode(Wire.payload(line), RetObject.class));
    }
}
