/*
 * Runs a timed packet-capture screen. Pressing start asks a WireSharkOperation to check the USB
 * drive, passing the launch source and the chosen file name. Its callback either reports failure
 * or starts a 600-second countdown, driven by a Runnable posted to showHandler. start() and the
 * callback share the isRun flag, so a second press stops the capture and resets the progress bar
 * and timer text. Two extra buttons send signals to the ServiceEngine directly, bypassing isRun
 * and the countdown.
 */
package com.brarero.otdr.module.capturepackage

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.brarero.otdr.BaseActivity
import com.brarero.otdr.R
import com.brarero.otdr.widget.NoDoubleClickListener
import com.dalrevex.sdk.Utils
import com.dalrevex.sdk.operation.blue.WireSharkOperation
import com.dalrevex.sdk.service.ServiceEngine
import com.dalrevex.sdk.service.signal.blue.CheckoutUsbDriveSignal
import com.dalrevex.sdk.service.signal.blue.TestSignal

class BlueCapturePackageActivity : BaseActivity(), View.OnClickListener {
    /**
     * Becomes true as soon as start is pressed, before the USB check answers. The failure callback
     * clears it again.
     */
    private var isRun = false

    /**
     * Stays null until the dialog accepts a name, so checkoutUsb can receive null.
     */
    private var mFileName: String? = null
    private var wireSharkOperation: WireSharkOperation? = null
    /**
     * Filled from the startFrom extra in onCreate, where the !! assertion throws if the extra is
     * missing.
     */
    var type = ""

