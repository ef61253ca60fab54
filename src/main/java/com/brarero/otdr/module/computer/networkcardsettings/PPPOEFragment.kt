/*
 * Dials and hangs up a PPPOE connection from two buttons and writes messages to one text view. The
 * dial button reads the trimmed user and password, swaps any earlier PPPOEOperation for a new one
 * wired to pppoeCallBack, starts it, and opens a progress dialog that the callback closes. The
 * hang-up button reuses the held operation, or makes one, and reports through its own callback.
 * onPause closes the held operation.
 */
package com.brarero.otdr.module.computer.networkcardsettings

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.brarero.otdr.BaseFragment
import com.brarero.otdr.R
import com.dalrevex.sdk.operation.blue.PPPOEOperation

class PPPOEFragment : BaseFragment() {

    /**
     * Shared by both buttons, so hang-up acts on the dial operation when one exists.
     */
    private var pppoeOperation: PPPOEOperation? = null

    companion object {
        fun newInstance(): PPPOEFragment {
            return PPPOEFragment()
        }
    }

    override fun bindLayout(): Int {
        return R.layout.computer_network_pppoe
    }

    override fun doBusiness(mContext: Context?) {
    }

    override fun initView(view: View?) {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ConstraintLayout>(R.id.network_pppoe_on_btn).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.network_pppoe_off_btn).setOnClickListener(this)
    }

    override fun widgetClick(v: View?) {
        when (v?.id) {
            com.brarero.fho3000.R.id.network_pppoe_on_btn -> {
                var user = requireView().findViewById<EditText>(R.id.pppoe_user).text.toString().trim()
                var pass = requireView().findViewById<EditText>(R.id.pppoe_pass).text.toString().trim()

                if (pppoeOperation != null) {
                    pppoeOperation!!.close()
                }

                pppoeOperation = PPPOEOperation()
                pppoeOperation!!.setPppoeCallBack(pppoeCallBack)
                pppoeOperation!!.pppoe(user, pass)
                showProgressDialog(resources.getString(R.string.show_pppoeing))
            }
            com.brarero.fho3000.R.id.network_pppoe_off_btn -> {
                // A hang-up before any dial makes an operation with no PPPOE callback set, so only
                // the stop callback below reports.
                if (pppoeOperation == null) {
                    pppoeOperation = PPPOEOperation()
                }

                pppoeOperation!!.stopPPPOE(object : PPPOEOperation.StopPPPOECallBack {
                    override fun stopResult(isSuccess: Boolean) {
                        // Writes a fixed success or failure label. The progress dialog plays no
                        // part in hang-up.
                        requireView().findViewById<TextView>(R.id.pppoe_pppoe_show_msg).text = if (isSuccess) "断开成功" else "断开失败"
                    }
                })
            }
        }
    }

    override fun onPause() {
        super.onPause()
        if (pppoeOperation != null) {
            pppoeOperation!!.close()
        }
    }

    /**
     * Both methods close the dialog, so whichever reports first ends the wait. Any later call only
     * overwrites the text view.
     */
    private val pppoeCallBack = object : PPPOEOperation.PPPOECallBack {
        override fun msg(msg: String?) {
            requireView().findViewById<TextView>(R.id.pppoe_pppoe_show_msg).text = msg
            dissProgressDialog()
        }

        override fun pppoeResult(isSuccess: Boolean, result: String?) {
            dissProgressDialog()
            requireView().findViewById<TextView>(R.id.pppoe_pppoe_show_msg).text = result
        }
    }
}
