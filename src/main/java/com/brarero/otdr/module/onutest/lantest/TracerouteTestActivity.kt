/*
 * Runs a traceroute test screen. The user picks or types a target, and start() checks it and sends
 * a start signal through the shared ServiceEngine. The engine's replies arrive on mhandler, which
 * onCreate registers and onDestroy removes. A start reply launches a background loop that requests
 * output once a second while isRunning stays true. String replies are appended to etData until the
 * shown text contains END, which clears the flag and ends the loop. Saved targets live in urlList,
 * which is loaded from a config file at startup and rewritten on each save or remove.
 */
package com.brarero.otdr.module.onutest.lantest

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.SystemClock
import android.text.TextUtils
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
import com.dalrevex.sdk.service.ServiceEngine
import com.dalrevex.sdk.service.replys.blue.StringReply
import com.dalrevex.sdk.service.replys.cmd.StartTraceRouteReply
import com.dalrevex.sdk.service.signal.cmd.GetTraceRouteSignal
import com.dalrevex.sdk.service.signal.cmd.StartTraceRouteSignal
import com.dalrevex.sdk.util.ToastUtil

class TracerouteTestActivity : BaseActivity(), View.OnClickListener {
    private var etData: EditText? = null
    /**
     * These what codes are for messages the activity posts to itself. FORCESTOP_MESSAGE is 0, so
     * any incoming message whose what is 0, including service replies, sets LanTestEnv.forceStop.
     */
    protected val ERROR_MESSAGE: Int = -1
    protected val NORMAL_MESSAGE: Int = 1
    protected var FORCESTOP_MESSAGE: Int = 0
    /**
     * Holds up to five saved targets in file order. Index 0 is the default shown in the address
     * field.
     */
    private var urlList: MutableList<String> = ArrayList()
    /**
     * Prefix that the MSG_RAW branch strips from each raw output line before display.
     */
    protected val IGNORE: String =
        "CMD:" + CmdMessage.MSG_TRACEROUTE_GET.getValue() + ","

