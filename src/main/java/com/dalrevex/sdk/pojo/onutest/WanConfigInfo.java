/*
 * Mutable description of one WAN connection. It holds strings for type, mode, VLAN and login
 * details, plus booleans for NAT, VLAN enabling and binding to ports 1 to 4. The booleans default
 * to false, so a newly built instance has NAT and VLAN off and no port bound until the setters
 * change them.
 */
package com.dalrevex.sdk.pojo.onutest;

/** One WAN connection as configured on the ONU; name is given by the ONU when it is added. */
public class WanConfigInfo {
    private String name;
    private String serviceType;
    private String routeModel;
    private String ipMode;
    /**
     * nat has a setter but no getter in this class.
     */
    private boolean nat;
    private boolean vlanEnable;
    /**
     * vlanId and vlan8021p are kept as text, so no numeric range is checked here. Like nat,
     * vlan8021p has only a setter.
     */
    private String vlanId;
    private String vlan8021p;
    /**
     * There is one flag per LAN port, so binding several ports means setting several flags.
     */
    private boolean bindPort1;
    private boolean bindPort2;
    private boolean bindPort3;
    private boolean bindPort4;
    /**
     * userName and password are stored as plain Strings with no checks.
     */
    private String userName;
    private String password;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getRouteModel() {
        return routeModel;
    }

    public void setRouteModel(String routeModel) {
        this.routeModel = routeModel;
    }

    public String getIpMode() {
        return ipMode;
    }

    public void setIpMode(String ipMode) {
        this.ipMode = ipMode;
    }

    public void setNat(boolean nat) {
        this.nat = nat;
    }

    public boolean isVlanEnable() {
        return vlanEnable;
    }

    public void setVlanEnable(boolean vlanEnable) {
        this.vlanEnable = vlanEnable;
    }

    public String getVlanId() {
        return vlanId;
    }

    public void setVlanId(String vlanId) {
        this.vlanId = vlanId;
    }

    public void setVlan8021p(String vlan8021p) {
        this.vlan8021p = vlan8021p;
    }

    public boolean isBindPort1() {
        return bindPort1;
    }

    public void setBindPort1(boolean bindPort1) {
        this.bindPort1 = bindPort1;
    }

    public boolean isBindPort2() {
        return bindPort2;
    }

    public void setBindPort2(boolean bindPort2) {
        this.bindPort2 = bindPort2;
    }

    public boolean isBindPort3() {
        return bindPort3;
    }

    public void setBindPort3(boolean bindPort3) {
        this.bindPort3 = bindPort3;
    }

    public boolean isBindPort4() {
        return bindPort4;
    }

    public void setBindPort4(boolean bindPort4) {
        this.bindPort4 = bindPort4;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
