package com.dalrevex.sdk.pojo;

/**
 * One network from the module's Wi-Fi scan (travels as Wire text). encryption is NONE, WPA_PSK,
 * WPA2_PSK or EAP; security is its display text.
 */
public class WifiDTO {
    public String ESSID;
    public Integer dBm;
    public String db;
    public String mac;
    public String channel;
    public String bitRates;
    public String Frequency;
    public String Protocol;
    public String security;
    public String encryption;

    /** True when the network needs a password (anything but NONE). */
    public boolean getEncryption() {
        return encryption != null && !"NONE".equals(encryption);
    }
}
