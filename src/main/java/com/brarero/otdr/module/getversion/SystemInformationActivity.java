/*
 * Shows the installed app's version name in a single text view. On creation it sends a
 * ConnectSocketReadMsg to the service through the ServiceEngine singleton; handleMessage adds
 * nothing and passes every message on to MBaseActivity.
 */
package com.brarero.otdr.module.getversion;

import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import com.brarero.otdr.MBaseActivity;
import com.brarero.otdr.R;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.serviceread.ConnectSocketReadMsg;
import com.dalrevex.sdk.util.AppUtils;

public class SystemInformationActivity extends MBaseActivity {


    private TextView mtvInforamtion;

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_information);
        // Sent before the text view is found or filled, so the request does not wait on the
        // screen's own setup.
        ServiceEngine.getServiceEngine().sendDataToService(new ConnectSocketReadMsg());
        mtvInforamtion = (TextView) findViewById(R.id.information);
        mtvInforamtion.setText("APK版本：" + AppUtils.getAppVersionName(getApplicationContext()));
    }

}
