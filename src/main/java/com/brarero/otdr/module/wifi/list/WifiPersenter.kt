/*
 * Presenter for the Wi-Fi list screen, bound to a view that must also be a Context. connectWifi2
 * shows a blocking progress dialog, schedules the dialog's dismissal 15 seconds later through the
 * handler, marks a Wi-Fi switch and remembers the target ESSID. showdBm looks up that ESSID's
 * signal strength in the stored WifiDTO list. Together with showMsg, it builds HTML status text
 * for the view from msg1, msg2 and msg3. detach clears the flags, the pending timeout and the
 * dialog, and unregisters the handler.
 */
package com.brarero.otdr.module.wifi.list

import android.app.ProgressDialog
import android.content.Context
import android.net.wifi.ScanResult
import android.net.wifi.WifiConfiguration
import android.os.Handler
import android.os.Message
import android.text.TextUtils

import com.dalrevex.sdk.pojo.WifiDTO
import com.dalrevex.sdk.service.ServiceEngine
import com.dalrevex.sdk.util.LogcatUtil

class WifiPersenter(private val view: WifiContract.View) : WifiContract.Persenter {

    protected var progressDialog: ProgressDialog? = null
    private val mContext: Context
    private var wifiConfigList: List<WifiConfiguration>? = null
    private var isQuery = false
    private var isSetWifi = false
    var wifiDTOs: List<WifiDTO>? = null

    var msg1 = ""
    var msg2 = ""
    var msg3 = ""
    private var mEssid: String? = ""
    private var mSSID = ""
    val sb = StringBuilder()

    /**
     * A message with what 10101 calls start(). A message with what 1100 is the delayed message
     * from connectWifi2 that closes the progress dialog.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)

            if (msg != null && msg.what == 10101) {
                start()
            } else if (msg != null && msg.what == 1100) {
                if (progressDialog != null) {
                    progressDialog?.dismiss()
                }
            }
        }
    }

    init {
        view.setPersenter(this)
        // The view must be a Context or this cast throws. exitWifiMode further needs the view to
        // be a WifiActivity.
        mContext = view as Context
    }

    override fun connectWifi(wifiConfiguration: WifiConfiguration) {

    }

    override fun connectWifi1(essid: String?) {
        // Treated as an open network: no password and the NONE security type.
        connectWifi2(essid, null, "NONE")
    }

    override fun connectWifi2(essid: String?, password: String?, type: String?) {
        progressDialog = ProgressDialog(mContext)
        progressDialog!!.setTitle("提示")
        progressDialog!!.setMessage("正在连接至" + essid)
        progressDialog!!.setCanceledOnTouchOutside(false)
        progressDialog!!.setCancelable(false)
        progressDialog!!.show()
        // Unless something dismisses the dialog first, it closes after 15000 ms; detach cancels
        // this message.
        handler.sendEmptyMessageDelayed(1100, 15000L)
        switchWifi()
        mEssid = essid
        mSSID = essid ?: ""
        LogcatUtil.d("扫描停止：")

    }

    private fun connectWifi(essid: String?, password: String?, type: String?) {
        LogcatUtil.d("开始：")
    }

    override fun getSecurity(result: ScanResult): String {
        // The order of checks matters because capabilities can name several schemes. For example,
        // "[WPA2-PSK-CCMP]" contains both WPA and PSK and returns PSK, and EAP wins over both.
        if (result.capabilities.contains("EAP")) {
            return SECURITY_EAP
        }
        if (result.capabilities.contains("PSK")) {
            return SECURITY_PSK
        }
        if (result.capabilities.contains("WEP")) {
            return SECURITY_WEP
        }
        if (result.capabilities.contains("WPA")) {
            return SECURITY_WPA
        }
        return SECURITY_NONE
    }

    /**
     * 按信号排序
     */
    private fun sortByLevel(list: MutableList<ScanResult>): List<ScanResult> {
        // Compares every pair and swaps when list[i] has a higher level than list[j], which ends
        // in descending level order, strongest first. For example, levels 1,3,2 become 3,2,1. The
        // list is sorted in place and the same object is returned.
        for (i in list.indices) {
            for (j in list.indices) {
                if (list[i].level > list[j].level) {
                    val temp = list[i]
                    list[i] = list[j]
                    list[j] = temp
                }
            }
        }
        return list
    }

    override fun exitWifiMode() {
        val progressDialog = ProgressDialog(mContext)
        progressDialog.setTitle("提示")
        progressDialog.setMessage("正在退出WiFi模式")
        progressDialog.setCancelable(false)
        progressDialog.setCanceledOnTouchOutside(false)
        (mContext as WifiActivity).finish()
    }

    override fun switchWifi() {
        this.isSetWifi = true
    }

    override fun getWifiStatus(): Boolean {
        return false
    }

    fun showMsg() {
        if (TextUtils.isEmpty(msg1)) {
            view.showMsg("")
        } else {
            // For msg1 "A", msg3 "\nS" and msg2 "B", the result is "A<strong><br />S</strong><br
            // />B". Every newline becomes <br /> for HTML display.
            val msg = (msg1 + "<strong>" + msg3 + "</strong>" + (if (TextUtils.isEmpty(msg2)) "" else "\n" + msg2)).replace("\n", "<br />")
            view.showMsg(msg)
        }
    }

    fun showdBm() {
        if (wifiDTOs != null) {
            for (wifiDTO in (wifiDTOs!!)) {

                // When a target ESSID is set, entries without an ESSID are skipped. If several
                // entries match, the last one sets msg3.
                if (!TextUtils.isEmpty(mSSID) && TextUtils.isEmpty(wifiDTO.ESSID)) {
                    continue
                }
                if ((mSSID).equals(wifiDTO.ESSID)) {
                    LogcatUtil.d("${mSSID}的信号强度：" + wifiDTO.dBm)
                    // Stored with a leading newline, which showMsg turns into a line break inside
                    // the bold part.
                    msg3 = "\n信号强度：" + wifiDTO.dBm.toInt() + " dBm"
                }
            }
        }
        // With no target ESSID there is no strength line, even if an entry with an empty ESSID
        // matched above.
        if ((mSSID).isEmpty()) {
            msg3 = ""
        }
        showMsg()
    }

    override fun start() {

    }

    override fun detach() {
        isQuery = false
        isSetWifi = false
        // Also cancels a pending 15 s dialog timeout, so the dialog is closed here.
        handler.removeCallbacksAndMessages(null)
        progressDialog?.dismiss()
        ServiceEngine.getServiceEngine().removeHandler(handler)
    }

    companion object {
        val SECURITY_WEP = "WEP"
        val SECURITY_WPA = "WPA"
        val SECURITY_PSK = "PSK"
        val SECURITY_EAP = "EAP"
        val SECURITY_NONE = "NONE"
    }
}
