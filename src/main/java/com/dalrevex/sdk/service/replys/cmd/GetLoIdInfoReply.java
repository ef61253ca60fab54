/*
 * Carries the LoIdInfo that GetLoIdInfoSignal.parseReply decodes from the reply payload; set once,
 * read via the getter.
 */
package com.dalrevex.sdk.service.replys.cmd;

import com.dalrevex.sdk.pojo.onutest.LoIdInfo;

/** Reply to GetLoIdInfoSignal. */
public class GetLoIdInfoReply {
    private final LoIdInfo loIdInfo;

    public GetLoIdInfoReply(LoIdInfo loIdInfo) {
        this.loIdInfo = loIdInfo;
    }

    public LoIdInfo getLoIdInfo() {
        return loIdInfo;
    }
}
