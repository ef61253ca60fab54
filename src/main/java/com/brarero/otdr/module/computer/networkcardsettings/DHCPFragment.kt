/*
 * Runs a DHCP request from one button and shows the outcome in a text view. A click shows a
 * progress dialog, swaps any earlier DHCPOperation for a new one wired to dhcpCallBack, and starts
 * it. The callback closes the dialog and writes the result. The operation is kept in one field so
 * that a repeated click or onPause can close it.
 */
package com.brarero.otdr.module.computer.networkcardsettings

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.brarero.otdr.BaseFragment
import com.brarero.otdr.R
import com.dalrevex.sdk.operation.blue.DHCPOperation

class DHCPFragment : BaseFragment() {

    /**
     * Null until the first click. Each click replaces it, so at most one operation is held at a
     * time.
     */
    private var dhcpOperation: DHCPOperation? = null

    companion object {
        fun newInstance(): DHCPFragment {
            return DHCPFragment()
        }
    }

    override fun bindLayout(): Int {
        return R.layout.computer_network_dhcp
    }

    override fun doBusiness(mContext: Context?) {
    }

    override fun initView(view: View?) {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ConstraintLayout>(R.id.network_dhcp_btn).setOnClickListener(this)
    }

    override fun widgetClick(v: View?) {
        when (v?.id) {
            com.brarero.fho3000.R.id.network_dhcp_btn -> {
                showProgressDialog(resources.getString(R.string.show_dhcping))

                // Closes the earlier operation before the field is pointed at a new one, so the
                // old one is not left running unreferenced.
                if (dhcpOperation != null) {
                    dhcpOperation!!.close()
                }

                dhcpOperation = DHCPOperation()
                dhcpOperation!!.setDhcpCallBack(dhcpCallBack)
                dhcpOperation!!.dhcp()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        if (dhcpOperation != null) {
            dhcpOperation!!.close()
        }
    }

    /**
     * Both outcomes close the progress dialog opened in widgetClick. On success the address is
     * assigned after the success string, so the text view ends up showing only the address.
     */
    private val dhcpCallBack = object : DHCPOperation.DhcpCallBack {
        override fun success(ipAddress: String) {
            dissProgressDialog()
            requireView().findViewById<TextView>(R.id.network_dhcp_show_msg).setText(R.string.dhcp_success)
            requireView().findViewById<TextView>(R.id.network_dhcp_show_msg).text = ipAddress
        }

        override fun fail() {
            dissProgressDialog()
            requireView().findViewById<TextView>(R.id.network_dhcp_show_msg).setText(R.string.dhcp_fail)
        }
    }
}
