/*
 * Implements every WifiOperation.WifiCallBack method with an empty body. A caller can then
 * subclass it anonymously and override only the events it needs, as WifiSpeedTestActivity does
 * with initSuccess and initFail.
 */
package com.brarero.otdr.module.wifi;

import com.dalrevex.sdk.operation.blue.WifiOperation;
import com.dalrevex.sdk.pojo.WifiDTO;

import java.util.List;

public class MyWifiCallBack implements WifiOperation.WifiCallBack{
    @Override
    public void iwconfig(String result) {

    }

    @Override
    public void scanResult(List<WifiDTO> result) {

    }

    @Override
    public void connectSuccess(String str) {

    }

    @Override
    public void dhcpFail() {

    }

    @Override
    public void dissconnectWifiResult(boolean disconnectWifiResult) {

    }

    @Override
    public void initSuccess() {

    }

    @Override
    public void initFail() {

    }

    @Override
    public void interrupt() {

    }

    @Override
    public void fail(String str) {

    }
}
