/*
 * Runs a ping from the device to an address that is typed in or picked from a saved list, and
 * shows the replies in the etData text box. onCreate registers mhandler with ServiceEngine and
 * loads the saved addresses from a config file. start checks the input and sends a
 * StartPingSignal. A StartPingReply reaching the handler starts a thread that asks for results
 * every second while isRunning is true. Replies are stripped of command markers and appended to
 * the output, and stop, quit or a reply containing "max" ends the run.
 */
package com.brarero.otdr.module.onutest.lantest

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.SystemClock
import android.text.TextUtils
import android.view.Menu
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import com.brarero.otdr.BaseActivity
import com.brarero.otdr.R
import com.brarero.otdr.util.CommonUtil
import com.brarero.otdr.util.FileUtil
import com.dalrevex.sdk.constant.CmdMessage
import com.dalrevex.sdk.service.ServiceEngine
import com.dalrevex.sdk.service.replys.blue.StringReply
import com.dalrevex.sdk.service.replys.cmd.StartPingReply
import com.dalrevex.sdk.service.signal.cmd.GetPingSignal
import com.dalrevex.sdk.service.signal.cmd.StartPingSignal
import com.dalrevex.sdk.util.LogcatUtil
import com.dalrevex.sdk.util.ToastUtil

class PingTestActivity : BaseActivity(), View.OnClickListener {
    /**
     * Used as msg.what for errors raised here, such as a host that is not valid, so the handler
     * can tell them apart from service messages.
     */
    val ERROR_MESSAGE = -1
    private var urlList: MutableList<String> = java.util.ArrayList()
    /**
     * Command prefix removed from raw result lines before they are shown.
     */
    val IGNORE = "CMD:" + CmdMessage.MSG_PING_GET.value + ","

    /**
     * Volatile because the polling thread reads this flag while the main thread writes it.
     */
    @Volatile
    var isRunning = false

    /**
     * Created on the main thread, so every branch below may touch views directly.
     */
    private val mhandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (Thread.currentThread().isInterrupted) {
                // 由于 Thread.interrupt 并不能终止它中断的线程,它只是设置指定线程的中断状态,所以如果直接需要终止/取消一个线程,
                // 就需要在根据 isInterrupted 来识别是否进入了中断状态,并做业务层面的中断提示等...等该提示到 Handler 等机制来执行
                super.handleMessage(msg)
                return
            }

