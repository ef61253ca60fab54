/*
 * Shows the WAN connections of the unit under test as a list that is refreshed by polling.
 * onCreate registers showHandler with ServiceEngine so it can show toasts, then calls doGetData.
 * doGetData builds a WanInfoFragmentOperation and a background thread that calls start on it every
 * 5 seconds, but only while startGetData and OnuStatusActivity.mIsScreenOn are both true. Each
 * result comes back through listener, which rebuilds the list through show and hides the progress
 * bar. Once any connection reports "up", polling stops, and onDestroy closes the operation and
 * unregisters the handler.
 */
package com.brarero.otdr.module.onutest;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.brarero.otdr.BaseActivity;
import com.brarero.otdr.R;
import com.brarero.otdr.module.onutest.outstatus.OnuStatusActivity;
import com.dalrevex.sdk.operation.WanInfoFragmentOperation;
import com.dalrevex.sdk.pojo.onutest.ConnectWanInfo;
import com.dalrevex.sdk.pojo.onutest.WanInfo;
import com.dalrevex.sdk.service.ServiceEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WanInfoActivity extends BaseActivity {
    private WanInfoFragmentOperation wanInfoFragmentOperation;
    /**
     * Written on the main thread and read by the polling thread, so it is volatile. Nothing in
     * this class resets it to false, so after it is set, a later doGetData starts a thread whose
     * loop never runs.
     */
    private volatile boolean forceStop = false;
    /**
     * Pauses or resumes polling without ending the thread: each pass skips the request while this
     * is false.
     */
    public volatile boolean startGetData = true;

    // Ethernet info list view
    private ArrayList<Map<String, String>> listitem;
    /**
     * Replaced on every show call, so the list is rebuilt from scratch each time rather than
     * updated in place.
     */
    private SimpleAdapter listAdapter;
    private ListView listView;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wan_info);

        // Registered here so ServiceEngine can post WHAT_TOAST messages to this screen; onDestroy
        // removes it again.
        ServiceEngine.getServiceEngine().addHandler(showHandler);

        // Ethernet info list view
        listView = findViewById(R.id.list);
        doGetData();
    }

    @SuppressLint("WrongConstant")
    public void doGetData() {
        // progressBar is first assigned here, so the listener callbacks depend on doGetData having
        // run before any result arrives.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        // Closes any earlier operation before building a new one, so the field refers to a single
        // live operation.
        if (wanInfoFragmentOperation != null) {
            wanInfoFragmentOperation.close();
            wanInfoFragmentOperation = null;
        }
        wanInfoFragmentOperation = new WanInfoFragmentOperation();
        wanInfoFragmentOperation.setListener(listener);
        // The thread keeps this local reference, so it still has an operation to call after
        // onDestroy sets the field to null.
        final WanInfoFragmentOperation operation = wanInfoFragmentOperation;
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The first request goes out at once if both gates hold; after that there is one
                // pass every 5000 ms. Stopping can therefore lag by up to 5 seconds.
                while (!forceStop) {
                    if (startGetData && OnuStatusActivity.mIsScreenOn) {
                        operation.start();
                    }
                    SystemClock.sleep(5000);
                }

            }
        }).start();
    }

    WanInfoFragmentOperation.OnWanInfoFragmentListener listener = new WanInfoFragmentOperation.OnWanInfoFragmentListener() {
        @Override
        public void show(WanInfo wanInfo) {
            // stop polling once any connection is up
            for (ConnectWanInfo connectWanInfo : wanInfo.getConnectWanInfos()) {
                // The match is exact and case-sensitive. For example, with connections reporting
                // "down" and "up", forceStop becomes true, yet this result is still shown below.
                if (connectWanInfo.getConnStatus().equals("up")) {
                    forceStop = true;
                }
            }
            WanInfoActivity.this.show(wanInfo);
            progressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void end() {
            progressBar.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * 展示
     */
    private void show(WanInfo wanInfo) {
        // Ethernet list view
        listitem = new ArrayList<Map<String, String>>();
        // A header row in which each key maps to itself, so the first list entry uses the same
        // item layout to show the column titles.
        Map<String, String> item = new HashMap<String, String>();
        item.put("描述", "描述");
        item.put("状态", "状态");
        item.put("地址获取方法", "地址获取方法");
        item.put("IP地址", "IP地址");
        item.put("VlanId", "VlanId");
        item.put("上网拨号状态", "上网拨号状态");
        item.put("语音注册状态", "语音注册状态");
        listitem.add(item);

        // A null result leaves only the header row in the list.
        if (wanInfo != null) {
            for (int i = 0; i < wanInfo.getConnectWanInfos().size(); i++) {
                ConnectWanInfo connectWanInfo = wanInfo.getConnectWanInfos().get(i);
                Map<String, String> wanItem = new HashMap<String, String>();
                wanItem.put("描述", connectWanInfo.getDesc());
                wanItem.put("状态", connectWanInfo.getConnStatus());
                wanItem.put("地址获取方法", connectWanInfo.getRouteModel());
                wanItem.put("IP地址", connectWanInfo.getIpaddress());
                // A VLAN id of "0" is shown as "/". For example, "0" becomes "/", while "100"
                // stays "100".
                wanItem.put("VlanId", connectWanInfo.getVlanId().equals("0") ? "/" : connectWanInfo.getVlanId());
                wanItem.put("上网拨号状态", connectWanInfo.getPppoeStatus());
                wanItem.put("语音注册状态", connectWanInfo.getVoipStatus());
                listitem.add(wanItem);
            }
        }

        // The two arrays are matched by position: the i-th key fills the i-th view id in
        // onu_wanlistitem.
        listAdapter =
                new SimpleAdapter(this, listitem, R.layout.onu_wanlistitem, new String[]{"描述", "状态", "地址获取方法", "IP地址", "VlanId", "上网拨号状态", "语音注册状态"},
                        new int[]{R.id.tvDesc, R.id.tvConnStatus, R.id.tvIpAddressGetType, R.id.tvIpaddress, R.id.tvVlanId, R.id.tvPppoeStatus, R.id.tvVoipStatus});
        listView.setAdapter(listAdapter);

    }


    private Handler showHandler = new Handler() {
        @SuppressLint("WrongConstant")
        @Override
        public void handleMessage(Message msg) {
            // Only WHAT_TOAST is acted on; any other message falls through to the base handler
            // untouched.
            if (!Thread.currentThread().isInterrupted()) {
                if (msg.what == ServiceEngine.WHAT_TOAST) {
                    Toast.makeText(WanInfoActivity.this, msg.obj.toString(), Toast.LENGTH_LONG)
                            .show();
                }

            }
            super.handleMessage(msg);
        }
    };

    private void display(int id, String msg) {
        TextView tv = (TextView) findViewById(id);
        tv.setText(msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        forceStop = true;
        if (wanInfoFragmentOperation != null) {
            wanInfoFragmentOperation.close();
            wanInfoFragmentOperation = null;
        }
        // Drops queued toast messages so none is shown after the activity is gone.
        showHandler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(showHandler);
    }
}
