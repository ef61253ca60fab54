/*
 * Runs a traceroute screen: the user types or picks a host, and start hands it to a
 * TracerouteOperation whose callback appends output straight into the etData box. Stop and quit
 * set LanTestEnv.forceStop, and stop also halts the operation. Up to five saved hosts live in
 * urlList, which is loaded from a config file in onCreate and rewritten whole on each save or
 * remove. A Handler on the main thread formats status and raw command messages into the same box.
 * The start button stays disabled from a successful start until stop is pressed.
 */
package com.brarero.otdr.module.lantest

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.Menu
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.brarero.otdr.BaseActivity
import com.brarero.otdr.R
import com.brarero.otdr.util.CommonUtil
import com.brarero.otdr.util.FileUtil
import com.dalrevex.sdk.constant.CmdMessage
import com.dalrevex.sdk.operation.blue.TracerouteOperation
import com.dalrevex.sdk.util.ToastUtil

import java.util.ArrayList

/**********************************************************
 * 类描述：Traceroute Test 测试
 */
class TracerouteTestActivity : BaseActivity(), View.OnClickListener {
    private var etData: EditText? = null

    @Volatile
    private var isRunning = false //是否正在运行
    /**
     * Message codes for mhandler: ERROR appends text and forces a stop, NORMAL replaces the text,
     * and FORCESTOP only sets the stop flag.
     */
    private val ERROR_MESSAGE = -1
    private val NORMAL_MESSAGE = 1
    private val FORCESTOP_MESSAGE = 0
    private var tracerouteOperation: TracerouteOperation? = null
    /**
     * Replaced in onCreate by the list read from the config file; save and remove change it in
     * place and write it back out.
     */
    private var urlList: MutableList<String> = ArrayList()

