/*
 * Three display strings with plain getters and setters. Nothing is parsed or checked, and each
 * field is null until set.
 */
package com.dalrevex.sdk.pojo.onutest;

/** Remote-management (ITMS / TR-069) state as display text. */
public class RemoteConfigInfo {
    private String serviceConfigType;
    /**
     * infoReport and itmsConnectType are text, not flags, so callers compare them as strings.
     */
    private String infoReport;
    private String itmsConnectType;

    public String getServiceConfigType() {
        return serviceConfigType;
    }

    public void setServiceConfigType(String serviceConfigType) {
        this.serviceConfigType = serviceConfigType;
    }

    public String getInfoReport() {
        return infoReport;
    }

    public void setInfoReport(String infoReport) {
        this.infoReport = infoReport;
    }

    public String getItmsConnectType() {
        return itmsConnectType;
    }

    public void setItmsConnectType(String itmsConnectType) {
        this.itmsConnectType = itmsConnectType;
    }
}
