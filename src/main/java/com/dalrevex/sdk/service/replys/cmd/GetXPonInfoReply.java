/*
 * Holds one XPonInfo, set at construction and read back through getxPonInfo.
 */
package com.dalrevex.sdk.service.replys.cmd;

import com.dalrevex.sdk.pojo.onutest.XPonInfo;

/** Reply to GetXPonInfoSignal. */
public class GetXPonInfoReply {
    private final XPonInfo xPonInfo;

    public GetXPonInfoReply(XPonInfo xPonInfo) {
        this.xPonInfo = xPonInfo;
    }

    public XPonInfo getxPonInfo() {
        return xPonInfo;
    }
}
