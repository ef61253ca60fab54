/*
 * Lists nearby Wi-Fi networks reported by a WifiOperation, lets the user pick one, asks for a
 * confirmation or a password, and shows connection details in a message area. Events from
 * WifiOperation arrive in wifiCallBack, which sorts and displays scan results, records the IP
 * address and opens or dismisses the progress dialog. Scanning is stopped before any dialog opens
 * and restarted with autoScan when the user cancels, a connection comes back without an IP, or a
 * disconnect finishes. The chosen network's name, password and key are kept in fields that the
 * interrupt callback passes to connect.
 */
package com.brarero.otdr.module.wifi.list

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText

import com.brarero.otdr.R
import com.brarero.otdr.BaseActivity
import com.dalrevex.sdk.operation.blue.WifiOperation
import com.dalrevex.sdk.pojo.WifiDTO
import com.dalrevex.sdk.util.LogcatUtil
import com.dalrevex.sdk.util.PreferenceManager

import dalrevex.com.wifi.getColor2
import dalrevex.com.wifi.toast

import java.util.ArrayList
import java.util.Collections
import java.util.Comparator

class WifiActivity : BaseActivity(), WifiContract.View, View.OnClickListener {

    /**
     * ssid, password and key hold the credentials last confirmed in connectWifi; key is "NONE" for
     * open networks and "WPA" for both PSK kinds.
     */
    private var ssid: String? = null
    private var password: String? = null
    private var key: String? = null
    private var listView : ListView? = null

    /**
     * Built with this activity as its context at construction, before onCreate runs.
     */
    private var adapter3: WifiAdapter3 = WifiAdapter3(this)

    private var wifiOperation: WifiOperation? = null
    var wifiDTO: WifiDTO? = null

    private var wifiUtils: WifiUtils? = null
    private val mContext = this
    override fun getWifiConfigFail() {
    }

    override fun getWifiInfoFail() {
    }

    override fun setPersenter(persenter: WifiContract.Persenter?) {
    }

    override fun switchWifi() {
    }

    /**
     * Starts empty, so iwconfig shows the IP label with nothing after it until connectSuccess
     * stores an address.
     */
    var mIpAddress: String? = ""

    private val wifiCallBack = object : WifiOperation.WifiCallBack{


        override fun initSuccess() {
            dissProgressDialog()
        }

        override fun initFail() {
            dissProgressDialog()
            toast("Wi-Fi进入失败，请检查设备")
        }

        override fun scanResult(wifiDTOs: MutableList<WifiDTO>?) {
            // A null list is ignored. The list is sorted in place; for dBm -40 and -70 the
            // comparator gives a negative value, so the -40 entry comes first, and an entry
            // without a dBm value goes last.
            wifiDTOs?.run {
                // strongest signal first
                Collections.sort(this, Comparator { dto1, dto2 -> compareValues(dto2.dBm, dto1.dBm) })

                // The adapter gets the list already in sorted order, and the progress dialog from
                // a refresh or a failed connect is closed.
                adapter3?.setScanResults(wifiDTOs)
                dissProgressDialog()
            }
        }

        override fun connectSuccess(tmpIpAddress: String?) {
            // An IP that is null or empty counts as a failed connection: a message is shown and
            // scanning resumes so the list stays current.
            if(TextUtils.isEmpty(tmpIpAddress)){
                showProgressDialog("连接失败")
                wifiOperation?.autoScan()
            }else {
                mIpAddress = tmpIpAddress
                dissProgressDialog()
                toast("Wi-Fi连接成功")
            }
        }

        override fun interrupt() {
            // Connects with the credentials stored by connectWifi's confirm handlers, which call
            // interruptScan.
            wifiOperation?.connect(ssid, password, key)
        }

        override fun dhcpFail() {
            showProgressDialog("DHCP失败")
        }

        override fun fail(msg: String?) {
            msg?.run {
                // Dismissing first replaces any open progress dialog with one showing the failure
                // text.
                dissProgressDialog()
                showProgressDialog(this)
            }
        }

        override fun dissconnectWifiResult(result: Boolean) {
            // Scanning resumes whether or not the disconnect succeeded; only a failure leaves a
            // message on screen.
            wifiOperation?.autoScan()
            if(result){
                dissProgressDialog()
            }else{
                showProgressDialog("断开Wi-Fi失败")
            }
        }

        override fun iwconfig(iwconfig: String?) {
            showMsg(iwconfig +"IP地址："+mIpAddress)

        }

    }

