/*
 * Mutable holder of one WAN connection's status as seven text fields. Each has a plain getter and
 * setter that store and return values as given, and each is null until set.
 */
package com.dalrevex.sdk.pojo.onutest;

/** Status of one WAN connection (routeModel holds how the address is got: PPPoE, DHCP, Bridge). */
public class ConnectWanInfo {
    private String desc;
    private String connStatus;
    private String routeModel;
    /**
     * ipaddress and vlanId are kept as text and are not parsed or range-checked here, so any
     * string, empty or null, passes through.
     */
    private String ipaddress;
    private String vlanId;
    /**
     * pppoeStatus and voipStatus hold status text only; nothing in this class ties them to
     * routeModel.
     */
    private String pppoeStatus;
    private String voipStatus;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getConnStatus() {
        return connStatus;
    }

    public void setConnStatus(String connStatus) {
        this.connStatus = connStatus;
    }

    public String getRouteModel() {
        return routeModel;
    }

    public void setRouteModel(String routeModel) {
        this.routeModel = routeModel;
    }

    public String getIpaddress() {
        return ipaddress;
    }

    public void setIpaddress(String ipaddress) {
        this.ipaddress = ipaddress;
    }

    public String getVlanId() {
        return vlanId;
    }

    public void setVlanId(String vlanId) {
        this.vlanId = vlanId;
    }

    public String getPppoeStatus() {
        return pppoeStatus;
    }

    public void setPppoeStatus(String pppoeStatus) {
        this.pppoeStatus = pppoeStatus;
    }

    public String getVoipStatus() {
        return voipStatus;
    }

    public void setVoipStatus(String voipStatus) {
        this.voipStatus = voipStatus;
    }
}
