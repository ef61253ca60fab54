/*
 * Wraps a list of WAN connection statuses and hands out the live list, not a copy.
 */
package com.dalrevex.sdk.pojo.onutest;

import java.util.ArrayList;
import java.util.List;

/** The ONU's WAN connections' status (module reply to GetWanStatusSignal). */
public class WanInfo {
    /**
     * Starts as an empty list, so after the no-argument constructor the getter never returns null.
     */
    private List<ConnectWanInfo> connectWanInfos = new ArrayList<>();

    public WanInfo() {
    }

    public WanInfo(List<ConnectWanInfo> connectWanInfos) {
        // Keeps the given list itself; a null argument makes the getter return null.
        this.connectWanInfos = connectWanInfos;
    }

    public List<ConnectWanInfo> getConnectWanInfos() {
        return connectWanInfos;
    }
}