    @SuppressLint("HandlerLeak")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lantest_traceroutetest_blue)
        etData = findViewById<View>(R.id.etData) as EditText
        // File line order sets both the drop-down order and which entry prefills the address
        // field.
        urlList = FileUtil.readFileByLines("/sdcard/zznew/config/traceroutetest/config.txt")
        findViewById<Button>(R.id.save).setOnClickListener(this)
        findViewById<Button>(R.id.remove).setOnClickListener(this)
        findViewById<Button>(R.id.start).setOnClickListener(this)
        findViewById<Button>(R.id.stop).setOnClickListener(this)
        findViewById<Button>(R.id.quit).setOnClickListener(this)
        findViewById<ImageView>(R.id.traceroute_drop_down).setOnClickListener(this)
        tracerouteOperation = TracerouteOperation()
        tracerouteOperation!!.setTracerouteCallBack(object : TracerouteOperation.TracerouteCallBack {
            override fun backMsg(msg: String) {
                // Output is appended exactly as received, with no newline added here.
                etData!!.append(msg)
            }

        })
        // Prefill only when at least one host is saved, so index 0 is never read from an empty
        // list.
        if (urlList.size != 0) {
            findViewById<EditText>(R.id.traceroute_ipaddress).setText(urlList[0])
        }
    }

    /**
     * Built with the looper of the thread that creates the activity, which is the main thread, so
     * handleMessage can touch views directly.
     */
    private val mhandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // Messages are dropped while the handling thread's interrupt flag is set.
            val isInterrupted = Thread.currentThread().isInterrupted
            if (!isInterrupted) {
                when (msg.what) {
                    FORCESTOP_MESSAGE -> {
                        LanTestEnv.forceStop = true
                    }
                    NORMAL_MESSAGE -> {
                        etData!!.setText(msg.obj.toString() + "\n")
                        // The cursor lands just before the added newline: for "abc", the text
                        // becomes "abc\n" and the selection is 3.
                        etData!!.setSelection(msg.obj.toString().length)
                    }
                    ERROR_MESSAGE -> {
                        etData!!.append(msg.obj.toString() + "\n")
                        LanTestEnv.forceStop = true //异常停止
                    }
                    CmdMessage.MSG_TOAST.value -> {
                        etData!!.append(msg.obj.toString() + "\n")
                        LanTestEnv.forceStop = true
                    }
                    CmdMessage.MSG_RAW.value -> {
                        // Splits raw output into lines and drops trailing empty pieces.
                        val arr = msg.obj.toString().split("\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        for (ip in arr) {
                            if ("" == ip.trim { it <= ' ' }) {
                                continue
                            }
                            // Skips bare status lines, meaning the prefix plus "INFO:0" and at
                            // most four more characters. If that prefix has length P, a line of
                            // length P+4 is skipped and one of length P+5 is kept.
                            if (ip.startsWith(IGNORE + "INFO:0") && ip.length < (IGNORE + "INFO:0").length + 5) {
                                continue
                            }
                            // Every occurrence of the prefix, "END" and ",INFO:0" is removed, not
                            // just the first.
                            etData!!.append(ip.replace(IGNORE, "").replace("END", "").replace(",INFO:0", "") + "\n")
                        }
                        // Scrolls to the end after the whole batch is appended.
                        etData!!.setSelection(etData!!.text.length)
                    }
                }
            }
            super.handleMessage(msg)
        }
    }

    override fun onClick(v: View?) {
        if (v != null) {
            when (v.id) {
                R.id.save -> {

                    // 1.判断是否是空
                    val urlStr = findViewById<EditText>(R.id.traceroute_ipaddress).text.toString()
                    // Blank means empty after trimming all characters up to and including space.
                    if (CommonUtil.isEmpty(urlStr.trim { it <= ' ' })) {
                        Toast.makeText(this,
                                "地址输入栏为空！",
                                Toast.LENGTH_SHORT).show()
                        return
                    }
                    //判断是否存在相同的URL地址
                    val url = findViewById<EditText>(R.id.traceroute_ipaddress).text.toString()
                    // Exact match on the untrimmed text, so " a" and "a" count as different
                    // entries.
                    if (urlList.contains(url)) {
                        return
                    }

                    //若已满5条，删除最后一条
                    if (urlList.size >= 5) urlList.removeAt(urlList.size - 1)
                    // When the list already holds five entries, the last one is replaced, for
                    // example [a,b,c,d,e] plus f gives [a,b,c,d,f], so the newest entry is the
                    // next one evicted.
                    urlList.add(url)

                    //覆写文件
                    FileUtil.writeFile("/sdcard/zznew/config/traceroutetest/config.txt", urlList)
                    ToastUtil.getInstance().toastShowL("保存成功！")
                }
                R.id.remove -> {
                    //判断是否是空
                    val str = findViewById<EditText>(R.id.traceroute_ipaddress).text.toString() //获取输入栏地址
                    if (CommonUtil.isEmpty(str.trim { it <= ' ' })) return

                    //删除指定的地址
                    val ip = findViewById<EditText>(R.id.traceroute_ipaddress).text.toString()
                    // Removes only the first exact match; if nothing matches, the file is still
                    // rewritten and the field cleared.
                    urlList.remove(ip)

                    //覆写文件
                    FileUtil.writeFile("/sdcard/zznew/config/traceroutetest/config.txt", urlList)
                    findViewById<EditText>(R.id.traceroute_ipaddress).setText("")
                    ToastUtil.getInstance().toastShowL("删除成功！")
                }
                R.id.quit -> {
                    // Cleanup of the operation happens in onDestroy, which follows finish.
                    LanTestEnv.forceStop = true
                    finish()
                }
                R.id.traceroute_drop_down -> alertList()
                R.id.start -> {
                    //判断是否是空
                    val address = findViewById<EditText>(R.id.traceroute_ipaddress).text.toString() //获取输入栏地址
                    if (CommonUtil.isEmpty(address.trim { it <= ' ' })) {
                        Toast.makeText(this,
                                "地址输入栏为空！",
                                Toast.LENGTH_SHORT).show()
                        return
                    }
                    val ip = findViewById<EditText>(R.id.traceroute_ipaddress).text.toString()
                    // Input passes if it is either an IP address or a domain. Otherwise the error
                    // goes through mhandler, which also sets forceStop, and start stays enabled
                    // because of the early return.
                    if (!CommonUtil.isIpAddress(ip) && !CommonUtil.isNetworkDomain(ip)) {
                        val errorMsg = "traceroute: unknown host " + findViewById<EditText>(R.id.traceroute_ipaddress).text.toString() + "\n"
                        mhandler.obtainMessage(ERROR_MESSAGE, errorMsg).sendToTarget()
                        return
                    }
                    //清空之前输出的数据
                    etData!!.setText("")
                    startCommandThread(findViewById<EditText>(R.id.traceroute_ipaddress).text.toString())
                    //使“开始测试”按钮不能够被点击事件
                    v.isEnabled = false
                }
                R.id.stop -> {
                    LanTestEnv.forceStop = true
                    isRunning = false
                    // The stop notice goes through the MSG_RAW path, so it is line-filtered and
                    // appended rather than replacing the output.
                    mhandler.obtainMessage(CmdMessage.MSG_RAW.value, "人工停止测试！").sendToTarget()
                    tracerouteOperation!!.stop()
                    findViewById<View>(R.id.start).isEnabled = true
                }
            }
        }
    }

    /**
     * Shows the current urlList; picking item i copies urlList[i] into the address field.
     */
    private fun alertList() {
        val builder = AlertDialog.Builder(this)

        builder.setItems(urlList.toTypedArray(), DialogInterface.OnClickListener { di, i ->
            findViewById<EditText>(R.id.traceroute_ipaddress).setText(urlList[i])
        })
        builder.show()
    }

    /**
     * Initialized after mhandler during construction, but it is read only inside handleMessage,
     * which runs later.
     */
    private val IGNORE: String = "CMD:" + CmdMessage.MSG_TRACEROUTE_GET.value + ","
    private fun startCommandThread(ipAddress: String) {
        isRunning = true
        // The host string is passed exactly as typed, without trimming.
        tracerouteOperation!!.tracerouteOperation(ipAddress)
    }

    override fun onDestroy() {
        super.onDestroy()
        isRunning = false
        // Relies on onCreate having created tracerouteOperation; the !! throws otherwise.
        tracerouteOperation!!.close()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returns true without inflating anything, so the options menu has no items.
        return true
    }
}
