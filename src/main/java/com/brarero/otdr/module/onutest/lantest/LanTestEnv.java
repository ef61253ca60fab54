/*
 * Holds a volatile static flag, shared across threads, for forcing tests to stop.
 */
package com.brarero.otdr.module.onutest.lantest;

public class LanTestEnv {
    /**
     * 是否强制停止测试并退出
     */
    public volatile static boolean forceStop = false;
}
