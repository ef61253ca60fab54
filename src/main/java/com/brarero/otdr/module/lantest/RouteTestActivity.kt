/*
 * Runs RouteOperation's route query and shows what it reports. onCreate prepares two views. The
 * route_show_data TextView scrolls, and the operation's callback appends to it. The etData WebView
 * is set to UTF-8 and is what mhandler fills with HTML. The start button triggers a query, and
 * quit finishes the activity, after which onDestroy closes the operation.
 */
package com.brarero.otdr.module.lantest

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.method.ScrollingMovementMethod
import android.view.Menu
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import com.brarero.otdr.BaseActivity
import com.brarero.otdr.R
import com.dalrevex.sdk.constant.CmdMessage
import com.dalrevex.sdk.operation.blue.RouteOperation
import com.dalrevex.sdk.service.ServiceEngine

class RouteTestActivity : BaseActivity(), View.OnClickListener {

    private lateinit var routeOperator: RouteOperation

    override fun onDestroy() {
        super.onDestroy()
        routeOperator.close()
    }

    @SuppressLint("HandlerLeak")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lantest_routetest_blue)
        val webview = findViewById(R.id.etData) as WebView
        val settings = webview.getSettings()
        settings.setDefaultTextEncodingName("UTF-8")
        val msg = findViewById(R.id.route_show_data) as TextView
        // Without ScrollingMovementMethod, appended output longer than the TextView's height could
        // not be scrolled into view.
        msg.movementMethod = ScrollingMovementMethod.getInstance()
        findViewById<Button>(R.id.start).setOnClickListener(this)
        findViewById<Button>(R.id.quit).setOnClickListener(this)
        routeOperator = RouteOperation()
        // Each message is appended, so output from repeated queries accumulates in
        // route_show_data.
        routeOperator.setRouteCallBack(object : RouteOperation.RouteCallBack {
            override fun backMsg(msg: String?) {
                var tv = findViewById<TextView>(R.id.route_show_data)
                tv.append(msg)
            }

        })
    }

    override fun onClick(v: View?) {
        // A null view throws here because of the !! operator.
        when (v!!.getId()) {
            R.id.start -> startCommandThread()
            // The operation is not closed here. Finishing leads to onDestroy, which closes it.
            com.brarero.fho3000.R.id.quit -> finish()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        return true
    }

    private fun startCommandThread() {
        routeOperator.route()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // mhandler is never added to ServiceEngine, so this removal changes nothing.
        ServiceEngine.getServiceEngine().removeHandler(mhandler)
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity. Each
     * branch picks by msg.what, and loadData replaces the WebView's whole content rather than
     * adding to it. FORCESTOP_MESSAGE is the only case that leaves the view unchanged.
     */
    private val mhandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (!Thread.currentThread().isInterrupted) {
                if (msg.what == FORCESTOP_MESSAGE) {
                    // Force stop: nothing to display
                } else if (msg.what == NORMAL_MESSAGE) {

                    val webview = findViewById(R.id.etData) as WebView
                    webview.loadData(msg.obj.toString(), "text/html; charset=UTF-8", null)

                } else if (msg.what == ERROR_MESSAGE) {

                    val webview = findViewById(R.id.etData) as WebView
                    webview.loadData(msg.obj.toString(), "text/html; charset=UTF-8", null)

                } else if (msg.what == CmdMessage.MSG_TOAST.value) {
                    val view = findViewById(R.id.etData) as WebView
                    view.loadData(msg.obj.toString(), "text/html; charset=UTF-8", null)
                } else if (msg.what == CmdMessage.MSG_RAW.value) {
                    // Strip the command prefix and end marker from the route output
                    var result = msg.obj.toString()
                    // For example, an obj of IGNORE followed by "x END" becomes "x " here, and
                    // then "x \n" is loaded.
                    result = result.replace(IGNORE, "")
                    result = result.replace("END", "")
                    val view = findViewById(R.id.etData) as WebView
                    view.loadData(result + "\n", "text/html; charset=UTF-8", null)
                }
            }
            super.handleMessage(msg)
        }
    }


    /**
     * These values are read only when a message arrives, after construction, so declaring them
     * after mhandler does not affect it.
     */
    private var FORCESTOP_MESSAGE = 0
    private val ERROR_MESSAGE = -1
    private val NORMAL_MESSAGE = 1
    /**
     * This is built from MSG_ROUTE_GET's value, so only that command's prefix is stripped from raw
     * output.
     */
    private val IGNORE = "CMD:" + CmdMessage.MSG_ROUTE_GET.value + ","
}
