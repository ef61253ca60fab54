/*
 * Wraps one WanInfo, exposed as a public final field rather than through a getter.
 */
package com.dalrevex.sdk.service.replys.cmd;

import com.dalrevex.sdk.pojo.onutest.WanInfo;

/** Reply to GetWanStatusSignal. */
public class GetWanStatusReply {
    public final WanInfo wanInfo;

    public GetWanStatusReply(WanInfo wanInfo) {
        this.wanInfo = wanInfo;
    }
}
