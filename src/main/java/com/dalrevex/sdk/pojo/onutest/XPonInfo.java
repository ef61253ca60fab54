/*
 * Holds the ONU's PON link state, traffic counters and optical readings as twenty-one text fields.
 * Each has a plain getter and setter that store values as given and return null until set. Because
 * every value is a String, numbers keep whatever formatting and units their source used and
 * counters cannot overflow here. Any arithmetic or comparison needs the caller to parse them
 * first.
 */
package com.dalrevex.sdk.pojo.onutest;

/** PON link state, counters and optics of the ONU (CAT and module replies). */
public class XPonInfo {
    /**
     * macAddress is not parsed, and the FEC and encryption settings are text rather than booleans,
     * so a check on them compares strings.
     */
    private String connectType;
    private String macAddress;
    private String loidStatus;
    private String upFecEnable;
    private String downFecEnable;
    private String encryptEnable;
    /**
     * alarmInfo carries all alarm text as one string, not split into separate alarms.
     */
    private String alarmInfo;
    /**
     * Receive-side counters in bytes and packets, with their dropped counterparts. Held as text,
     * values beyond the range of int or long are kept intact.
     */
    private String byteReceived;
    private String packetsReceived;
    private String byteDropped;
    private String packetsDropped;
    /**
     * The send-side counters mirror the receive side: sent and dropped-on-send, in bytes and
     * packets.
     */
    private String byteSend;
    private String packetSend;
    private String byteSendDropped;
    private String packetSendDropped;
    /**
     * Optical module readings. Their units are whatever the source text carries, since nothing
     * here attaches or converts one.
     */
    private String temperature;
    private String eleV;
    private String eleA;
    /**
     * senddBm and receiveDbm differ in capitalization, and the getters follow each field name
     * exactly, so callers must use getSenddBm and getReceiveDbm as spelled.
     */
    private String senddBm;
    private String receiveDbm;
    /**
     * opticalSignal is separate from the power readings and is stored without interpretation.
     */
    private String opticalSignal;

    public String getConnectType() {
        return connectType;
    }

    public void setConnectType(String connectType) {
        this.connectType = connectType;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getLoidStatus() {
        return loidStatus;
    }

    public void setLoidStatus(String loidStatus) {
        this.loidStatus = loidStatus;
    }

    public String getUpFecEnable() {
        return upFecEnable;
    }

    public void setUpFecEnable(String upFecEnable) {
        this.upFecEnable = upFecEnable;
    }

    public String getDownFecEnable() {
        return downFecEnable;
    }

    public void setDownFecEnable(String downFecEnable) {
        this.downFecEnable = downFecEnable;
    }

    public String getEncryptEnable() {
        return encryptEnable;
    }

    public void setEncryptEnable(String encryptEnable) {
        this.encryptEnable = encryptEnable;
    }

    public String getAlarmInfo() {
        return alarmInfo;
    }

    public void setAlarmInfo(String alarmInfo) {
        this.alarmInfo = alarmInfo;
    }

    public String getByteReceived() {
        return byteReceived;
    }

    public void setByteReceived(String byteReceived) {
        this.byteReceived = byteReceived;
    }

    public String getPacketsReceived() {
        return packetsReceived;
    }

    public void setPacketsReceived(String packetsReceived) {
        this.packetsReceived = packetsReceived;
    }

    public String getByteDropped() {
        return byteDropped;
    }

    public void setByteDropped(String byteDropped) {
        this.byteDropped = byteDropped;
    }

    public String getPacketsDropped() {
        return packetsDropped;
    }

    public void setPacketsDropped(String packetsDropped) {
        this.packetsDropped = packetsDropped;
    }

    public String getByteSend() {
        return byteSend;
    }

    public void setByteSend(String byteSend) {
        this.byteSend = byteSend;
    }

    public String getPacketSend() {
        return packetSend;
    }

    public void setPacketSend(String packetSend) {
        this.packetSend = packetSend;
    }

    public String getByteSendDropped() {
        return byteSendDropped;
    }

    public void setByteSendDropped(String byteSendDropped) {
        this.byteSendDropped = byteSendDropped;
    }

    public String getPacketSendDropped() {
        return packetSendDropped;
    }

    public void setPacketSendDropped(String packetSendDropped) {
        this.packetSendDropped = packetSendDropped;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getEleV() {
        return eleV;
    }

    public void setEleV(String eleV) {
        this.eleV = eleV;
    }

    public String getEleA() {
        return eleA;
    }

    public void setEleA(String eleA) {
        this.eleA = eleA;
    }

    public String getSenddBm() {
        return senddBm;
    }

    public void setSenddBm(String senddBm) {
        this.senddBm = senddBm;
    }

    public String getReceiveDbm() {
        return receiveDbm;
    }

    public void setReceiveDbm(String receiveDbm) {
        this.receiveDbm = receiveDbm;
    }

    public String getOpticalSignal() {
        return opticalSignal;
    }

    public void setOpticalSignal(String opticalSignal) {
        this.opticalSignal = opticalSignal;
    }
}
