/*
 * Wraps one Android ScanResult for a Wi-Fi list and derives display values from it. The
 * constructor computes a security label from the capabilities string, picks a drawable from the
 * signal level and from whether that label means a password is needed, and strips quotes from the
 * SSID. getChannelByFrequency maps the scan frequency to a channel number on demand. The security
 * label must be computed before the icon, because the icon choice reads it.
 */
package com.brarero.otdr.module.phonewifi.wifilist.phonewifi;

import android.net.wifi.ScanResult;

import com.brarero.otdr.R;

/**
 * wifi数据类
 */
public class WifiDTO {


    /**
     * The scan result that every derived value comes from; getIcon, getSecurity and
     * getChannelByFrequency read it again on each call.
     */
    public ScanResult scanResult;
    //热点名称
    public String ssid;
    // IP 地址
    public String ipAddress;
    //是否已经连接
    public boolean isConnect = false;

    //加密类型
    public String encryption;
    //是否加密
    public boolean isEncryption;
    //wifi强度图片资源ID
    private int iconWifiLevel;

    /**
     * These are the substrings searched for in ScanResult.capabilities and also the labels
     * getSecurity returns. The PSK case may instead return the finer WPA2_PSK or WPA_PSK labels.
     */
    private String SECURITY_WEP = "WEP";
    private String SECURITY_WPA = "WPA";
    private String SECURITY_PSK = "PSK";
    private String SECURITY_EAP = "EAP";
    private String SECURITY_NONE = "NONE";

    public WifiDTO(ScanResult scanResult) {
        this.scanResult = scanResult;
        // Must run before getIcon below, since getIcon calls getEncryption, which reads this
        // field.
        this.encryption = getSecurity();
        this.iconWifiLevel = getIcon();
        // Removes every double quote, so a quoted SSID "Home" becomes Home.
        this.ssid = this.scanResult.SSID.replace("\"", "");
    }

    /**
     * 根据wifi强度设置图标
     */
    public int getIcon() {

        //强
        if (scanResult.level < 0 && scanResult.level > -55) {
            //有加密
            if (getEncryption()) {
                // The level is the RSSI in dBm and is checked from the strongest band down: below
                // 0 and above -55 gives strength 4, above -70 strength 3, above -85 strength 2,
                // and anything else strength 1. For example, -60 fails the first test and passes
                // the second, giving strength 3. A level of 0 or more also lands in strength 3.
                return R.drawable.icon_wifi_encryption_strength4;
            } else {
                return R.drawable.icon_wifi_no_encryption_strength4;
            }
        }
        // 中
        else if (scanResult.level > -70) {
            //有加密
            if (getEncryption()) {
                return R.drawable.icon_wifi_encryption_strength3;
            }//无加密
            else {
                return R.drawable.icon_wifi_no_encryption_strength3;

            }
        }
        //弱
        else if (scanResult.level > -85) {
            //有加密
            if (getEncryption()) {
                return R.drawable.icon_wifi_encryption_strength2;
            }//无加密
            else {
                return R.drawable.icon_wifi_no_encryption_strength2;
            }
        }
        //超弱
        else {
            //有加密
            if (getEncryption()) {
                return R.drawable.icon_wifi_encryption_strength1;
            }//无加密
            else {
                return R.drawable.icon_wifi_no_encryption_strength1;
            }
        }
    }

    /**
     * 判断当前Wifi热点是否需要密码
     */
    public boolean getEncryption() {
        // Any label other than NONE counts as encrypted, including EAP, WEP and all PSK variants.
        if (!encryption.equals(SECURITY_NONE))
            return true;
        return false;
    }

    /**
     * 获取安全加密类型
     */
    public String getSecurity() {
        // The checks run in a fixed order, so EAP wins over PSK, PSK over WEP, and WEP over plain
        // WPA. For example, "[WPA2-PSK-CCMP][ESS]" contains both PSK and WPA2-PSK and yields
        // WPA2_PSK. A string with none of the four substrings yields NONE.
        if (scanResult.capabilities.contains(SECURITY_EAP)) {
            return SECURITY_EAP;
        }
        if (scanResult.capabilities.contains(SECURITY_PSK)) {
            if (scanResult.capabilities.contains("WPA2-PSK")) {
                return "WPA2_PSK";
            } else if (scanResult.capabilities.contains("WPA-PSK")) {
                return "WPA_PSK";
            }
            return SECURITY_PSK;
        }
        if (scanResult.capabilities.contains(SECURITY_WEP)) {
            return SECURITY_WEP;
        }
        // Reached only when EAP, PSK and WEP all failed to match, so this catches capabilities
        // that mention WPA without any of them.
        if (scanResult.capabilities.contains(SECURITY_WPA)) {
            return SECURITY_WPA;
        }
        return SECURITY_NONE;
    }

    /**
     * 根据频率，获取信道
     */
    public int getChannelByFrequency() {
        // The 2.4 GHz channels 1 to 13 sit 5 MHz apart starting from 2412, so 2437 gives 6; 2484
        // is channel 14.
        switch (scanResult.frequency) {
            case 2412:
                return 1;
            case 2417:
                return 2;
            case 2422:
                return 3;
            case 2427:
                return 4;
            case 2432:
                return 5;
            case 2437:
                return 6;
            case 2442:
                return 7;
            case 2447:
                return 8;
            case 2452:
                return 9;
            case 2457:
                return 10;
            case 2462:
                return 11;
            case 2467:
                return 12;
            case 2472:
                return 13;
            case 2484:
                return 14;

            // Only the upper 5 GHz channels 149 to 165, spaced 20 MHz apart, are mapped.
            case 5745:
                return 149;
            case 5765:
                return 153;
            case 5785:
                return 157;
            case 5805:
                return 161;
            case 5825:
                return 165;

            // Any other frequency, such as a lower 5 GHz channel, returns -1.
            default:
                return -1;
        }

    }
}
