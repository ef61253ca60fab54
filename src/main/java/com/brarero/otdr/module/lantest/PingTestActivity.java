/*
 * Screen for pinging an address that the user types or picks, through a LanTestOperation that
 * streams its output back into a text box by callback. onCreate builds the operation, registers
 * the callback and fills the address field with the first saved address. Clicks start or stop the
 * ping, or add or remove the current address. Saved addresses form a list of at most five, kept in
 * a config file and offered in a picker. Quit raises the shared forceStop flag and closes the
 * screen, and onDestroy closes the operation.
 */
package com.brarero.otdr.module.lantest;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.brarero.otdr.BaseActivity;
import com.brarero.otdr.R;
import com.brarero.otdr.util.FileUtil;
import com.dalrevex.sdk.operation.blue.LanTestOperation;
import com.dalrevex.sdk.util.CommonUtil;
import com.dalrevex.sdk.util.LogcatUtil;
import com.dalrevex.sdk.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class PingTestActivity extends BaseActivity implements View.OnClickListener {
    private EditText etData = null;
    private EditText etIp = null;
    /**
     * Replaced in onCreate by the lines read from the config file; save and remove write the whole
     * list back to that file.
     */
    private List<String> urlList = new ArrayList<>();
    private LanTestOperation lanTestOperation;
    private Button start;
    private ImageView pingDropDownIV;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        lanTestOperation.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lantest_pingtest_blue);

        pingDropDownIV = findViewById(R.id.ping_drop_down);
        pingDropDownIV.setOnClickListener(this);
        etData = findViewById(R.id.etData);
        etIp = findViewById(R.id.ipaddress);
        start = findViewById(R.id.start);

        findViewById(R.id.save).setOnClickListener(this);
        findViewById(R.id.remove).setOnClickListener(this);
        findViewById(R.id.stop).setOnClickListener(this);
        findViewById(R.id.quit).setOnClickListener(this);
        start.setOnClickListener(this);
        lanTestOperation = new LanTestOperation();

        // callBack is a field initializer, so it already exists when registered here, before any
        // run can start.
        lanTestOperation.setLanTestBackCall(callBack);
        urlList = FileUtil.readFileByLines("/sdcard/zznew/config/pingtest/config.txt");
        if (urlList != null && urlList.size() != 0) {
            // Only the first saved entry is preloaded; the others are reached through the
            // drop-down picker.
            etIp.setText(urlList.get(0));
        }
    }

    private LanTestOperation.LanTestBackCall callBack = new LanTestOperation.LanTestBackCall() {
        @Override
        public void backMsg(String str) {
            // Output is appended rather than replaced; start clears the box first so only the
            // current run's messages show.
            etData.append(str);
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.start) {

            if (!CommonUtil.isIpAddressOrDomainName(etIp.getText().toString())) {
                ToastUtil.getInstance().toastShowS("请输入正确的地址");
                return;
            }
            etData.setText("");
            LanTestOperation.Ping ping = new LanTestOperation.Ping();
            // The address passed on is trimmed of surrounding spaces.
            ping.address = etIp.getText().toString().trim();

            // Start stays disabled until stop is pressed, which keeps a second run from being
            // launched over the first.
            start.setEnabled(false);
            if (lanTestOperation != null) {
                lanTestOperation.start(ping);
            }
        } else if (v.getId() == R.id.stop) {
            if (lanTestOperation != null) {
                lanTestOperation.stop();
            }
            start.setEnabled(true);

        } else if (v.getId() == R.id.save) {
            if (!CommonUtil.isIpAddressOrDomainName(etIp.getText().toString())) {
                ToastUtil.getInstance().toastShowS("请输入正确的地址！");
                return;
            }
            String text = etIp.getText().toString();
            // A duplicate leaves both the list and the file untouched.
            if (urlList.contains(text)) return;
            // Caps the list at five: when full, the last entry is dropped before the new one is
            // appended, so saving F to A,B,C,D,E gives A,B,C,D,F.
            if (urlList.size() >= 5)
                urlList.remove(urlList.size() - 1);
            urlList.add(text);
            FileUtil.writeFile("/sdcard/zznew/config/pingtest/config.txt", urlList);
            ToastUtil.getInstance().toastShowS("保存成功！");
        } else if (v.getId() == R.id.remove) {
            if (CommonUtil.isEmpty(etIp)) return;
            String s = etIp.getText().toString();
            urlList.remove(s);
            FileUtil.writeFile("/sdcard/zznew/config/pingtest/config.txt", urlList);
            etIp.setText("");

            ToastUtil.getInstance().toastShowS("删除成功！");
        } else if (v.getId() == R.id.quit) {
            LogcatUtil.d("forceStop");
            // Sets the volatile shared flag so test code reading LanTestEnv.forceStop on another
            // thread sees the request to stop.
            LanTestEnv.forceStop = true;
            finish();
        } else if (v.getId() == R.id.ping_drop_down) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The picker lists the saved addresses in order, and the chosen index maps straight
            // back into urlList to fill the field.
            builder.setItems(urlList.toArray(new String[urlList.size()]), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    etIp.setText(urlList.get(which));
                }
            });
            builder.show();
        }
    }
}
