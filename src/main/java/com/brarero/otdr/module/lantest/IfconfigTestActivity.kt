/*
 * Runs an interface-configuration query through IfconfigOperation and shows its output in the
 * etData field. onCreate builds the operation and registers a callback that appends each message
 * to etData. The start button clears the field and starts a query. Quit and onDestroy both close
 * the operation.
 */
package com.brarero.otdr.module.lantest

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.brarero.fho3000.R
import com.brarero.otdr.BaseActivity
import com.dalrevex.sdk.operation.blue.IfconfigOperation

/**
 * The activity is its own click listener for both buttons and picks the action by the clicked
 * view's id.
 */
class IfconfigTestActivity : BaseActivity(), View.OnClickListener {

    private lateinit var ifconfigOperation: IfconfigOperation
    private var isRunin = false
    @Volatile
    private var findEnd = false

    override fun onClick(v: View?) {
        if (v != null) {
            when (v.getId()) {
                // The callback only appends, so clearing the field first keeps an earlier run's
                // output out of the new one.
                R.id.start -> {
                    val etData = findViewById(com.brarero.otdr.R.id.etData) as EditText
                    etData.setText("")
                    startCommandThread()
                }
                R.id.quit -> {
                    // The operation is closed before finish(); onDestroy closes it on every other
                    // way out.
                    ifconfigOperation.close()
                    isRunin = false
                    finish()
                }
            }
        }
    }

    @SuppressLint("HandlerLeak")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.brarero.otdr.R.layout.lantest_ifconfigtest_blue)
        findViewById<Button>(com.brarero.otdr.R.id.start).setOnClickListener(this)
        findViewById<Button>(com.brarero.otdr.R.id.quit).setOnClickListener(this)
        ifconfigOperation = IfconfigOperation()
        // Nothing but the start button clears etData, so text from successive messages piles up in
        // it.
        ifconfigOperation.setIfconfigCallBack(object : IfconfigOperation.IfconfigCallBack {
            override fun backMsg(msg: String?) {
                var etdata = findViewById(com.brarero.otdr.R.id.etData) as EditText
                etdata.append(msg)
            }
        })
    }

    /**
     * Returns true without adding any items to the menu.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }

    /**
     * Resets findEnd before each query and then hands the work to ifconfig(); its output arrives
     * later through backMsg.
     */
    private fun startCommandThread() {
        findEnd = false
        ifconfigOperation.ifconfig()
    }

    override fun onDestroy() {
        super.onDestroy()
        isRunin = false
        ifconfigOperation.close()
    }
}
