package com.brarero.otdr.module.lantest;

/**
 * Shared test flag. It is volatile so that a write on one thread is seen by other threads without
 * locking.
 */
public class LanTestEnv {
    //TODO  强制停止测试用
//    region interrupt
    /**
     * 退出标记 true 则退出 测试  false 则不退出
     */
    public static volatile boolean forceStop = false;
//    endregion
}
