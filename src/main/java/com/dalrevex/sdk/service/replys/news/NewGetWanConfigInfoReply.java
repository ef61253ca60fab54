/*
 * Carries the list that GetWanConfigInfoSignal.parseReply builds with Wire.decodeList; an empty
 * payload gives an empty list, never null, and the list is stored as given.
 */
package com.dalrevex.sdk.service.replys.news;

import com.dalrevex.sdk.pojo.onutest.WanConfigInfo;

import java.util.List;

/** Reply to GetWanConfigInfoSignal. */
public class NewGetWanConfigInfoReply {
    private final List<WanConfigInfo> wanConfigInfos;

    public NewGetWanConfigInfoReply(List<WanConfigInfo> wanConfigInfos) {
        this.wanConfigInfos = wanConfigInfos;
    }

    public List<WanConfigInfo> getWanConfigInfos() {
        return wanConfigInfos;
    }
}
