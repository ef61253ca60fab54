/*
 * Hosts the network settings screen, where a spinner picks DHCP, PPPOE or static addressing and
 * each pick swaps the fragment in one container. onCreate fills the spinner and puts the DHCP
 * fragment in place. The listener maps spinner positions to type codes, and createFragment hides
 * the current fragment and then shows or adds the chosen one. Each fragment is created once and
 * cached in its field, and baseFragment tracks the visible one.
 */
package com.brarero.otdr.module.computer.networkcardsettings

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner

import com.brarero.otdr.BaseActivity
import com.brarero.otdr.BaseFragment
import com.brarero.otdr.R

class NetworkCardSettingsActivity : BaseActivity() {

    private var baseFragment: BaseFragment? = null
    private var dhcpFragment: DHCPFragment? = null
    private var pppoeFragment: PPPOEFragment? = null
    private var staticFragment: StaticFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.computer_network)

        // Order matters here: the listener maps positions 0, 1 and 2 to TYPE_DHCP, TYPE_PPPOE and
        // TYPE_STATIC.
        val strings = arrayOf("DHCP", "PPPOE", "静态地址")
        // 建立Adapter并且绑定数据源
        val adapter = ArrayAdapter(this, R.layout.spinner_item, strings)
        findViewById<Spinner>(R.id.network_setting_spinner).adapter = adapter
        findViewById<Spinner>(R.id.network_setting_spinner).onItemSelectedListener = onItemSelectedListener

        dhcpFragment = DHCPFragment.newInstance()
        // baseFragment has to be set before any spinner selection, because createFragment hides it
        // through a non-null assertion.
        baseFragment = dhcpFragment
        supportFragmentManager.beginTransaction()
            .replace(R.id.nsetwork_content_fragment, baseFragment as BaseFragment).commit()
    }

    private val onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            when (position) {
                0 -> {
                    createFragment(TYPE_DHCP)
                }
                1 -> {
                    createFragment(TYPE_PPPOE)
                }
                2 -> {
                    createFragment(TYPE_STATIC)
                }
            }
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {
        }
    }

    /**
     * Swaps with hide and show rather than replace, so cached fragments keep their views and
     * entered values. Example: the first switch from DHCP to PPPOE creates the PPPOE fragment,
     * hides DHCP and adds PPPOE. Switching back finds DHCP already added, so it only hides PPPOE
     * and shows DHCP. An unknown type leaves baseFragment unchanged.
     */
    private fun createFragment(type: Int) {
        val fromFragment: BaseFragment? = baseFragment

        val transaction = supportFragmentManager.beginTransaction()

        if (type == TYPE_DHCP) {
            if (dhcpFragment == null) {
                dhcpFragment = DHCPFragment.newInstance()
            }
            baseFragment = dhcpFragment
        } else if (type == TYPE_PPPOE) {
            if (pppoeFragment == null) {
                pppoeFragment = PPPOEFragment.newInstance()
            }
            baseFragment = pppoeFragment
        } else if (type == TYPE_STATIC) {
            if (staticFragment == null) {
                staticFragment = StaticFragment.newInstance()
            }
            baseFragment = staticFragment
        }


        //fragment 切换
        if (baseFragment?.isAdded != true) {
            transaction.hide(fromFragment!!).add(R.id.nsetwork_content_fragment, baseFragment!!).commitAllowingStateLoss()
        } else {
            transaction.hide(fromFragment!!).show(baseFragment!!).commit()
        }
    }

    /**
     * Type codes start at 1, so they differ from the spinner positions that select them.
     */
    private companion object {
        var TYPE_DHCP = 1
        var TYPE_PPPOE = 2
        var TYPE_STATIC = 3
    }
}
