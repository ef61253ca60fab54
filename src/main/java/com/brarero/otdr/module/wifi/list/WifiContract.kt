/*
 * Declares the contract for the Wi-Fi list screen. The presenter pushes network lists, failures
 * and status text to the view. The view forwards connect, security lookup, mode exit and switch
 * requests to the presenter.
 */
package com.brarero.otdr.module.wifi.list

import android.net.wifi.ScanResult
import android.net.wifi.WifiConfiguration

import com.dalrevex.sdk.BasePersenter
import com.dalrevex.sdk.BaseView
import com.dalrevex.sdk.pojo.WifiDTO

interface WifiContract {

    interface View : BaseView<Persenter> {

        fun showList(wifiDTOs: List<WifiDTO>)

        /**
         * Raw scan rows given as string arrays, as an alternative to the WifiDTO overload.
         */
        fun showList(scanResults: ArrayList<Array<String>>)

        fun getWifiInfoFail()

        fun getWifiConfigFail()

        fun showMsg(msg: String?)

        fun switchWifi()



    }

    interface Persenter : BasePersenter {

        fun connectWifi(wifiConfiguration: WifiConfiguration)

        fun connectWifi1(essid: String?)

        fun connectWifi2(essid: String?, password: String?, type: String?)

        /**
         * 获取连接参数
         */
        fun getSecurity(scanResult: ScanResult): String

        /**
         * 退出Wifi模式
         */
        fun exitWifiMode()

        fun switchWifi()

        fun getWifiStatus(): Boolean


    }

}
