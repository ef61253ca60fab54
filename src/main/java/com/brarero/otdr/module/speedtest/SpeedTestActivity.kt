/*
 * Runs a network speed test through ServiceEngine and keeps a short list of saved target
 * addresses. onCreate registers the handler with ServiceEngine and loads saved addresses from a
 * text file, one per line. Button clicks go through onClick to start, stop, save, remove, pick or
 * quit. Start sends a StartSpeedTest105Signal and locks the start button. Replies then arrive on
 * the handler as StringReply text and are appended to the output box until a reply containing
 * AVERAGESPEED unlocks the button. isRun decides whether quitting or destroying must send an
 * interrupt, and onDestroy unregisters the handler.
 */
package com.brarero.otdr.module.speedtest

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog

import com.brarero.otdr.BaseActivity
import com.brarero.otdr.R
import com.brarero.otdr.util.FileUtil
import com.dalrevex.sdk.service.ServiceEngine
import com.dalrevex.sdk.service.replys.blue.StringReply
import com.dalrevex.sdk.service.signal.blue.InterruptSpeedSignal
import com.dalrevex.sdk.service.signal.blue.StartSpeedTest105Signal

import dalrevex.com.wifi.toast

class SpeedTestActivity : BaseActivity(), View.OnClickListener {

    /**
     * Saved addresses in file order, and each change rewrites the whole file. save never makes the
     * list larger than five entries.
     */
    private var urlList: MutableList<String> = mutableListOf()
    private var adapter: ArrayAdapter<String>? = null
    /**
     * Takes ServiceEngine replies on the main looper and handles only messages whose obj is a
     * StringReply; other objects are ignored.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (msg != null && msg.obj is StringReply) {
                val reply = msg.obj as StringReply
                findViewById<EditText>(R.id.speed_test_etData).append(reply.data)

                val data: String = reply.data
                // The AVERAGESPEED marker ends a test run, so start is made clickable again.
                if (data.contains("AVERAGESPEED")) {
                    val btn_start = findViewById<Button>(R.id.speed_test_start)
                    btn_start.isClickable = true;
                }
            }
        }
    }

    /**
     * Set true by startSpeed and false by stopSpeed. close and onDestroy use it to decide whether
     * an interrupt must still be sent.
     */
    private var isRun = false;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.speed_test_activity)
        findViewById<Button>(R.id.speed_test_start).setOnClickListener(this)
        findViewById<Button>(R.id.speed_test_stop).setOnClickListener(this)
        findViewById<Button>(R.id.speed_test_quit).setOnClickListener(this)
        findViewById<Button>(R.id.speed_test_save).setOnClickListener(this)
        findViewById<Button>(R.id.speed_test_remove).setOnClickListener(this)
        findViewById<EditText>(R.id.speed_test_ipaddress).setOnClickListener(this)
        findViewById<ImageView>(R.id.speed_test_drop_down).setOnClickListener(this)

        // Pairs with removeHandler in onDestroy; until then, replies from ServiceEngine can be
        // delivered to handler.
        ServiceEngine.getServiceEngine().addHandler(handler)

        // Each line of the config file becomes one saved address, and the first one is prefilled
        // into the address field.
        urlList = FileUtil.readFileByLines("/sdcard/zznew/config/speed/httpconfig.txt")
        if (urlList.size > 0) {
            findViewById<EditText>(R.id.speed_test_ipaddress).setText(urlList.get(0))
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.speed_test_start       -> startSpeed()
            R.id.speed_test_stop        -> stopSpeed()
            R.id.speed_test_quit        -> close()
            R.id.speed_test_save        -> save()
            R.id.speed_test_remove      -> remove()
            R.id.speed_test_drop_down   -> alertList()
        }
    }

    private fun startSpeed() {
        val etIp: EditText = findViewById<EditText>(R.id.speed_test_ipaddress)
        val ip = etIp.text.toString().trim()
        val etBufferSize = findViewById<EditText>(R.id.speed_test_bufferSize)
        val bufferSize = etBufferSize.text.toString().trim()
        // Only the trimmed address must be non-empty. The buffer size is passed exactly as typed,
        // even when it is empty.
        if (TextUtils.isEmpty(ip)) {
            toast(R.string.tips_ipaddress_is_null)
            return
        }
        ServiceEngine.getServiceEngine().sendDataToService(StartSpeedTest105Signal(ip, "0", bufferSize))
        val btn_start = findViewById<Button>(R.id.speed_test_start)
        // Stays locked until an AVERAGESPEED reply or stopSpeed, so a second test cannot be
        // started over a running one.
        btn_start.isClickable = false;
        isRun = true


    }

    private fun stopSpeed() {
        // The notice goes into the same output box as the test replies, ahead of the interrupt.
        findViewById<EditText>(R.id.speed_test_etData).append(resources.getString(R.string.manual_stop_speed_measurement))
        ServiceEngine.getServiceEngine().sendDataToService(InterruptSpeedSignal())
        val btn_start = findViewById<Button>(R.id.speed_test_start)
        btn_start.isClickable = true;
        isRun = false;
    }

    private fun save() {
        val etIp: EditText = findViewById<EditText>(R.id.speed_test_ipaddress)
        val ip = etIp.text.toString()
        if (TextUtils.isEmpty(ip)) {
            toast(R.string.tips_ipaddress_is_null)
            return
        }

        // Uses an exact string match on the untrimmed text, so an entry that differs only in
        // surrounding whitespace is stored again.
        if (urlList.contains(ip)) {
            return
        }

        // With five entries, the last one is dropped and the new address is appended, so the count
        // stays at five. With three entries, the count becomes four.
        if (urlList.size >= 5) {
            urlList.removeAt(urlList.size - 1)
        }

        urlList.add(ip)
        FileUtil.writeFile("/sdcard/zznew/config/speed/httpconfig.txt", urlList)
        adapter?.notifyDataSetChanged()
        toast(R.string.tips_save_success)
    }

    private fun alertList() {
        val builder = AlertDialog.Builder(this)
        // The clicked index maps straight into urlList because the dialog items were built from it
        // in the same order.
        builder.setItems(urlList.toTypedArray()) { dialog, which ->
            findViewById<EditText>(R.id.speed_test_ipaddress).setText(urlList[which])
        }
        builder.show()
    }

    private fun remove() {
        val etIp: EditText = findViewById<EditText>(R.id.speed_test_ipaddress)
        val ip = etIp.text.toString()
        if (TextUtils.isEmpty(ip)) {
            toast(R.string.tips_ipaddress_is_null)
            return
        }

        // Removes only the first equal entry. If nothing matches, the file is still rewritten with
        // the same contents.
        urlList.remove(ip)

        FileUtil.writeFile("/sdcard/zznew/config/speed/httpconfig.txt", urlList)
        findViewById<EditText>(R.id.speed_test_ipaddress).setText("")
        toast(R.string.tips_delete_success)
    }

    private fun close() {
        // stopSpeed runs before finish so the notice and the interrupt go out while the activity
        // still exists.
        if (isRun) {
            stopSpeed()
        }
        finish()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Covers destruction that did not go through close. After close, isRun is already false,
        // so no second interrupt is sent.
        if (isRun) {
            ServiceEngine.getServiceEngine().sendDataToService(InterruptSpeedSignal())
        }
        // Pending messages are dropped and the handler is unregistered, so no later reply touches
        // this activity's views.
        handler.removeCallbacksAndMessages(null)
        ServiceEngine.getServiceEngine().removeHandler(handler)
    }
}