            // For string replies, the known command and INFO markers are removed and only
            // non-blank text is appended.
            if (msg.obj is StringReply) {
                val reply: StringReply = msg.obj as StringReply
                val replyString = reply.data
                val output =
                    replyString.replace("CMD:38,INFO:0", "").replace("CMD:39,", "").replace("INFO:0", "")
                if (!TextUtils.isEmpty(output.trim({ it <= ' ' }))) {
                    val etResult = findViewById<EditText>(R.id.etData)
                    etResult.append(output)
                }

                // Any reply text containing "max" ends the run, and the polling loop exits after
                // its current one-second sleep.
                if (reply.data.contains("max")) {
                    LanTestEnv.forceStop = true
                    isRunning = false
                }
            } else if (msg.obj is StartPingReply) {
                // Sends GetPingSignal every 1000 ms until isRunning turns false; an exception ends
                // the loop silently.
                Thread(Runnable {
                    try {
                        while (isRunning) {
                            ServiceEngine.getServiceEngine().sendDataToService(GetPingSignal())
                            SystemClock.sleep(1000)
                        }
                    } catch (ignored: Exception) {
                    }
                }).start()
            }
            // Checked separately from the obj type. This sets forceStop but leaves isRunning
            // alone, and start never set it on this path.
            if (msg.what == ERROR_MESSAGE) {
                val etData = findViewById<EditText>(R.id.etData)
                etData.append(msg.obj.toString() + "\n")
                LogcatUtil.d("forceStop");
                LanTestEnv.forceStop = true
            } else if (msg.what == CmdMessage.MSG_RAW.value) {
                val strResult = msg.obj.toString()
                for (item in strResult.split("\n".toRegex())
                    .dropLastWhile { it.isEmpty() }) {
                    if (item.trim({ it <= ' ' }) != "") {
                        // Drops lines that are only the IGNORE+"INFO:0" prefix plus fewer than 5
                        // more characters, so the prefix with "END" after it is hidden. Longer
                        // lines are kept, minus the prefix, "END" and ",INFO:0".
                        if (!item.startsWith(IGNORE + "INFO:0") || item.length >= (IGNORE + "INFO:0").length + 5)
                            findViewById<EditText>(R.id.etData)?.append(
                                item.replace(IGNORE, "").replace("END", "")
                                    .replace(",INFO:0", "") + "\n")
                    }
                }
                // Moves the cursor to the end so the newest output stays in view.
                findViewById<EditText>(R.id.etData)?.setSelection(findViewById<EditText>(R.id.etData)?.text?.length!!)
            }
            super.handleMessage(msg)
        }
    }

    /**
     * Stops the polling loop and unregisters the handler so the engine no longer posts to this
     * activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        isRunning = false
        mhandler.removeCallbacksAndMessages(null)
        ServiceEngine.getServiceEngine().removeHandler(mhandler)
    }
    @SuppressLint("HandlerLeak")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lantest_pingtest)
        ServiceEngine.getServiceEngine().addHandler(mhandler)
        // The file order is kept, and updateIpaddress fills in the first entry.
        urlList = FileUtil.readFileByLines(
            "/sdcard/zznew/config/pingtest/config.txt"
        )
        updateIpaddress()
        findViewById<ImageView>(R.id.ping_drop_down).setOnClickListener(this)
        findViewById<Button>(R.id.save).setOnClickListener(this)
        findViewById<Button>(R.id.remove).setOnClickListener(this)
        findViewById<Button>(R.id.start).setOnClickListener(this)
        findViewById<Button>(R.id.stop).setOnClickListener(this)
        findViewById<Button>(R.id.quit).setOnClickListener(this)

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }

    override fun onClick(v: View?) {
        if (v != null) {
            when (v.id) {
                R.id.save -> save()
                R.id.remove -> remove()
                R.id.start -> start()
                R.id.stop -> stop()
                R.id.ping_drop_down -> {
                    val builder = AlertDialog.Builder(this)
                    // Choosing an item copies that saved address into the ipaddress field.
                    builder.setItems(urlList.toTypedArray())
                    { dialog: DialogInterface?, which: Int ->
                        findViewById<EditText>(R.id.ipaddress)
                            .setText(urlList[which])
                    }
                    builder.show()
                }

                R.id.quit -> quit()
            }
        }
    }


    /**
     * The isRunning guard blocks a second session. An invalid host goes through the handler as
     * ERROR_MESSAGE, so it shows in the output rather than as a toast.
     */
    private fun start() {
        if (isRunning) {
            ToastUtil.getInstance().toastShowS("正在测试中。。")
            return
        }
        val data = findViewById<EditText>(R.id.ipaddress).text.toString()
            .trim({ it <= ' ' })
        if (CommonUtil.isEmpty(data)) {
            ToastUtil.getInstance().toastShowS("地址输入栏为空！")
            return
        }
        if (!CommonUtil.isIpAddress(data)
            && !CommonUtil.isNetworkDomain(data)
        ) {
            val message = "ping: unknown host $data\n"
            mhandler.obtainMessage(ERROR_MESSAGE, message)
                .sendToTarget()
            return
        }
        startCommandThread(data)
    }

    /**
     * Duplicates are ignored. With 5 entries the last one is dropped before appending, e.g.
     * [a,b,c,d,e] plus f gives [a,b,c,d,f]. The whole list is then rewritten to the file.
     */
    private fun save() {
        val data = findViewById<EditText>(R.id.ipaddress).text.toString()
            .trim({ it <= ' ' })
        if (CommonUtil.isEmpty(data)) {
            ToastUtil.getInstance().toastShowS("地址输入栏为空！")
            return
        }
        if (urlList.contains(data)) return
        if (urlList.size >= 5) urlList.removeAt(
            urlList.size - 1
        )
        urlList.add(data)
        FileUtil.writeFile(
            "/sdcard/zznew/config/pingtest/config.txt",
            urlList
        )
        ToastUtil.getInstance().toastShowS("保存成功！")
    }

    /**
     * The notice is sent through the MSG_RAW path so it appears in the output box.
     */
    private fun stop() {
        isRunning = false
        LogcatUtil.d("forceStop");
        LanTestEnv.forceStop = true
        mhandler.obtainMessage(CmdMessage.MSG_RAW.value, "人工停止测试！").sendToTarget()
    }

    /**
     * An address that is not in the list leaves it unchanged, but the file is still rewritten and
     * the toast still shows.
     */
    private fun remove() {
        val data = findViewById<EditText>(R.id.ipaddress).text.toString()
            .trim({ it <= ' ' })
        if (CommonUtil.isEmpty(data)) return
        urlList.remove(data)
        FileUtil.writeFile(
            "/sdcard/zznew/config/pingtest/config.txt",
            urlList
        )
        ToastUtil.getInstance().toastShowS("删除成功！")
        updateIpaddress()
    }

    /**
     * With an empty list the field keeps its current text.
     */
    private fun updateIpaddress() {
        if (urlList.size == 0) return
        findViewById<EditText>(R.id.ipaddress).setText(urlList[0])
    }

    /**
     * Leaves isRunning as it is; onDestroy clears it when the activity goes away.
     */
    private fun quit() {
        LogcatUtil.d("forceStop");
        LanTestEnv.forceStop = true
        finish()
    }


    /**
     * Same as quit but also clears isRunning at once.
     */
    protected fun doQuit() {
        LogcatUtil.d("forceStop");
        LanTestEnv.forceStop = true
        isRunning = false
        finish()
    }


    /**
     * Creates no thread itself; the polling thread starts when the StartPingReply arrives. This
     * clears forceStop and adds the WAN name to the signal only when that field is not blank.
     */
    private fun startCommandThread(ipaddr: String) {
        isRunning = true

        LogcatUtil.d("forceStop");
        LanTestEnv.forceStop = false
        val wanname = findViewById<AutoCompleteTextView>(R.id.wanname)
        val wan = wanname.text.toString().trim({ it <= ' ' })
        if (TextUtils.isEmpty(wan))
            ServiceEngine.getServiceEngine().sendDataToService(StartPingSignal(ipaddr, 10))
        else {
            ServiceEngine.getServiceEngine()
                .sendDataToService(StartPingSignal(ipaddr, wan, 10))
        }
    }

}