    override fun onClick(v: View?) {
        when(v?.id){
            // Tapping the message area stops scanning and asks whether to disconnect.
            com.brarero.fho3000.R.id.showMsg -> {
                wifiOperation?.stopScan()
                AlertDialog.Builder(this).setTitle("提示")
                    ?.setMessage("是否断开Wi-Fi连接")
                    ?.setNegativeButton("确定") { di, index ->
                        wifiOperation?.dissconnect()
                        // An empty message hides the connection details.
                        showMsg("")
                        showProgressDialog("正在断开连接，请等待....")
                    }
                    ?.setPositiveButton("取消") { di, i ->
                        wifiOperation?.autoScan()
                    }?.setCancelable(false)
                    ?.show()
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wifi2)

        wifiUtils = WifiUtils(this)

        listView = findViewById<ListView>(R.id.listView)
        initView()
    }

    fun initView(){
        // Relies on the adapter storing a ViewHolder as each row's tag and the row's WifiDTO as
        // the tag of holder.ssid.
        listView?.onItemClickListener = object : AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                val holder = view.tag as WifiAdapter3.ViewHolder
                wifiDTO = holder.ssid.tag as WifiDTO
                connectWifi()
            }

        }
        // listView must already be found in onCreate, or the listener and adapter are never
        // attached.
        listView?.adapter = adapter3

        findViewById<TextView>(R.id.showMsg).setOnClickListener(this)

        WifiPersenter(this)

        LogcatUtil.d("获取WiFi列表")
        wifiOperation = WifiOperation()

