/*
 * Lets the user toggle the instrument's buzzer, read its serial number, and read its component
 * versions, with replies shown in one shared text view. Buzzer requests go through a
 * DeviceOperation; both reads first register a callback in the ControllerEngine singleton's single
 * slot and then send the request, so the button pressed last decides how a reply is handled. A
 * progress dialog is shown before each read and dismissed in every callback branch. onDestroy
 * closes the DeviceOperation and empties the engine's callback slot.
 */
package com.brarero.otdr.module.device;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brarero.otdr.BaseActivity;
import com.brarero.otdr.R;
import com.brarero.otdr.util.TipDialogUtil;
import com.dalrevex.sdk.ControllerEngine;
import com.dalrevex.sdk.operation.DeviceOperation;
import com.dalrevex.sdk.util.ToastUtil;

/**
 * Function:获取设备信息
 */

public class DeviceVersionActivity extends BaseActivity {
    /**
     * Created in initView and closed in onDestroy.
     */
    DeviceOperation deviceOperation;
    Button btBuzzer;
    TextView tvText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_version);
        initView();
        initListener();
    }

    private void initView() {
        deviceOperation = new DeviceOperation();
        tvText = findViewById(R.id.tv_name);
        btBuzzer = findViewById(R.id.bt_buzzer);
    }

    /**
     * Counts version lines appended since the reset button was last pressed and picks each line's
     * label through getVersion.
     */
    int index = 0;
    /**
     * Holds the buzzer state last confirmed by the instrument, not the one last requested.
     */
    boolean buzzerOn = false;

    private void initListener() {
        // Each press switches the buzzer the other way; the instrument's reply is shown.
        btBuzzer.setOnClickListener(v -> deviceOperation.setBuzzer(!buzzerOn, new DeviceOperation.OpenBuzzerListener() {
            @Override
            public void onResult(String value) {
                // Flipped only on a result, so after a failure the next press asks for the same
                // state again.
                buzzerOn = !buzzerOn;
                tvText.setText(value);
            }

            @Override
            public void onFail() {
                ToastUtil.getInstance().toastShowL(getString(R.string.version_fail));
            }

            @Override
            public void bluetoothDisconnect() {
                TipDialogUtil.getInstance().tipShowFail(DeviceVersionActivity.this, getString(R.string.bluetooth_not_connect));
            }
        }));
        findViewById(R.id.bt_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click already runs on the UI thread, so runOnUiThread runs this at once and
                // the dialog appears before the request is sent.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgressDialog(getString(R.string.version_reading));
                    }
                });

                // Registered before getDeviceSN so the reply reaches this callback; it replaces
                // any callback the version button set.
                ControllerEngine.getInstance().setDeivceSNCall(new ControllerEngine.GetDeviceSNCallBack() {
                    @Override
                    public void onResult(String SN) {
                        // Replaces the whole text, unlike the version reply, which appends.
                        tvText.setText(getResources().getString(R.string.sn) + ":" + SN);
                        dissProgressDialog();
                    }


                    @Override
                    public void onFail() {
                        ToastUtil.getInstance().toastShowL(getString(R.string.version_fail));
                        dissProgressDialog();
                    }

                    @Override
                    public void bluetoothDisconnect() {
                        TipDialogUtil.getInstance().tipShowFail(DeviceVersionActivity.this, getString(R.string.bluetooth_not_connect));
                        dissProgressDialog();
                    }
                });
                ControllerEngine.getInstance().getDeviceSN();
            }
        });
        findViewById(R.id.bt_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgressDialog(getString(R.string.version_reading));
                        // Clearing the text and count here makes the next reply's labels start
                        // again at MCU.
                        index = 0;
                        tvText.setText("");
                    }
                });

                ControllerEngine.getInstance().setDeivceSNCall(new ControllerEngine.GetDeviceSNCallBack() {
                    @Override
                    public void onResult(String version) {
                        // A multi-line reply is labelled line by line in order: "a\nb" gives the
                        // MCU label on "a" and the DRV label on "b". Without another reset press,
                        // the count keeps growing across replies, so later lines get a later
                        // label.
                        if (version.contains("\n")) {
                            String[] split = version.split("\n");
                            for (String s : split) {
                                tvText.append(getVersion(index) + s + "\n");
                                index++;
                            }
                        } else {
                            tvText.append(getVersion(index) + version + "\n");
                            index++;
                        }
                        dissProgressDialog();
                    }

                    @Override
                    public void onFail() {
                        ToastUtil.getInstance().toastShowL(getString(R.string.version_fail));
                        dissProgressDialog();
                    }

                    @Override
                    public void bluetoothDisconnect() {
                        TipDialogUtil.getInstance().tipShowFail(DeviceVersionActivity.this, getString(R.string.bluetooth_not_connect));
                        dissProgressDialog();
                    }
                });
                ControllerEngine.getInstance().getDeviceInfo();
            }
        });
    }

    /**
     * 根据位置获取对应的版本标签
     */
    String getVersion(int position) {
        // Positions 0 to 3 give the MCU, DRV, ARI and FPGA prefixes; any other position gives no
        // prefix, leaving only the version_text string.
        String version = "";
        switch (position) {
            case 0:
                version = "MCU";
                break;
            case 1:
                version = "DRV";
                break;
            case 2:
                version = "ARI";
                break;
            case 3:
                version = "FPGA";
                break;
        }
        version = version + getResources().getString(R.string.version_text);
        return version;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the DeviceOperation created in initView and lets the engine drop this screen's
        // callback.
        deviceOperation.close();
        ControllerEngine.getInstance().setDeivceSNCall(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.onu_config_test, menu);
        return true;
    }
}
