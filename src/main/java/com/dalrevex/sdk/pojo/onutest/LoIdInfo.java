/*
 * Holds five ONU identity and credential strings with plain getters and setters. The setters store
 * null and empty strings as given, and this class does no filtering of its own.
 */
package com.dalrevex.sdk.pojo.onutest;

/** The ONU's LOID / SN / MAC; a set call applies the fields that are not empty. */
public class LoIdInfo {
    private String loId;
    /**
     * password and snPwd are held as plain String fields like the rest.
     */
    private String password;
    private String onuSn;
    private String snPwd;
    private String mac;

    public String getLoId() {
        return loId;
    }

    public void setLoId(String loId) {
        this.loId = loId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getOnuSn() {
        return onuSn;
    }

    public void setOnuSn(String onuSn) {
        this.onuSn = onuSn;
    }

    public String getSnPwd() {
        return snPwd;
    }

    public void setSnPwd(String snPwd) {
        this.snPwd = snPwd;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