        // The callback is registered right after the operation is created, so no event arrives
        // before a handler exists.
        wifiOperation?.setWifiCallBack(wifiCallBack)
    }

    /**
     * Builds an HTML block, with the network name in bold and one labelled line per field
     * separated by br tags, for showMsg to render.
     */
    private fun showConnectWifiInfo(){
        StringBuilder().apply {
            append("<strong>")
            append(wifiDTO?.ESSID)
            append("</strong><br>")
            append("IP地址："+mIpAddress+"<br>")
            append("MAC地址："+wifiDTO?.mac+"<br>")
            append("信道："+wifiDTO?.channel+"<br>")
            append("信号强度："+wifiDTO?.db+"<br>")
            append("带宽："+wifiDTO?.bitRates+"<br>")
            append("频率："+wifiDTO?.Frequency+"<br>")
            showMsg(this.toString())
        }
    }

    fun connectWifi(){
            //连接之前一定要关闭自动扫描
            wifiOperation?.stopScan()
            // The encryption string picks the dialog: "NONE" gets a confirmation, "WPA2_PSK" or
            // "WPA_PSK" gets a password entry.
            if(wifiDTO?.encryption?.equals("NONE") == true){
                val builder = AlertDialog.Builder(this)
                builder.setTitle("提示")
                builder.setMessage(wifiDTO?.ESSID+"不需要密码，点击确定将连接到"+wifiDTO?.ESSID+"。")
                builder.setCancelable(false)
                // Confirming an open network stores an empty password and key "NONE" for the
                // interrupt callback.
                builder.setPositiveButton("确定",  DialogInterface.OnClickListener { di, index ->
                    wifiOperation?.interruptScan()
                    showProgressDialog("正在连接Wi-Fi")
                    ssid = wifiDTO?.ESSID
                    password = ""
                    key = "NONE"
                })
                builder.setNegativeButton("取消", DialogInterface.OnClickListener { di, index ->
                    wifiOperation?.autoScan()
                })
                builder.show()
            }else if(wifiDTO?.encryption?.equals("WPA2_PSK") == true ||
                wifiDTO?.encryption?.equals("WPA_PSK") == true){
                val inflate = LayoutInflater.from(mContext).inflate(R.layout.layout_wifi, null)
                val pass = inflate.findViewById<AppCompatEditText>(R.id.pass)
                val showPass = inflate.findViewById<AppCompatCheckBox>(R.id.show_pass)
                val builder = AlertDialog.Builder(mContext)
                builder.setTitle(wifiDTO?.ESSID)
                // A password saved earlier under this ESSID is filled in, so a known network needs
                // only a tap on confirm.
                val charSequence = PreferenceManager.getInstance().getValue<CharSequence>(wifiDTO?.ESSID)
                if(!TextUtils.isEmpty(charSequence)){
                    pass.setText(charSequence)
                }
                builder.setCancelable(false)
                builder.setNegativeButton("取消", DialogInterface.OnClickListener { di, i ->
                    wifiOperation?.autoScan()
                })
                builder.setPositiveButton("确定", DialogInterface.OnClickListener { di, i ->
                    PreferenceManager.getInstance().setValue(wifiDTO?.ESSID, pass.text.toString())
                    wifiOperation?.interruptScan()
                    ssid = wifiDTO?.ESSID
                    password = pass.text.toString().trim()
                    key = "WPA"
                    showProgressDialog("正在连接Wi-Fi")
                })
                builder.setView(inflate)
                val alert = builder.show()

                // Called after show because AlertDialog buttons exist only once the dialog is
                // shown; this sets the confirm button's starting state.
                checkPass(alert  , pass)

                // Re-checks the length on each edit so the confirm button follows the text.
                pass.addTextChangedListener(object : TextWatcher{
                    override fun afterTextChanged(editable: Editable?) {
                        checkPass(alert, pass)
                    }

                    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                        checkPass(alert, pass)
                    }

                    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    }

                })

                showPass.setOnCheckedChangeListener { compoundButton, b ->
                    pass.inputType = if (b) InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD else InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    // Puts the cursor back at the end after the input type changes.
                    pass.setSelection(pass.text.toString().length)
                }
            }else if(wifiDTO?.encryption?.equals("EAP") == true){

            }
        }

    /**
     * Confirm is enabled only when the trimmed password has at least 8 characters; "  abc1234 "
     * trims to 7 characters and stays disabled and gray, while "abcd1234" enables it.
     */
    private fun checkPass(alert: AlertDialog, pass : AppCompatEditText){
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getColor2(R.color.colorPrimary))
        var  enableSave = false
        if(!TextUtils.isEmpty(pass.text.toString().trim())){
            if(pass.text.toString().trim().length >=8){
                enableSave = true
            }
        }

        val positiveButton = alert.getButton(AlertDialog.BUTTON_POSITIVE)
        positiveButton.isEnabled = enableSave
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(if(enableSave) getColor2(R.color.colorPrimary) else getColor2(R.color.gray))
    }

    /**
     * Two overloads feed the adapter, one with rows of strings and one with WifiDTO objects.
     */
    override fun showList(scanResults: ArrayList<Array<String>>) {
        adapter3?.setScanResults(scanResults)
    }

    override fun showList(wifiDTOs: List<WifiDTO>) {
        adapter3?.setScanResults(wifiDTOs)
    }

    @SuppressLint("WrongConstant")
    override fun showMsg(msg: String?) {
        // Null or empty hides the message view; any other text is parsed as HTML.
        if(TextUtils.isEmpty(msg)){
            findViewById<TextView>(R.id.showMsg).visibility = View.GONE
        }else{
            findViewById<TextView>(R.id.showMsg).visibility = View.VISIBLE
            val charSequence: CharSequence
            // API 24 and later take the flagged fromHtml overload, older versions the
            // single-argument one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                charSequence = Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY)
            } else {
                charSequence = Html.fromHtml(msg)
            }

            findViewById<TextView>(R.id.showMsg).setText(charSequence)
        }
    }

    fun showMsg(){
        val charSequence: CharSequence
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            charSequence = Html.fromHtml("<p>简介：</p>" +
                    "<p>1.nickname:demo_user！</p>" +
                    "<p>2.职业：android攻城狮</p>", Html.FROM_HTML_MODE_LEGACY)
        } else {
            charSequence = Html.fromHtml("<p>简介：</p>" +
                    "<p>1.nickname:demo_user！</p>" +
                    "<p>2.职业：android攻城狮</p>")
        }

        findViewById<TextView>(R.id.showMsg).setText(charSequence)
    }
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // 加载menu文件到布局
        menuInflater.inflate(R.menu.menu_wifi, menu);
        return true;
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // 具体的处理逻辑
        when(item!!.itemId){
            // Refresh restarts auto scanning and shows a progress dialog that scanResult or fail
            // closes.
            R.id.refresh ->{
                wifiOperation?.autoScan()
                showProgressDialog("正在扫描Wi-Fi，请等待......")
            }
        }
        // Returning true for every item marks any selection as handled here.
        return true;
    }
    override fun onDestroy() {
        super.onDestroy()
        // The operation is interrupted before it is closed when the activity is destroyed.
        wifiOperation?.interrupt()
        wifiOperation?.close()
    }
}
