/*
 * Shows a menu of Wi-Fi and LAN tools and, on opening, puts the device into its Wi-Fi test mode.
 * onCreate fills a fixed list of entries, each naming an activity to start, then sends a service
 * socket read and asks SwitchModeOperation to turn the h5 mode on. When the high-speed check
 * reports success, a WifiOperation is created and initialised. Its init result either dismisses
 * the progress dialog or replaces its text with a failure message. onDestroy leaves Wi-Fi mode and
 * closes both operations.
 */
package com.brarero.otdr.module.wifi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.brarero.otdr.BaseActivity;
import com.brarero.otdr.R;
import com.brarero.otdr.module.capturepackage.BlueCapturePackageActivity;
import com.brarero.otdr.module.lantest.IfconfigTestActivity;
import com.brarero.otdr.module.lantest.PingTestActivity;
import com.brarero.otdr.module.lantest.RouteTestActivity;
import com.brarero.otdr.module.lantest.TracerouteTestActivity;
import com.brarero.otdr.module.main.MyListAdapter;
import com.brarero.otdr.module.main.TitleDTO;
import com.brarero.otdr.module.speedtest.SpeedTestActivity;
import com.brarero.otdr.module.wifi.list.WifiActivity;
import com.dalrevex.sdk.operation.blue.SwitchModeOperation;
import com.dalrevex.sdk.operation.blue.WifiOperation;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.serviceread.ConnectSocketReadMsg;
import com.dalrevex.sdk.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class WifiSpeedTestActivity extends BaseActivity{
    private SwitchModeOperation switchModeOperation;
    private WifiOperation wifiOperation;
    private ListView listView;
    private List<TitleDTO> titleDTOS=new ArrayList<>();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_speed_m);
        showHomeAsUp=false;
        // Order matters: the clicked row position is used as an index into this list, because the
        // adapter is built over this same list.
        titleDTOS.add(new TitleDTO(R.drawable.ic_wifi, R.string.title_wifi_list, WifiActivity.class));
        titleDTOS.add(new TitleDTO(R.drawable.ic_speed_test, R.string.speed_test, SpeedTestActivity.class));
        titleDTOS.add(new TitleDTO(R.drawable.ic_wireshark, R.string.wireshark, BlueCapturePackageActivity.class));
        titleDTOS.add(new TitleDTO(R.drawable.ic_ping, R.string.title_ping, PingTestActivity.class));
        titleDTOS.add(new TitleDTO(R.drawable.ic_route, R.string.title_Route, RouteTestActivity.class));
        titleDTOS.add(new TitleDTO(R.drawable.ic_traceroute, R.string.title_traceroute, TracerouteTestActivity.class));
        titleDTOS.add(new TitleDTO(R.drawable.ic_ifconfig, R.string.title_ifconfig, IfconfigTestActivity.class));
        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(new MyListAdapter(this, titleDTOS));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(WifiSpeedTestActivity.this, titleDTOS.get(position).activity);
                // Each tool is told through the startFrom extra that it was started from "wlan0".
                intent.putExtra("startFrom", "wlan0");
                startActivity(intent);
            }
        });
        showProgressDialog("正在进入Wi-Fi测试模式");
        ServiceEngine.getServiceEngine().sendDataToService(new ConnectSocketReadMsg());
        switchModeOperation = new SwitchModeOperation();
        // Both callbacks are set before switchMode is called at the end of onCreate, so they are
        // in place before the request is sent.
        switchModeOperation.setSwitchModeCallback(new SwitchModeOperation.SwitchModeCallback() {
            @Override
            public void switchResult(boolean modeSwitchResult) {
                if (!modeSwitchResult) {
                    showProgressDialog("切换模式失败");
                }
            }

            @Override
            public void unConnect() {
                showProgressDialog("没有连接蓝牙");
            }
        });
        switchModeOperation.setCheckHighCallBack(new SwitchModeOperation.CheckHighCallBack() {
            @Override
            public void checkResult(boolean checkHighResult) {
                if (checkHighResult) {
                    //已经是高速模式
                    wifiOperation = new WifiOperation();
                    wifiOperation.setWifiCallBack(new MyWifiCallBack() {
                        @Override
                        public void initSuccess() {
                            dissProgressDialog();
                            if (wifiOperation != null) {
                                // The operation is closed as soon as init reports back, in both
                                // the success and the failure case.
                                wifiOperation.close();
                            }
                            ToastUtil.getInstance().toastShowS("进入Wi-Fi测试成功");
                        }

                        @Override
                        public void initFail() {
                            showProgressDialog("进入Wi-Fi测试失败，请检查设备，并退出重新进入");
                            if (wifiOperation != null) {
                                wifiOperation.close();
                            }
                        }
                    });
                    wifiOperation.init();
                } else {
                    ToastUtil.getInstance().toastShowS("高速模块启动失败");
                }
            }

        });
        //进入h5模式
        switchModeOperation.switchMode(SwitchModeOperation.Mode.h5, SwitchModeOperation.State.on);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If the high-speed check never succeeded, a fresh WifiOperation is made here so that
        // exitWifi is still sent on leaving.
        if(wifiOperation==null){
            wifiOperation=new WifiOperation();
        }
        wifiOperation.exitWifi();
        wifiOperation.close();
        // switchModeOperation is assigned in onCreate, so this check matters only if onCreate
        // stopped before that assignment.
        if (switchModeOperation!=null){
            switchModeOperation.close();
        }
    }
}
