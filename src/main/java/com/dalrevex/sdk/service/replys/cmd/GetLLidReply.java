package com.dalrevex.sdk.service.replys.cmd;

import java.util.List;

/** Reply to GetLLidSignal: List<LLidInfo> (EPON) or List<TCout> (GPON). */
public class GetLLidReply {
    private final List<?> list;

    public GetLLidReply(List<?> list) {
        this.list = list;
    }

    public List<?> getList() {
        return list;
    }
}
