/*
 * Applies a static IPv4 setup built from five address input boxes. onViewCreated prefills address,
 * mask and gateway and leaves both DNS boxes as they are. A click reads all five values, swaps any
 * earlier StaticOperation for a new one wired to staticCallBack, starts it and shows a progress
 * dialog. The callback closes the dialog, and onPause closes the held operation.
 */
package com.brarero.otdr.module.computer.networkcardsettings

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button

import com.brarero.otdr.BaseFragment
import com.brarero.otdr.R
import com.brarero.otdr.widget.AddressInputBoxView
import com.dalrevex.sdk.operation.blue.StaticOperation
import com.dalrevex.sdk.util.ToastUtil

class StaticFragment : BaseFragment() {

    private var staticOperation: StaticOperation? = null

    companion object {
        fun newInstance(): StaticFragment {
            return StaticFragment()
        }
    }

    override fun bindLayout(): Int {
        return R.layout.computer_network_static
    }

    override fun doBusiness(mContext: Context?) {

    }

    override fun initView(view: View?) {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.network_static_btn).setOnClickListener(this)
        // Defaults place the device at .114 on a 192.168.0.x network with a /24 mask and .1 as the
        // gateway. The user can edit them before applying.
        requireView().findViewById<AddressInputBoxView>(R.id.network_static_ip).setText("192.168.0.114")
        requireView().findViewById<AddressInputBoxView>(R.id.network_static_mask).setText("255.255.255.0")
        requireView().findViewById<AddressInputBoxView>(R.id.network_static_netgate).setText("192.168.0.1")
    }

    override fun widgetClick(v: View?) {
        when (v?.id) {
            com.brarero.fho3000.R.id.network_static_btn -> {
                // Values go to staticIp in the order ip, mask, gateway, dns, backup dns, exactly
                // as the boxes return them.
                var ip = requireView().findViewById<AddressInputBoxView>(R.id.network_static_ip).addressText
                var mask = requireView().findViewById<AddressInputBoxView>(R.id.network_static_mask).addressText
                var netGate = requireView().findViewById<AddressInputBoxView>(R.id.network_static_netgate).addressText
                var dns = requireView().findViewById<AddressInputBoxView>(R.id.network_static_dns).addressText
                var dnsBack = requireView().findViewById<AddressInputBoxView>(R.id.network_static_dns_back_dns).addressText

                if (staticOperation != null) {
                    staticOperation!!.close()
                }

                staticOperation = StaticOperation()
                staticOperation!!.setStaticCallBack(staticCallBack)
                staticOperation!!.staticIp(ip, mask, netGate, dns, dnsBack)
                showProgressDialog("正在设置静态地址")
            }
        }
    }

    /**
     * Hiding this fragment from the activity's spinner does not call onPause. The operation is
     * therefore closed only when the whole screen pauses.
     */
    override fun onPause() {
        super.onPause()
        if (staticOperation != null) {
            staticOperation!!.close()
        }
    }

    private val staticCallBack: StaticOperation.StaticCallBack = object : StaticOperation.StaticCallBack {
        override fun success() {
            dissProgressDialog()
            ToastUtil.getInstance().toastShowS("设置静态地址成功")
        }

        // Failure only closes the dialog and shows no message, while success also shows a toast.
        override fun fail() {
            dissProgressDialog()
        }
    }
}
