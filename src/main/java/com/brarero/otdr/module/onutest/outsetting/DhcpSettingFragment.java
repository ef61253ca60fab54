/*
 * Fills the LAN tab from two requests that each load sends together: the WAN config list, which
 * showPorts turns into one line per LAN port, and the route query, whose text replies are appended
 * to the route view. The handler is registered with ServiceEngine in doBusiness and removed in
 * onDestroy, and it drops replies once the views are gone or the fragment is detached. load clears
 * the route text first, so replies from one round do not pile onto the last.
 */
package com.brarero.otdr.module.onutest.outsetting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.brarero.otdr.BaseFragment;
import com.brarero.otdr.R;
import com.dalrevex.sdk.pojo.onutest.WanConfigInfo;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.blue.StringReply;
import com.dalrevex.sdk.service.replys.news.NewGetWanConfigInfoReply;
import com.dalrevex.sdk.service.signal.cmd.GetRouteSignal;
import com.dalrevex.sdk.service.signal.cmd.GetWanConfigInfoSignal;

/**
 * LAN tab of the ONU settings: which WAN connection each LAN port is bound to, and the routes the network module
 * got on the ONU's LAN (its gateway is the ONU's LAN address). Read when shown or on refresh.
 */
public class DhcpSettingFragment extends BaseFragment {
    private TextView ports;
    private TextView route;

    @Override
    public int bindLayout() {
        return R.layout.onuset_lan;
    }

    @Override
    public void initView(View view) {
        ports = view.findViewById(R.id.onuset_lan_ports);
        route = view.findViewById(R.id.onuset_lan_route);
        view.findViewById(R.id.onuset_lan_refresh).setOnClickListener(this);
    }

    @Override
    public void doBusiness(Context mContext) {
        ServiceEngine.getServiceEngine().addHandler(handler);
    }

    @Override
    public void onPageStart() {
        super.onPageStart();
        load();
    }

    @Override
    public void widgetClick(View v) {
        load();
    }

    private void load() {
        if (route != null) {
            route.setText("");
        }
        ServiceEngine.getServiceEngine().newSendDataToService(new GetWanConfigInfoSignal());
        ServiceEngine.getServiceEngine().newSendDataToService(new GetRouteSignal());
    }

    private void showPorts(Iterable<WanConfigInfo> configs) {
        StringBuilder sb = new StringBuilder();
        // Ports 1 to 4 are fixed. For each port, every config bound to it is joined with commas:
        // configs A and B both on port 2 give "LAN2: A, B", and a port with none gets the
        // onuset_lan_none text.
        for (int port = 1; port <= 4; port++) {
            StringBuilder bound = new StringBuilder();
            for (WanConfigInfo c : configs) {
                boolean on = port == 1 ? c.isBindPort1() : port == 2 ? c.isBindPort2() : port == 3 ? c.isBindPort3() : c.isBindPort4();
                if (on) {
                    bound.append(bound.length() == 0 ? "" : ", ").append(c.getName());
                }
            }
            sb.append("LAN").append(port).append(": ")
                    .append(bound.length() == 0 ? getString(R.string.onuset_lan_none) : bound).append('\n');
        }
        // trim removes the newline left after the last port.
        ports.setText(sb.toString().trim());
    }

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (ports == null || !isAdded()) {
                return;
            }
            if (msg.obj instanceof NewGetWanConfigInfoReply) {
                showPorts(((NewGetWanConfigInfoReply) msg.obj).getWanConfigInfos());
            } else if (msg.obj instanceof StringReply) {
                // Each StringReply is appended rather than set, so several replies in one round
                // add up in the view.
                route.append(((StringReply) msg.obj).getData());
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        ServiceEngine.getServiceEngine().removeHandler(handler);
        handler.removeCallbacksAndMessages(null);
    }
}
