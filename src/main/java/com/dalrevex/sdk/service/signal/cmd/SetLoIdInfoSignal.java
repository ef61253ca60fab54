/*
 * Builds the request that writes a LoIdInfo to the ONU under command code 63 and turns the reply
 * line into a SetLoIdInfoReply. getArgs encodes the held LoIdInfo with Wire.encode on each call,
 * and parseReply decodes the reply's payload as a RetObject.
 */
package com.dalrevex.sdk.service.signal.cmd;

import com.dalrevex.sdk.pojo.onutest.LoIdInfo;
import com.dalrevex.sdk.pojo.socket.RetObject;
import com.dalrevex.sdk.service.Wire;
import com.dalrevex.sdk.service.replys.cmd.SetLoIdInfoReply;
import com.dalrevex.sdk.service.signal.BaseSignal;

/** Writes the non-empty fields of a LoIdInfo to the ONU; reply payload: a RetObject. */
public class SetLoIdInfoSignal extends BaseSignal {
    public static final int CODE = 63;
    /**
     * Holds a reference, so changes to the object after construction appear in the next getArgs.
     */
    private final LoIdInfo loIdInfo;

    public SetLoIdInfoSignal(LoIdInfo loIdInfo) {
        this.loIdInfo = loIdInfo;
    }

    @Override
    public String getArgs() {
        return Wire.encode(loIdInfo);
    }

    @Override
    public int getCode() {
        return CODE;
    }

    @Override
    public Object parseReply(String line) {
        return new SetLoIdInfoReply(Wire.decode(Wire.payload(line), RetObject.class));
    }
}
