package com.dalrevex.sdk.constant;

/**
 * Command codes of the network module link (stubs/README.md). ONU signals use 60-89, Wi-Fi / speed / capture /
 * dhcp / pppoe / static signals 100-199 (their classes hold their own codes).
 */
public enum CmdMessage {
    MSG_PING_START(38),
    MSG_PING_GET(39),
    MSG_TRACEROUTE_START(40),
    MSG_TRACEROUTE_GET(41),
    MSG_CLEAR(42),
    MSG_IFCONFIG_START(43),
    MSG_ROUTE_GET(44),
    MSG_TEST(45),
    MSG_IFCONFIG_GET(46),
    MSG_TOAST(10000),
    MSG_RAW(10001);

    private final int value;

    CmdMessage(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