    /**
     * Written on the UI thread and read by the polling thread. Clearing it ends the polling loop
     * within about one second.
     */
    @Volatile
    protected var isRunning: Boolean = false
    /**
     * Receives both replies from ServiceEngine and messages posted by this activity. For each
     * message the reply-type checks run first, and then the what-code dispatch runs on the same
     * message.
     */
    private val mhandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (!Thread.currentThread().isInterrupted) {
                if (msg.obj is StartTraceRouteReply) {
                    // Poll for traceroute output once a second while the test runs
                    Thread(object : Runnable {
                        override fun run() {
                            // Each pass sends one request and then sleeps. Nothing keeps a
                            // reference to the thread, so only isRunning stops it.
                            while (isRunning) {
                                ServiceEngine.getServiceEngine()
                                    .sendDataToService(GetTraceRouteSignal())
                                SystemClock.sleep(1000)
                            }
                        }
                    }).start()
                } else if (msg.obj is StringReply) {
                    val data: String = (msg.obj as StringReply).getData()
                    // Strips protocol markers so that only traceroute text is appended. A reply
                    // made only of markers trims to empty and adds nothing.
                    val sequence: String = data.replace("CMD:40,INFO:0", "").replace("CMD:41,", "")
                        .replace("INFO:0", "")
                    if (!TextUtils.isEmpty(sequence.trim { it <= ' ' })) {
                        etData?.append(sequence)
                    }
                    val shownText: String = etData?.getText().toString()
                    // Checks the whole accumulated text, so an END shown earlier also clears the
                    // flag on any later string reply.
                    if (shownText.trim { it <= ' ' }.contains("END")) {
                        isRunning = false
                    }
                } else if (msg.obj is StringReply) {
                    val reply: StringReply = msg.obj as StringReply
                    etData?.append(reply.getData())
                }

                val what: Int = msg.what
                if (what == FORCESTOP_MESSAGE) {
                    LanTestEnv.forceStop = true
                } else if (what == NORMAL_MESSAGE) {
                    // Replaces the field's contents and puts the cursor at the end of the message
                    // text, before the added newline.
                    etData?.setText(msg.obj.toString() + "\n")
                    etData?.setSelection(msg.obj.toString().length)
                } else if (what == ERROR_MESSAGE) {
                    etData?.append(msg.obj.toString() + "\n")
                    LanTestEnv.forceStop = true
                } else if (what == CmdMessage.MSG_TOAST.value) {
                    etData?.append(msg.obj.toString() + "\n")
                    LanTestEnv.forceStop = true
                } else if (what == CmdMessage.MSG_RAW.value) {
                    val sequence: String = msg.obj.toString()
                    // dropLastWhile discards empty pieces left by a trailing newline.
                    val list: Array<String> = sequence.split("\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray<String>()
                    for (str: String in list) {
                        if (str.trim { it <= ' ' } == "") {
                            continue
                        }
                        // Skips bare status lines. If the prefix IGNORE plus "INFO:0" has length
                        // n, any line starting with it and shorter than n+5 is dropped, so up to
                        // four extra characters still count as no output.
                        if (str.startsWith(IGNORE + "INFO:0") && str.length < (IGNORE + "INFO:0").length + 5) {
                            continue
                        }
                        // Each remaining line loses the prefix, any END and ",INFO:0", and is
                        // appended on its own line.
                        etData!!.append(
                            str.replace(IGNORE, "").replace("END", "")
                                .replace(",INFO:0", "") + "\n"
                        )
                    }
                    // Moves the cursor to the end so the newest output stays in view.
                    etData!!.setSelection(etData!!.getText().length)
                }
            }
            super.handleMessage(msg)
        }
    }

    @SuppressLint("HandlerLeak")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lantest_traceroutetest)
        etData = findViewById(R.id.etData)

        // Registers the handler so that engine replies reach this screen.
        ServiceEngine.getServiceEngine().addHandler(mhandler)

        // Loaded once per creation. If the list is empty, the address field keeps its layout
        // value.
        urlList = FileUtil.readFileByLines("/sdcard/zznew/config/traceroutetest/config.txt")
        updateIpaddress()
        findViewById<Button>(R.id.save).setOnClickListener(this@TracerouteTestActivity)

        findViewById<Button>(R.id.remove).setOnClickListener(this@TracerouteTestActivity)
        findViewById<Button>(R.id.start).setOnClickListener(this@TracerouteTestActivity)
        findViewById<Button>(R.id.stop).setOnClickListener(this@TracerouteTestActivity)
        findViewById<Button>(R.id.quit).setOnClickListener(this@TracerouteTestActivity)
        findViewById<ImageView>(R.id.traceroute_drop_down).setOnClickListener(this@TracerouteTestActivity)
    }

    override fun onClick(v: View?) {
        if (v != null) {
            when (v.id) {
                R.id.save -> save()
                R.id.remove -> remove()
                R.id.start -> start()
                R.id.stop -> stop()
                R.id.quit -> quit()
                R.id.traceroute_drop_down -> {
                    val builder: AlertDialog.Builder =
                        AlertDialog.Builder(this@TracerouteTestActivity)
                    // Lists targets in urlList order. Choosing one only copies it into the address
                    // field and does not start a test.
                    builder.setItems(
                        urlList.toTypedArray<String>()
                    ) { dialog, which ->
                        findViewById<EditText>(R.id.traceroute_ipaddress).setText(
                            urlList.get(
                                which
                            )
                        )
                    }
                    builder.show()
                }

                else -> {}
            }
        }
    }

    private fun updateIpaddress() {
        if (urlList.size != 0) {
            findViewById<EditText>(R.id.traceroute_ipaddress).setText(urlList.get(0))
        }
    }

    private fun start() {
        // Only one test can run at a time, so the user must stop the current one first.
        if (isRunning) {
            Toast.makeText(this@TracerouteTestActivity, "正在测试中,请先停止", Toast.LENGTH_SHORT).show()
            return
        }
        var ipaddress: String = findViewById<EditText>(R.id.traceroute_ipaddress).getText().toString()
        ipaddress = ipaddress.trim { it <= ' ' }
        if (TextUtils.isEmpty(ipaddress)) {
            Toast.makeText(this@TracerouteTestActivity, "地址输入栏为空！", Toast.LENGTH_SHORT).show()
            return
        }

        // The target must pass either the IP-address check or the domain check. Otherwise an error
        // line is posted through ERROR_MESSAGE, which appends it and sets forceStop, and nothing
        // is sent to the service.
        if (!CommonUtil.isIpAddress(
                findViewById<EditText>(R.id.traceroute_ipaddress).getText()
                    .toString()
            ) && !CommonUtil.isNetworkDomain(
                findViewById<EditText>(R.id.traceroute_ipaddress).getText()
                    .toString()
            )
        ) {
            val sequence: CharSequence = TextUtils.concat(
                "traceroute: unknown host ", ipaddress, "\n"
            )
            mhandler.obtainMessage(ERROR_MESSAGE, sequence).sendToTarget()
            return
        }

        // Clears earlier output before sending the start signal. Polling begins only when the
        // start reply arrives.
        etData?.setText("")
        startCommandThread(ipaddress)
    }

    private fun stop() {
        LanTestEnv.forceStop = true
        isRunning = false
        // Posted as MSG_RAW so the note goes through the line filter and is appended after
        // existing output instead of replacing it.
        mhandler.obtainMessage(CmdMessage.MSG_RAW.value, "人工停止测试！").sendToTarget()
    }

    private fun save() {
        var ipaddress: String = findViewById<EditText>(R.id.traceroute_ipaddress).getText().toString()
        ipaddress = ipaddress.trim { it <= ' ' }
        if (TextUtils.isEmpty(ipaddress)) {
            Toast.makeText(this@TracerouteTestActivity, "地址输入栏为空！", Toast.LENGTH_SHORT).show()
            return
        }
        // Duplicates are ignored. When the list already holds five entries, the last one is
        // dropped before the new one is appended: for example, [a,b,c,d,e] plus f gives
        // [a,b,c,d,f].
        if (urlList.contains(ipaddress)) return
        if (urlList.size >= 5) {
            urlList.removeAt(urlList.size - 1)
        }
        urlList.add(ipaddress)
        FileUtil.writeFile("/sdcard/zznew/config/traceroutetest/config.txt", urlList)
        ToastUtil.getInstance().toastShowL("保存成功！")
    }

    private fun remove() {
        var ipaddress: String = findViewById<EditText>(R.id.traceroute_ipaddress).getText().toString()
        ipaddress = ipaddress.trim { it <= ' ' }
        if (TextUtils.isEmpty(ipaddress)) {
            return
        }
        // Removes the first equal entry, if present, and rewrites the file either way. The field
        // is then refilled with the new first entry, if there is one.
        urlList.remove(ipaddress)
        FileUtil.writeFile("/sdcard/zznew/config/traceroutetest/config.txt", urlList)
        findViewById<EditText>(R.id.traceroute_ipaddress).setText("")
        ToastUtil.getInstance().toastShowL("删除成功！")
        updateIpaddress()
    }

    private fun quit() {
        // Unlike stop() and doQuit(), this leaves isRunning as it is, and onDestroy clears it.
        LanTestEnv.forceStop = true
        finish()
    }

    protected fun doQuit() {
        LanTestEnv.forceStop = true
        isRunning = false
        // Pauses the calling thread for 100 ms between clearing the flags and finishing.
        SystemClock.sleep(100)
        finish()
    }

    private fun startCommandThread(ipaddress: String?) {
        // Set before sending so that a quick start reply finds the flag true and its polling loop
        // runs.
        isRunning = true
        ServiceEngine.getServiceEngine().sendDataToService(StartTraceRouteSignal(ipaddress))
    }

    override fun onDestroy() {
        super.onDestroy()
        isRunning = false
        // Drops queued messages and unregisters the handler, so no late reply updates this
        // activity's views.
        mhandler.removeCallbacksAndMessages(null)
        ServiceEngine.getServiceEngine().removeHandler(mhandler)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returns true without adding any items, so the activity adds no menu entries.
        return true
    }
}