    @SuppressLint("HandlerLeak")
    private val showHandler: Handler = object : Handler() {
        @SuppressLint("SetTextI18n")
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
        }
    }

    /**
     * Each run advances the bar by one and shows the time left as 600 minus the progress, in
     * minutes:seconds without zero padding. For example, progress 65 leaves 535, shown as 8:55,
     * and progress 595 leaves 5, shown as 0:5. When the remainder reaches 0, it shows 0 and stops
     * reposting itself.
     */
    private val runnable: Runnable = object : Runnable {
        @SuppressLint("WrongConstant")
        override fun run() {
            val pb: ProgressBar = findViewById(R.id.pb_capturePackage_progressbar)
            var progress: Int = pb.progress
            ++progress
            pb.progress = progress
            progress = 600 - progress
            val pbTime: TextView = findViewById(R.id.pbTime_capturePackage_tv)
            var str = "0"
            if (progress == 0) {
                showHandler.removeCallbacks(this)
            } else {
                str = "" + progress / 60
                str = str + ":" + progress % 60
                showHandler.postDelayed(this, 1000)
            }
            pbTime.text = str
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_capture_package)
        initView()
        type = intent.getStringExtra("startFrom")!!

        wireSharkOperation = WireSharkOperation()
        wireSharkOperation?.let {
            it.setWireSharkCallBack(object : WireSharkOperation.WireSharkCallBack {
                override fun checkoutUsbResult(result: Boolean) {
                    if (result) {
                        val tv: TextView = findViewById(R.id.capturePackage_check_start)
                        tv.text = resources.getString(R.string.show_check_usb_success)
                        // The first tick comes one second after a successful check and continues
                        // from the bar's current progress, which stopping resets to 0.
                        showHandler.postDelayed(runnable, 1000)
                    } else {
                        val tv: TextView = findViewById(R.id.capturePackage_check_start)
                        tv.text = resources.getString(R.string.show_check_usb_fail)
                        isRun = false
                    }
                }
            })
        }

        // Sends a fixed tcpdump command string wrapped in a TestSignal, independent of the USB
        // check and the countdown.
        findViewById<Button>(R.id.test).setOnClickListener {
            ServiceEngine.getServiceEngine()
                .sendDataToService(TestSignal("120,tcpdump -i eth0 -w /tmp/U/test.pcapng\r\n"))
        }

        findViewById<Button>(R.id.test2).setOnClickListener {
            ServiceEngine.getServiceEngine()
                .sendDataToService(CheckoutUsbDriveSignal())
        }
    }

    private fun initView() {
        findViewById<ConstraintLayout>(R.id.btn_capturePackage_inputFileName).setOnClickListener(this)

        findViewById<ConstraintLayout>(R.id.btn_capturePackage_start)
            .setOnClickListener(object : NoDoubleClickListener() {
                override fun onNoDoubleClick(v: View?) {
                    start()
                }
            })
    }

    /**
     * Toggles on isRun. Stopping halts the capture, cancels the pending tick and clears the bar
     * and time text. Starting only sets the flag and requests the USB check, leaving the countdown
     * to the callback.
     */
    private fun start() {
        if (isRun) {
            //停止
            wireSharkOperation?.stopWireShark()
            showHandler.removeCallbacks(runnable)
            isRun = false
            val tv: TextView = findViewById(R.id.capturePackage_check_start)
            tv.text = resources.getString(R.string.show_check_usb)
            val pb: ProgressBar = findViewById(R.id.pb_capturePackage_progressbar)
            pb.progress = 0
            val pbTime: TextView = findViewById(R.id.pbTime_capturePackage_tv)
            pbTime.text = ""
        } else {
            //开始抓包
            isRun = true
            wireSharkOperation?.checkoutUsb(type, mFileName)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            com.brarero.fho3000.R.id.btn_capturePackage_inputFileName -> {
                //输入文件名
                showFileNameDialog()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The countdown stops with the screen.
        showHandler.removeCallbacks(runnable)
        // Ensures an instance exists so the stop and close calls below always run.
        if (wireSharkOperation == null) {
            wireSharkOperation = WireSharkOperation()
        }
        wireSharkOperation?.stopWireShark()
        wireSharkOperation?.close()
    }

    /**
     * The OK handler checks for empty input first, then for more than 156 characters, then for
     * illegal characters via Utils.compileExChar. So a 200-character name with illegal characters
     * gets only the length message. Only input that passes all three reaches mFileName.
     */
    protected fun showFileNameDialog() {
        val factory = LayoutInflater.from(this)
        val textEntryView = factory.inflate(R.layout.dialog_capturepackage_inputserver, null)

        val fileNameEdit: EditText = textEntryView.findViewById(R.id.power_edit)
        fileNameEdit.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        AlertDialog.Builder(this)
            .setTitle("请输入文件名：")
            .setCancelable(false)
            .setView(textEntryView)
            .setPositiveButton("确定") { dialog, whichButton ->
                val editText: EditText = textEntryView.findViewById(R.id.power_edit)
                val inputstr = editText.text.toString()

                var flag = true

                if (inputstr == "" || Utils.compileExChar(inputstr) || inputstr.length > 156) {
                    run {
                        if (inputstr == "") {
                            Utils.showToast(this@BlueCapturePackageActivity, "输入为空！")
                        } else if (inputstr.length > 156) {
                            Utils.showToast(this@BlueCapturePackageActivity, "文件名不宜过长！")
                        } else {
                            Utils.showToast(
                                this@BlueCapturePackageActivity,
                                "包含非法字符！"
                            )
                            // Only the illegal-character case wipes the field; the other
                            // rejections leave the text for editing.
                            editText.setText("")
                        }
                        flag = false
                    }
                }
                // Keep the dialog open on invalid input by faking its showing state
                try {
                    val field = dialog.javaClass.superclass
                        .getDeclaredField("mShowing")
                    field.isAccessible = true
                    field.set(dialog, flag)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                if (!flag) {
                    return@setPositiveButton
                }
                mFileName = inputstr

                Log.d(TAG, "onClick: $mFileName")
            }
            .setNegativeButton("取消") { dialog, whichButton ->
                try {
                    val field = dialog.javaClass.superclass
                        .getDeclaredField("mShowing")
                    field.isAccessible = true
                    field.set(dialog, true)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            .create()
            .show()
    }

    companion object {
        private var TAG = "CapturePackageActivity"
    }
}
