/*
 * Shows the ONU's device information, fetched once each time the screen is created. onCreate
 * starts doGetData and writes the PON type label at once. doGetData runs a GetDeviceInfoOperation
 * on a background thread. The operation's success and failure callbacks both post to showHandler.
 * showHandler runs on the main thread, fills the text views and hides the progress bar.
 */
package com.brarero.otdr.module.onutest;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brarero.otdr.BaseActivity;
import com.brarero.otdr.R;
import com.dalrevex.sdk.OnuEverionment;
import com.dalrevex.sdk.operation.GetDeviceInfoOperation;
import com.dalrevex.sdk.pojo.onutest.DeviceInfo;
import com.dalrevex.sdk.service.ServiceEngine;

public class DeviceInfoActivity extends BaseActivity {

    public boolean first = true;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onu_deviceinfo);
        doGetData();

        // Shows EPON when OnuEverionment.ponType equals EPON, and GPON for any other value.
        display(R.id.tvPonType, OnuEverionment.EPON == OnuEverionment.ponType ? "EPON" : "GPON");
    }

    public void doGetData() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(android.view.View.VISIBLE);

        // The thread clears first and starts the read. The progress bar stays visible until
        // showHandler receives a message whose what is not 10000.
        new Thread(new Runnable() {
            @Override
            public void run() {
                first = false;
                GetDeviceInfoOperation operation = new GetDeviceInfoOperation();
                operation.setGetDeviceInfoListener(new GetDeviceInfoOperation.GetDeviceInfoListener() {
                    @Override
                    public void onSuccess(DeviceInfo deviceInfo) {
                        // Posts what 0 with the DeviceInfo as obj; showHandler treats any what
                        // other than WHAT_TOAST as a result.
                        showHandler.obtainMessage(0, deviceInfo).sendToTarget();
                    }

                    @Override
                    public void onFail() {
                        // Failure also sends what 0 but with a null obj, so show returns at once
                        // and only the progress bar is hidden.
                        showHandler.sendEmptyMessage(0);
                    }
                });
                operation.start();
            }
        }).start();
    }

    private void show(DeviceInfo deviceInfo) {

        if (deviceInfo == null) {
            return;
        }
        display(R.id.productClass, deviceInfo.getProductClass());
        // The deviceSerialNum field is filled from the manufacturer OUI value.
        display(R.id.deviceSerialNum, deviceInfo.getManufacturerOUI());
        display(R.id.hardwareVersion, deviceInfo.getHardwareVersion());
        display(R.id.softwareVersion, deviceInfo.getSoftwareVersion());
        display(R.id.additionalsoftwareVersion, deviceInfo.getAdditionalsoftwareVersion());
    }

    private void display(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }

    // 结束本activity
    public void quitAll() {
        finish();
    }

    public void finish() {
        super.finish();
    }

    /**
     * Created on the main thread along with the activity, so handleMessage runs there and can
     * update views even though the operation's callbacks arrive on another thread.
     */
    private Handler showHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                if (msg.what == ServiceEngine.WHAT_TOAST) {
                    Toast.makeText(DeviceInfoActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                } else {
                    DeviceInfo deviceInfo = (DeviceInfo) msg.obj;
                    show(deviceInfo);
                    progressBar.setVisibility(android.view.View.INVISIBLE);
                }

            }
            super.handleMessage(msg);
        }
    };
}
